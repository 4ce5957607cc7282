package com.cyrobex.track.response;

import java.util.HashMap;
import java.util.Map;

/**
 * A locale file: the texts by key. url is where it came from; it is set by the app and
 * kept with the cached copy.
 */
public class LocaleResponse extends GenericResponse {
	private Map<String, String> data = new HashMap<>();
	private String url;

	public Map<String, String> getData() {
		return data;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
