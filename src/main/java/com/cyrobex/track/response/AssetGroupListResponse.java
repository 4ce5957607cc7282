/*
 * A paged list of AssetGroupResponse items with count, total and hm, all readable and writable
 * through getters and setters.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.AssetGroupResponse;

import java.util.ArrayList;
import java.util.List;

public class AssetGroupListResponse extends GenericResponse {

	private int count;
	private boolean hm;
	private int total;
	/**
	 * Empty by default, so getData returns null only if setData was given null.
	 */
	private List<AssetGroupResponse> data = new ArrayList<AssetGroupResponse>();

	public int getCount() {
		return count;
	}

	public List<AssetGroupResponse> getData() {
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

	public void setData(List<AssetGroupResponse> data) {
		this.data = data;
	}

	public void setHm(boolean hm) {
		this.hm = hm;
	}

	public void setTotal(int total) {
		this.total = total;
	}

}
