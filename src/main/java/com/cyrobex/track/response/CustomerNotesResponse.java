/*
 * A paged CustomerNotes list with count and hm. total is a long while count is an int, only
 * getters exist, and data starts empty.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.CustomerNotes;

import java.util.ArrayList;
import java.util.List;

public class CustomerNotesResponse extends GenericResponse {

	private int count;
	private boolean hm;
	private long total;
	private List<CustomerNotes> data = new ArrayList<CustomerNotes>();

	public int getCount() {
		return count;
	}

	public List<CustomerNotes> getData() {
		return data;
	}

	public long getTotal() {
		return total;
	}

	public boolean isHm() {
		return hm;
	}

}
