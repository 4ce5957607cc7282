/*
 * Describes a single document type by its id, title, a KeyValue entity and two flags. Only getters
 * exist, so the flags default to false and the rest to null.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.KeyValue;

public class DocTypeGetResponse extends GenericResponse {
	private String id, title;
	private boolean disable, expire;
	private KeyValue entity;

	public KeyValue getEntity() {
		return entity;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public boolean isDisable() {
		return disable;
	}

	public boolean isExpire() {
		return expire;
	}
}
