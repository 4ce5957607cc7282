/*
 * Holds a page of EduRouteList rows with an int total, a count and the hm flag. The row list is
 * initialized empty and grows only through the list that getData returns.
 */
package com.cyrobex.track.response;

import java.util.ArrayList;
import java.util.List;

public class EduRouteListResponse extends GenericResponse {
	private boolean hm;
	private int total;
	private int count;
	private List<EduRouteList> data = new ArrayList<EduRouteList>();

	public int getCount() {
		return count;
	}

	public List<EduRouteList> getData() {
		return data;
	}

	public int getTotal() {
		return total;
	}

	public boolean isHm() {
		return hm;
	}

}
