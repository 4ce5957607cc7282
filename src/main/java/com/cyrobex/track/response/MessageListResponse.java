/*
 * Carries one page of Messages with count, total and the hm flag, each of them settable.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.Messages;

import java.util.ArrayList;
import java.util.List;

public class MessageListResponse extends GenericResponse {

	/**
	 * Starts as an empty list, but setData stores the given reference as is, so passing null makes
	 * getData return null.
	 */
	private List<Messages> data = new ArrayList<Messages>();
	private boolean hm;
	private int total;
	private int count;

	public int getCount() {
		return count;
	}

	public List<Messages> getData() {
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

	public void setData(List<Messages> data) {
		this.data = data;
	}

	public void setHm(boolean hm) {
		this.hm = hm;
	}

	public void setTotal(int total) {
		this.total = total;
	}

}
