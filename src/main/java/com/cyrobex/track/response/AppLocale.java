package com.cyrobex.track.response;

/**
 * A language the app offers: key is the locale, url the locale file.
 */
public class AppLocale {
	private String key;
	private String title;
	private String value;
	private String url;

	public String getKey() {
		return key;
	}

	public String getTitle() {
		return title;
	}

	public String getValue() {
		return value;
	}

	public String getUrl() {
		return url;
	}
}
