/*
 * Carries RouteList entries with count, total and the hm flag, exposed only through getters; data
 * starts as an empty list returned by reference.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.RouteList;

import java.util.ArrayList;
import java.util.List;

public class RouteListingResponse extends GenericResponse {

	private List<RouteList> data = new ArrayList<RouteList>();

	private boolean hm;
	private int total;
	private int count;

	public int getCount() {
		return count;
	}

	public List<RouteList> getData() {
		return data;
	}

	public int getTotal() {
		return total;
	}

	public boolean isHm() {
		return hm;
	}
}
