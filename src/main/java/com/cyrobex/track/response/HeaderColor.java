/*
 * Holds three strings, title, bg and slider, each with a getter and a setter. Nothing checks their
 * format, so any string or null is stored as given.
 */
package com.cyrobex.track.response;

public class HeaderColor {
	private String title;
	private String bg;
	private String slider;

	public String getBg() {
		return bg;
	}

	public String getSlider() {
		return slider;
	}

	public String getTitle() {
		return title;
	}

	public void setBg(String bg) {
		this.bg = bg;
	}

	public void setSlider(String slider) {
		this.slider = slider;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
