/*
 * Carries a page of AccountList entries with count, total and hm on top of GenericResponse. Only
 * getters exist, and data starts empty, so getData is non-null by default.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.AccountList;

import java.util.ArrayList;
import java.util.List;

public class AccountResponse extends GenericResponse {

	private int count;
	private boolean hm;
	private int total;
	private List<AccountList> data = new ArrayList<AccountList>();

	public int getCount() {
		return count;
	}

	public List<AccountList> getData() {
		return data;
	}

	public int getTotal() {
		return total;
	}

	public boolean isHm() {
		return hm;
	}
}
