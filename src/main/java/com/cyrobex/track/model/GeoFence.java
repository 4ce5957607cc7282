package com.cyrobex.track.model;

/**
 * A place search result (get/address): its point and, when known, its bounds.
 */
public class GeoFence {
    private GeoData geoData;
    private Bounds bound;

    public GeoData getGeoData() {
        return geoData;
    }

    public Bounds getBound() {
        return bound;
    }
}
