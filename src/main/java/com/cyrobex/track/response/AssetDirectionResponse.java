/*
 * A directions result: distance and time as strings, plus a path of lat/lng points.
 */
package com.cyrobex.track.response;

import java.util.ArrayList;
import java.util.List;

public class AssetDirectionResponse extends GenericResponse {
	/**
	 * A non-static inner class, so creating a RouteData needs an enclosing AssetDirectionResponse;
	 * lat and lng default to 0.
	 */
	public class RouteData {
		private float lat;
		private float lng;

		public float getLat() {
			return lat;
		}

		public float getLng() {
			return lng;
		}

	}

	private String distance;
	private List<RouteData> path = new ArrayList<AssetDirectionResponse.RouteData>();
	private String time;

	public String getDistance() {
		return distance;
	}

	public List<RouteData> getPath() {
		return path;
	}

	public String getTime() {
		return time;
	}
}
