/*
 * Holds a page of Feed items with total, count and the hm flag, all settable. setCount ignores
 * data, so count and data.size() agree only if the caller keeps them so; setData(null) makes
 * getData return null.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.Feed;

import java.util.ArrayList;
import java.util.List;

public class FeedResponse extends GenericResponse {
	private boolean hm;
	private int total;
	private int count;
	private List<Feed> data = new ArrayList<Feed>();

	public int getCount() {
		return count;
	}

	public List<Feed> getData() {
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

	public void setData(List<Feed> data) {
		this.data = data;
	}

	public void setHm(boolean hm) {
		this.hm = hm;
	}

	public void setTotal(int total) {
		this.total = total;
	}

}
