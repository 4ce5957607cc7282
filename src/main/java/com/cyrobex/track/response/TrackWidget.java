/*
 * Holds one widget's type, label, value, icon and hint; three color getters fill in a default on
 * first read.
 */
package com.cyrobex.track.response;

public class TrackWidget {

	private Integer type;
	private String label;
	private String labelC;
	private String value;
	private String icon;
	private String iconBgColor;
	private String hint;
	private String textColor;
	
	public String getHint() {
		return hint;
	}
	public String getIcon() {
		return icon;
	}
	
	/**
	 * A null iconBgColor is replaced by "#FFFFFF", stored in the field and returned, so later
	 * calls see the same value.
	 */
	public String getIconBgColor() {
		if(iconBgColor == null){
		 return	iconBgColor = "#FFFFFF";
		}else {
			return iconBgColor;
		}
		
	}
	public String getLabel() {
		return label;
	}
	
	/**
	 * Same lazy default as getTextColor below: a null value becomes "#000000" and is stored.
	 */
	public String getLabelC(){
		if(labelC == null){
			labelC = "#000000";
		}
		return labelC;
	}
	
	public String getTextColor() {
		if(textColor == null){
			textColor = "#000000";
		}
		return textColor;
	}
	public Integer getType() {
		return type;
	}
	
	public String getValue() {
		return value;
	}
}
