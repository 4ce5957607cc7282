/*
 * One attendance entry: a title and a present flag that is false by default.
 */
package com.cyrobex.track.response;

public class EduRouteAttendance {
	private boolean present;
	private String title;

	public String getTitle() {
		return title;
	}

	public boolean isPresent() {
		return present;
	}

}
