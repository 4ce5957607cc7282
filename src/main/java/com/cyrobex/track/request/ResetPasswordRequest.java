package com.cyrobex.track.request;

/**
 * Body of reset/password, sent with the transaction id of the verified OTP.
 */
public class ResetPasswordRequest {
    private String password;
    private String confirmPassword;
    private String transactionId;

    public ResetPasswordRequest(String password, String confirmPassword, String transactionId) {
        this.password = password;
        this.confirmPassword = confirmPassword;
        this.transactionId = transactionId;
    }
}
