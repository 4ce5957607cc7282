/*
 * Gathers the inputs for a route: title, Route configuration, status, a show-on-screen flag,
 * coordinates and stops. Only setters are declared.
 */
package com.cyrobex.track.request;

import com.cyrobex.track.model.Coordinate;
import com.cyrobex.track.model.Route;
import com.cyrobex.track.model.RouteStop;

import java.util.ArrayList;
import java.util.List;

public class RouteCreateRequest {

    private String title;

    private Route configuration;

    private String status;

    private boolean showOnScreen;

    /**
     * Has no initializer, so it is null until setCoordinates runs.
     */
    private List<Coordinate> coordinates;

    /**
     * Starts as an empty list, unlike coordinates, so stops is non-null unless setStops passes
     * null.
     */
    private List<RouteStop> stops = new ArrayList<>();

    public void setConfiguration(Route configuration) {
        this.configuration = configuration;
    }

    public void setCoordinates(List<Coordinate> coordinates) {
        this.coordinates = coordinates;
    }

    public void setShowOnScreen(boolean showOnScreen) {
        this.showOnScreen = showOnScreen;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Replaces the list with the caller's reference rather than adding to the initial empty list.
     */
    public void setStops(List<RouteStop> stops) {
        this.stops = stops;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
