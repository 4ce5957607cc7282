/*
 * Holds a page of EduStopStudent entries with an int total, a count and the hm flag. The list
 * starts empty, and within this class it grows only through additions to what getData returns.
 */
package com.cyrobex.track.response;

import java.util.ArrayList;
import java.util.List;

public class EduParentListResponse extends GenericResponse {
	private boolean hm;
	private int total;
	private int count;
	private List<EduStopStudent> data = new ArrayList<EduStopStudent>();

	public int getCount() {
		return count;
	}

	public List<EduStopStudent> getData() {
		return data;
	}

	public int getTotal() {
		return total;
	}

	public boolean isHm() {
		return hm;
	}

}
