/*
 * Adds one TrackerDetails, entity, to the GenericResponse reply fields; it starts null.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.TrackerDetails;

/**
 * Reply of device/details.
 */
public class TrackerDetailsResponse extends GenericResponse {
	private TrackerDetails entity;

	public TrackerDetails getEntity() {
		return entity;
	}
}
