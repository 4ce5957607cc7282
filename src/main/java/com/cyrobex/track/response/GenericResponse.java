/*
 * Serves as the base for the response classes: s, d, ed, msg and rc have getters only, so a new
 * instance yields false, null and 0.
 */
package com.cyrobex.track.response;

public class GenericResponse {
	private boolean s;
	private String d, ed, msg;
	private int rc;

	public String getD() {
		return d;
	}

	public String getEd() {
		return ed;
	}

	public String getMsg() {
		return msg;
	}

	public int getRc() {
		return rc;
	}

	public boolean isS() {
		return s;
	}

}
