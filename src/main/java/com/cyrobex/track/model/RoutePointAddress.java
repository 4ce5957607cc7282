package com.cyrobex.track.model;

/**
 * The start or end of a route: its point and flag icon.
 */
public class RoutePointAddress {
    private GeoData geo;
    private String icon;

    public GeoData getGeo() {
        return geo;
    }

    public String getIcon() {
        return icon;
    }
}
