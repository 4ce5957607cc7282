/*
 * Carries Trackers entries with count, the hm flag and a long total, read only through getters;
 * data starts empty and is returned by reference.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.Trackers;

import java.util.ArrayList;
import java.util.List;

public class TrackersResponse extends GenericResponse {

	private List<Trackers> data = new ArrayList<Trackers>();
	private boolean hm;
	private long total;
	private int count;

	public int getCount() {
		return count;
	}

	public List<Trackers> getData() {
		return data;
	}

	public long getTotal() {
		return total;
	}

	public boolean isHm() {
		return hm;
	}
}
