/*
 * Has the same paging shape as the DocType list, but over DocTypeSearch items. total is a long
 * while count is an int, and the empty initial list means getData never returns null here.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.DocTypeSearch;

import java.util.ArrayList;
import java.util.List;

public class DocTypeSearchResponse extends GenericResponse {
	private boolean hm;
	private long total;
	private int count;
	private List<DocTypeSearch> data = new ArrayList<DocTypeSearch>();

	public int getCount() {
		return count;
	}

	public List<DocTypeSearch> getData() {
		return data;
	}

	public long getTotal() {
		return total;
	}

	public boolean isHm() {
		return hm;
	}
}
