/*
 * Wraps a list of EduRouteAttendanceData; getData returns the stored list itself, which starts
 * empty, so callers add to it directly.
 */
package com.cyrobex.track.response;

import java.util.ArrayList;
import java.util.List;

public class ParentStudentAttendanceListResponse extends GenericResponse {

	private List<EduRouteAttendanceData> data = new ArrayList<EduRouteAttendanceData>();

	public List<EduRouteAttendanceData> getData() {
		return data;
	}

	

}
