/*
 * A plain holder for common UI color values, each stored as a String with no format check. Six of
 * the ten fields have setters.
 */
package com.cyrobex.track.response;

public class CommonColor {
	private String background;
	private String buttonText;
	private String buttonbck;
	/**
	 * errorBg, errorText, warBg and warText have getters only, so nothing in this class assigns
	 * them and they read as null on a new instance.
	 */
	private String errorBg;
	private String errorText;
	private String primary;
	private String secondary;
	private String statusBar;
	private String warBg;
	private String warText;

	public String getBackground() {
		return background;
	}

	public String getButtonText() {
		return buttonText;
	}

	public String getButtonbck() {
		return buttonbck;
	}

	public String getErrorBg() {
		return errorBg;
	}

	public String getErrorText() {
		return errorText;
	}

	public String getPrimary() {
		return primary;
	}

	public String getSecondary() {
		return secondary;
	}

	public String getStatusBar() {
		return statusBar;
	}

	public String getWarBg() {
		return warBg;
	}

	public String getWarText() {
		return warText;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public void setButtonText(String buttonText) {
		this.buttonText = buttonText;
	}

	public void setButtonbck(String buttonbck) {
		this.buttonbck = buttonbck;
	}

	public void setPrimary(String primary) {
		this.primary = primary;
	}

	public void setSecondary(String secondary) {
		this.secondary = secondary;
	}

	public void setStatusBar(String statusBar) {
		this.statusBar = statusBar;
	}
}
