/*
 * Carries a numeric result code and an optional message for a server reply. buildUnSecure returns
 * one preset to the not-connected code, with no message.
 */
package com.taldator.response;

public class GenericResponse {
	
	
	public enum MCX_ERROR {
		
		CONNECTION
	}




	protected Integer rc;


	private String msg;




	public static GenericResponse buildUnSecure() {
		final GenericResponse reg = new GenericResponse();
		reg.setRc(ResponseCode.NOT_CONNECTED.getValue());
		return reg;
	}




	public String getMsg() {
		return msg;
	}

	public Integer getRc() {
		return rc;
	}


	public void setMsg(final String msg) {
		this.msg = msg;
	}

	public void setRc(final Integer rc) {
		this.rc = rc;
	}




}
