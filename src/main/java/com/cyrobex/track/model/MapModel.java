package com.cyrobex.track.model;

/**
 * What GenericMapDialog shows: one point with a title and an address. It travels to the
 * dialog as JSON.
 */
public class MapModel {
    private Double lat;
    private Double lng;
    private String address;
    private String title;
    private String time;

    public MapModel(Double lat, Double lng, String address, String title, String time) {
        this.lat = lat;
        this.lng = lng;
        this.address = address;
        this.title = title;
        this.time = time;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public String getAddress() {
        return address;
    }

    public String getTitle() {
        return title;
    }
}
