/*
 * Holds a point's coordinates and address, which can be changed through setters, plus an id, place
 * title, icon and extra info rows that have only getters. The empty constructor leaves lat and lng
 * at 0.0 and the text fields null; the three-argument one sets the point and address only.
 */
package com.cyrobex.track.model;

import java.util.List;

/**
 * A located point: position, address and place title, and for map markers an icon and
 * extra info rows.
 */
public class GeoData {
    private String id;
    private double lat;
    private double lng;
    private String address;
    private String placeTitle;
    private String icon;
    private List<KeyValue> addInfo;

    public GeoData() {
    }

    public GeoData(double lat, double lng, String address) {
        this.lat = lat;
        this.lng = lng;
        this.address = address;
    }

    public String getId() {
        return id;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPlaceTitle() {
        return placeTitle;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * No starting value, so this returns null when no rows were set.
     */
    public List<KeyValue> getAddInfo() {
        return addInfo;
    }
}
