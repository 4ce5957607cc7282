package com.cyrobex.track.model;

/**
 * The start or end place of a trip.
 */
public class PlaceGeoResponse {
    private String address;
    private String placeTitle;

    public String getAddress() {
        return address;
    }

    public String getPlaceTitle() {
        return placeTitle;
    }
}
