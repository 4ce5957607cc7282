/*
 * Snapshot of a live route: a near-location string, an estimated arrival string, a current
 * Coordinate, the path as Coordinate points and the pickup RouteStop list.
 */
package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.List;

public class LiveRoute {
    private String nearLocation;
    private String estimateTimeArvl;
    private Coordinate geoData;
    /**
     * The two lists start empty, while geoData has no default and may be null.
     */
    private List<Coordinate> coordinate = new ArrayList<>();
    private List<RouteStop> pickupStops = new ArrayList<>();

    public List<Coordinate> getCoordinate() {
        return coordinate;
    }

    public String getEstimateTimeArvl() {
        return estimateTimeArvl;
    }

    public Coordinate getGeoData() {
        return geoData;
    }

    public String getNearLocation() {
        return nearLocation;
    }

    public List<RouteStop> getPickupStops() {
        return pickupStops;
    }
}
