/*
 * Holds a page of GeoTargetResponse items with total, count and the hm flag, each with a setter.
 * count is stored as given rather than computed from the list, so after setting three items and no
 * count it still reads 0.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.GeoTargetResponse;

import java.util.ArrayList;
import java.util.List;

public class GeoResponse extends GenericResponse {

	private boolean hm;
	private int total;
	private int count;
	private List<GeoTargetResponse> data = new ArrayList<GeoTargetResponse>();

	public int getCount() {
		return count;
	}

	public List<GeoTargetResponse> getData() {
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

	public void setData(List<GeoTargetResponse> data) {
		this.data = data;
	}

	public void setHm(boolean hm) {
		this.hm = hm;
	}

	public void setTotal(int total) {
		this.total = total;
	}

}
