/*
 * Holds one page of Asset records together with paging figures (total, count and the hm flag). It
 * also holds a SummaryResponse that is created up front, so getSummary never returns null on a new
 * instance.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.Asset;

import java.util.ArrayList;
import java.util.List;

public class DeviceListResponse extends GenericResponse {

	private boolean hm;
	private long total;
	private int count;
	private SummaryResponse summary = new SummaryResponse();
	
	private List<Asset> data = new ArrayList<Asset>();

	public int getCount() {
		return count;
	}

	public List<Asset> getData() {
		return data;
	}

	public SummaryResponse getSummary() {
		return summary;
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

	public void setData(List<Asset> data) {
		this.data = data;
	}

	public void setHm(boolean hm) {
		this.hm = hm;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	/**
	 * Recomputes count from the list, so call it after data is filled or replaced: with three
	 * assets in data, count becomes 3. data must be non-null here.
	 */
	public void updateCount() {
		this.count=data.size();
	}
	
}
