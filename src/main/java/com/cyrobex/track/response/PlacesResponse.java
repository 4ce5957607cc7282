/*
 * Carries one page of Place items with count, total and the hm flag, all writable through setters.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.Place;

import java.util.ArrayList;
import java.util.List;

public class PlacesResponse extends GenericResponse {

	/**
	 * Empty by default; setData replaces the reference without copying, so later changes to the
	 * passed list show here.
	 */
	private List<Place> data = new ArrayList<Place>();
	private boolean hm;
	private int total;
	private int count;

	public int getCount() {
		return count;
	}

	public List<Place> getData() {
		return data;
	}

	public int getTotal() {
		return total;
	}

	public boolean isHm() {
		return hm;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setData(List<Place> data) {
		this.data = data;
	}

	public void setHm(boolean hm) {
		this.hm = hm;
	}

	public void setTotal(int total) {
		this.total = total;
	}

}
