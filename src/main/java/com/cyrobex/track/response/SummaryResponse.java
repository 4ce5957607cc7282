/*
 * Holds the append and state strings and a grid of Summary items as a list of lists; unlike most
 * responses here, it does not extend GenericResponse.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.Summary;

import java.util.ArrayList;
import java.util.List;

public class SummaryResponse {

	private String append;
	private List<List<Summary>> boxes = new ArrayList<List<Summary>>();
	private String state;
	
	public String getAppend() {
		return append;
	}
	public List<List<Summary>> getBoxes() {
		return boxes;
	}
	public String getState() {
		return state;
	}
}
