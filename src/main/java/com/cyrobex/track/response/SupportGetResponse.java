/*
 * Holds one support entry's comment, name, email, mobile, query, remarks, status and an action
 * flag, all read only through getters.
 */
package com.cyrobex.track.response;

public class SupportGetResponse extends GenericResponse {

	private  String comment;
	private  String email;
	private  String mobile;
	private  String name;
	private  String query;
	private  String remarks;
	private  String status;
	/**
	 * Primitive, so it reads false when never set, while the string fields read null.
	 */
	private boolean action;

	public String getComment() {
		return comment;
	}

	public String getEmail() {
		return email;
	}

	public String getMobile() {
		return mobile;
	}

	public String getName() {
		return name;
	}

	public String getQuery() {
		return query;
	}

	public String getRemarks() {
		return remarks;
	}

	public String getStatus() {
		return status;
	}

	public boolean isAction() {
		return action;
	}
}
