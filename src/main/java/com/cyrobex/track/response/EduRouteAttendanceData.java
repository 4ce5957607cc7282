/*
 * Groups EduRouteAttendance entries under a date held as a String; the entry list starts empty,
 * never null.
 */
package com.cyrobex.track.response;

import java.util.ArrayList;
import java.util.List;

public class EduRouteAttendanceData {
	private String date;
	private List<EduRouteAttendance> data = new ArrayList<>();

	public List<EduRouteAttendance> getData() {
		return data;
	}

	public String getDate() {
		return date;
	}

}
