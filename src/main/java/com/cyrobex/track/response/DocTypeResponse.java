/*
 * Holds one page of DocType entries with a long total, an int count and the hm flag. The list
 * starts empty and has no setter, so it is filled through getData.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.DocType;

import java.util.ArrayList;
import java.util.List;

public class DocTypeResponse extends GenericResponse {
	private boolean hm;
	private long total;
	private int count;
	private List<DocType> data = new ArrayList<DocType>();

	public int getCount() {
		return count;
	}

	public List<DocType> getData() {
		return data;
	}

	public long getTotal() {
		return total;
	}

	public boolean isHm() {
		return hm;
	}
}
