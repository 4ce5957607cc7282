package com.cyrobex.track.response.vendor;

import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.response.GenericResponse;
import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the search list calls (drivers, route assets, route users): the choices.
 */
public class KeyValueResponse extends GenericResponse {
	private List<KeyValue> data = new ArrayList<>();

	public List<KeyValue> getData() {
		return data;
	}
}
