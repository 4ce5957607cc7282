/*
 * Describes one route: its id and title, a status button, start and end times and addresses, the
 * attached asset, and lists of stops, coordinates, schedule entries, tabs and actions. No method
 * writes any field, so values stay at their defaults unless set from outside these methods. The
 * initialized lists are returned by reference, so callers add to them directly.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.ActionButton;
import com.cyrobex.track.model.Coordinate;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.RoutePointAddress;
import com.cyrobex.track.model.RouteStop;
import com.cyrobex.track.model.Schedule;

import java.util.ArrayList;
import java.util.List;

public class RouteGetResponse extends GenericResponse {

	private String id;
	private String title;
	private ActionButton status;
	/**
	 * The boxed Long times and the Boolean attached stay null when absent, so unboxing them
	 * without a null check throws NullPointerException.
	 */
	private Long startTime;
	private Long endTime;
	private KeyValue asset;
	private Boolean attached;
	private RoutePointAddress start;
	private RoutePointAddress end;
	private List<RouteStop> stops = new ArrayList<RouteStop>();
	private List<Coordinate> coordinates = new ArrayList<Coordinate>();
	private List<Schedule> schedule = new ArrayList<Schedule>();
	private List<AppChannel> tabs = new ArrayList<AppChannel>();
	/**
	 * Unlike the other lists, actions has no initializer, so getActions returns null until it is
	 * set.
	 */
	private List<ActionButton> actions;
	private boolean showOnScreen;

	public List<ActionButton> getActions() {
		return actions;
	}

	public KeyValue getAsset() {
		return asset;
	}

	public Boolean getAttached() {
		return attached;
	}

	public List<Coordinate> getCoordinates() {
		return coordinates;
	}

	public RoutePointAddress getEnd() {
		return end;
	}

	public Long getEndTime() {
		return endTime;
	}

	public String getId() {
		return id;
	}

	public List<Schedule> getSchedule() {
		return schedule;
	}

	public RoutePointAddress getStart() {
		return start;
	}

	public Long getStartTime() {
		return startTime;
	}

	public ActionButton getStatus() {
		return status;
	}

	public List<RouteStop> getStops() {
		return stops;
	}

	public List<AppChannel> getTabs() {
		return tabs;
	}

	public String getTitle() {
		return title;
	}

	public boolean isShowOnScreen() {

		return showOnScreen;
	}

}
