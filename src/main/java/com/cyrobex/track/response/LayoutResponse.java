/*
 * Holds a page of Layout items with total, count, the hm flag, an int layout value and a
 * SummaryResponse created at construction. All are read-only here, so the summary is never null
 * and the list starts empty.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.Layout;

import java.util.ArrayList;
import java.util.List;

public class LayoutResponse extends GenericResponse {
	private boolean hm;
	private int total;
	private int count;
	private int layout;
	private SummaryResponse summary = new SummaryResponse();

	private List<Layout> data = new ArrayList<Layout>();

	public int getCount() {
		return count;
	}

	public List<Layout> getData() {
		return data;
	}

	public int getLayout() {
		return layout;
	}

	public SummaryResponse getSummary() {
		return summary;
	}

	public int getTotal() {
		return total;
	}

	public boolean isHm() {
		return hm;
	}

}
