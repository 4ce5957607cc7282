/*
 * Describes one driver with contact details, a thumbnail, a KeyValue status and a list of KeyValue
 * actions. Only id and name have setters, so the other fields stay null within this class.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.KeyValue;

import java.util.List;

public class DriverGetResponse extends GenericResponse {
	private String id, name, attendantName, helperNo, helperName, address,
			contact;
	private String thumb;
	private List<KeyValue> actions;
	private KeyValue status;

	/**
	 * Because this constructor is declared, Java provides no implicit no-argument constructor, so
	 * every instance has to be built with an id and a name, though either may be null.
	 */
	public DriverGetResponse(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public List<KeyValue> getActions() {
		return actions;
	}

	public String getAddress() {
		return address;
	}

	public String getAttendantName() {
		return attendantName;
	}

	public String getContact() {
		return contact;
	}

	public String getHelperName() {
		return helperName;
	}

	public String getHelperNo() {
		return helperNo;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public KeyValue getStatus() {
		return status;
	}

	public String getThumb() {
		return thumb;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
}
