package com.cyrobex.track.response;

/**
 * A push notification switch of the app settings.
 */
public class PushSettings {
	private String title;
	private boolean enable;

	public String getTitle() {
		return title;
	}

	public boolean isEnable() {
		return enable;
	}
}
