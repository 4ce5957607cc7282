/*
 * Pairs a top label and value with a bottom label and value, plus a ChannelType. Both values are
 * typed Object, so callers must cast them back to whatever concrete type they stored.
 */
package com.cyrobex.track.response;

public class DifferentEntity {
	private String labelTop;
	private String labelBottom;
	/**
	 * Object fields accept any value, including null and boxed numbers.
	 */
	private Object value;
	private Object valueBottom;
	private ChannelType channelType;

	public ChannelType getChannelType() {
		return channelType;
	}

	public String getLabelBottom() {
		return labelBottom;
	}

	public String getLabelTop() {
		return labelTop;
	}

	public Object getValue() {
		return value;
	}

	public Object getValueBottom() {
		return valueBottom;
	}

	public void setChannelType(ChannelType channelType) {
		this.channelType = channelType;
	}

	public void setLabelBottom(String labelBottom) {
		this.labelBottom = labelBottom;
	}

	public void setLabelTop(String labelTop) {
		this.labelTop = labelTop;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public void setValueBottom(Object valueBottom) {
		this.valueBottom = valueBottom;
	}

}
