/*
 * Carries one page of Trip items with count, a long total and the hm flag, all writable through
 * setters.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.Trip;

import java.util.ArrayList;
import java.util.List;

public class TripResponse extends GenericResponse {

	/**
	 * setData stores the given list reference without copying, so a null or later outside edits
	 * show through getData.
	 */
	private List<Trip> data = new ArrayList<Trip>();
	private boolean hm;
	private long total;
	private int count;

	public int getCount() {
		return count;
	}

	public List<Trip> getData() {
		return data;
	}

	public long getTotal() {
		return total;
	}

	public boolean isHm() {
		return hm;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setData(List<Trip> data) {
		this.data = data;
	}

	public void setHm(boolean hm) {
		this.hm = hm;
	}

	public void setTotal(long total) {
		this.total = total;
	}

}
