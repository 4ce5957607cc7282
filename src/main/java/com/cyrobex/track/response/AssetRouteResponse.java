/*
 * Describes one route: its id and title, the start and end addresses with their times, the total
 * distance, the coordinate trail, the stops along it, and whether route information is shown. Only
 * getters exist.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.Coordinate;
import com.cyrobex.track.model.RoutePointAddress;
import com.cyrobex.track.model.RouteStop;

import java.util.ArrayList;
import java.util.List;

public class AssetRouteResponse extends GenericResponse {
	/**
	 * coordinates and stops start as empty lists, while start, end and the string fields start as
	 * null, so callers should null-check the latter.
	 */
	private List<Coordinate> coordinates = new ArrayList<Coordinate>();
	private RoutePointAddress end;
	private String endTime;
	private String id;
	private boolean showRouteInformation;
	private RoutePointAddress start;
	private String startTime;
	private List<RouteStop> stops = new ArrayList<RouteStop>();
	private String title;
	private String totalDistance;

	public List<Coordinate> getCoordinates() {
		return coordinates;
	}

	public RoutePointAddress getEnd() {
		return end;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getId() {
		return id;
	}

	public RoutePointAddress getStart() {
		return start;
	}

	public String getStartTime() {
		return startTime;
	}

	public List<RouteStop> getStops() {
		return stops;
	}

	public String getTitle() {
		return title;
	}

	public String getTotalDistance() {
		return totalDistance;
	}

	public boolean isShowRouteInformation() {
		return showRouteInformation;
	}
}
