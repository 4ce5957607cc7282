/*
 * Lists the students for a stop on a date, held as a String, with total, count, present and absent
 * counters and the hm flag. None of the counters is derived from students here, so nothing in this
 * class keeps them in step with the list's size.
 */
package com.cyrobex.track.response;

import java.util.ArrayList;
import java.util.List;

public class EduStopStudentListResponse extends GenericResponse {
	private boolean hm;
	private int total;
	private int count;
	private int present;
	private int absent;
	private String date;
	private List<EduStopStudent> students = new ArrayList<EduStopStudent>();

	public int getAbsent() {
		return absent;
	}

	public int getCount() {
		return count;
	}

	public String getDate() {
		return date;
	}

	public int getPresent() {
		return present;
	}

	public List<EduStopStudent> getStudents() {
		return students;
	}

	public int getTotal() {
		return total;
	}

	public boolean isHm() {
		return hm;
	}

}
