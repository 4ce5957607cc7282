/*
 * A paged list of Alert records with count, total and hm, on top of GenericResponse.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.Alert;

import java.util.ArrayList;
import java.util.List;

public class AlertListResponse extends GenericResponse {
	private int count;
	private boolean hm;
	private int total;
	/**
	 * Starts as an empty list, so getData is non-null by default; setData can swap in any list,
	 * including null.
	 */
	private List<Alert> data = new ArrayList<Alert>();

	public int getCount() {
		return count;
	}

	public List<Alert> getData() {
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

	public void setData(List<Alert> data) {
		this.data = data;
	}

	public void setHm(boolean hm) {
		this.hm = hm;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
