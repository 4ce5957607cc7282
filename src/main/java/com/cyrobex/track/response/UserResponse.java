/*
 * Carries a page of model UserResponse entries with count, total and the hm flag, plus a User
 * record in userInfo, each read and written through a getter and setter.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * This class shares its simple name with com.cyrobex.track.model.UserResponse. That is why the
 * model type is written out in full.
 */
public class UserResponse extends GenericResponse {

	private int count;
	private boolean hm;
	/**
	 * Starts empty, but setData swaps in the caller's list reference unchanged, including null.
	 */
	private List<com.cyrobex.track.model.UserResponse> data = new ArrayList<com.cyrobex.track.model.UserResponse>();
	/**
	 * Stays null until setUserInfo is called, independent of the data list.
	 */
	private User userInfo;
	private int total;

	public int getCount() {
		return count;
	}

	public List<com.cyrobex.track.model.UserResponse> getData() {
		return data;
	}

	public int getTotal() {
		return total;
	}

	public User getUserInfo() {
		return userInfo;
	}

	public boolean isHm() {
		return hm;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setData(List<com.cyrobex.track.model.UserResponse> data) {
		this.data = data;
	}

	public void setHm(boolean hm) {
		this.hm = hm;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setUserInfo(User userInfo) {
		this.userInfo = userInfo;
	}

}
