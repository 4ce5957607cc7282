package com.cyrobex.track.response;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reply of dashboard: the rows of tiles by row label, in the server's order.
 */
public class DashboardResponse extends GenericResponse {
	private Map<String, List<DifferentEntity>> data = new LinkedHashMap<>();

	public Map<String, List<DifferentEntity>> getData() {
		return data;
	}
}
