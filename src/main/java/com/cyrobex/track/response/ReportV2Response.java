/*
 * Holds a table of text made of header strings, rows of cell strings and footer strings, each list
 * starting empty and returned by reference.
 */
package com.cyrobex.track.response;

import java.util.ArrayList;
import java.util.List;

public class ReportV2Response extends GenericResponse {

	List<String> footers = new ArrayList<>();
	List<List<String>> data = new ArrayList<>();
	List<String> headers = new ArrayList<>();


	public List<List<String>> getData() {
		return data;
	}

	public List<String> getFooters() {
		return footers;
	}

	public List<String> getHeaders() {
		return headers;
	}
}
