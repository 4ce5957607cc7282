/*
 * Adds two int counters, alerts and messages, to the base response. Both start at 0, and the
 * setters store any value, negatives included.
 */
package com.cyrobex.track.response;

public class HeartbeatResponse extends GenericResponse {
	private int alerts;
	private int messages;

	public int getAlerts() {
		return alerts;
	}

	public int getMessages() {
		return messages;
	}

	public void setAlerts(int alerts) {
		this.alerts = alerts;
	}

	public void setMessages(int messages) {
		this.messages = messages;
	}

}
