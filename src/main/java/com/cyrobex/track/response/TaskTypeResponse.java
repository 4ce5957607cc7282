/*
 * Carries FormType entries with count, total and the hm flag through getters only; data starts as
 * an empty list returned by reference.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.FormType;

import java.util.ArrayList;
import java.util.List;

public class TaskTypeResponse extends GenericResponse {

	private List<FormType> data = new ArrayList<FormType>();
	private boolean hm;
	private int total;
	private int count;
	public int getCount() {
		return count;
	}
	public List<FormType> getData() {
		return data;
	}
	public int getTotal() {
		return total;
	}
	public boolean isHm() {
		return hm;
	}

	
	
}
