/*
 * Holds a loginId, otpHint, otpLength and transactionId, read only through getters; otpLength
 * reads 0 and the strings null when never set.
 */
package com.cyrobex.track.response;

public class VerifyEmailResponse extends GenericResponse {

	private String loginId;
	private String otpHint;
	private int otpLength;
	private String transactionId;

	public String getLoginId() {
		return loginId;
	}

	public String getOtpHint() {
		return otpHint;
	}

	public int getOtpLength() {
		return otpLength;
	}

	public String getTransactionId() {
		return transactionId;
	}

}
