/*
 * Carries UserRole entries with count, total and the hm flag through getters only; data starts
 * empty and is returned by reference.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.UserRole;

import java.util.ArrayList;
import java.util.List;

public class UserRoleResponse extends GenericResponse {

	private List<UserRole> data = new ArrayList<UserRole>();
	private boolean hm;
	private int total;
	private int count;

	public int getCount() {
		return count;
	}

	public List<UserRole> getData() {
		return data;
	}

	public int getTotal() {
		return total;
	}

	public boolean isHm() {
		return hm;
	}
}
