/*
 * Holds one account's details plus its feature flags. features starts as a fresh CustomerFeatures,
 * so getFeatures returns a non-null object with that class's defaults until setFeatures replaces
 * it. logo has a getter but no setter, so this class offers no way to change it.
 */
package com.cyrobex.track.response;

public class Account {
	private Long created;
	private String customerId;
	private String logo;
	private String title;
	private Integer trackers;
	private String type;
	private CustomerFeatures features = new CustomerFeatures();

	public Long getCreated() {
		return created;
	}

	public String getCustomerId() {
		return customerId;
	}

	public CustomerFeatures getFeatures() {
		return features;
	}

	public String getLogo() {
		return logo;
	}

	public String getTitle() {
		return title;
	}

	public Integer getTrackers() {
		return trackers;
	}

	public String getType() {
		return type;
	}

	public void setCreated(Long created) {
		this.created = created;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public void setFeatures(CustomerFeatures features) {
		this.features = features;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTrackers(Integer trackers) {
		this.trackers = trackers;
	}

	public void setType(String type) {
		this.type = type;
	}

}
