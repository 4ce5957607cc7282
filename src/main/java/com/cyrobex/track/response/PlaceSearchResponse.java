package com.cyrobex.track.response;

import com.cyrobex.track.model.GeoFence;
import java.util.ArrayList;
import java.util.List;

/**
 * Reply of get/address: the places found for the searched text.
 */
public class PlaceSearchResponse extends GenericResponse {
	private List<GeoFence> geoFence = new ArrayList<>();

	public List<GeoFence> getGeoFence() {
		return geoFence;
	}
}
