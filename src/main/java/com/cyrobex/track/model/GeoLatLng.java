package com.cyrobex.track.model;

/**
 * A position stored as JSON in a form field value.
 */
public class GeoLatLng {
    private double lat;
    private double lng;

    public GeoLatLng(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }
}
