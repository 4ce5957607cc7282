/*
 * Carries a place's id, title and coordinates as a write-only request body built through setters.
 */
package com.cyrobex.track.model;

/**
 * Body of place/create and place/update.
 */
public class PlaceCreateRequest {
    private String id;
    private String title;
    /**
     * Primitive doubles: an unset coordinate is sent as 0, never as absent.
     */
    private double lat;
    private double lng;

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
