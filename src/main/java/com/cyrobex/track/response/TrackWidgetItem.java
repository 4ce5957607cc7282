/*
 * Holds one item's address, date, time, timeTaken, label, icon and a nested list of TrackWidget
 * info entries; three color getters supply defaults when unset.
 */
package com.cyrobex.track.response;

import java.util.ArrayList;
import java.util.List;

public class TrackWidgetItem {

	private String address;
	private String bgColor;
	private String date;
	private String textColor;
	private String icon;
	private String iconBgColor;
	private List<TrackWidget> info = new ArrayList<TrackWidget>();
	private String label;
	private Long time;
	private String timeTaken;

	public String getAddress() {
		return address;
	}

	/**
	 * Reading a null bgColor writes "#FFFFFF" into the field before returning it, so a getter call
	 * changes the object's state; getIconBgColor does the same with "#FFFFFF" and getTextColor
	 * with "#000000".
	 */
	public String getBgColor() {
		if(bgColor == null){
			bgColor = "#FFFFFF";
		}
		return bgColor;
	}

	public String getDate() {
		return date;
	}

	public String getIcon() {
		return icon;
	}

	public String getIconBgColor() {
		if (iconBgColor == null) {
			iconBgColor = "#FFFFFF";
		}
		return iconBgColor;
	}

	public List<TrackWidget> getInfo() {
		return info;
	}

	public String getLabel() {
		return label;
	}

	public String getTextColor() {
		if (textColor == null) {
			textColor = "#000000";
		}
		return textColor;
	}

	public Long getTime() {
		return time;
	}

	public String getTimeTaken() {
		return timeTaken;
	}

}
