/*
 * Holds a saved place's id, title, address, optional coordinates and polygon, plus a list
 * selection flag. Only id, address and selected have setters; title, coordinates and polygon can
 * only be read.
 */
package com.cyrobex.track.model;

/**
 * A saved place. lat and lng may be absent. selected marks the chosen row in lists.
 */
public class Place {
    private String id;
    private String title;
    private String address;
    /**
     * Boxed Double, so a missing coordinate stays null rather than 0; check for null before
     * unboxing.
     */
    private Double lat;
    private Double lng;
    private GeoTargetPolygon polygon;
    private boolean selected;

    public Place() {
    }

    /**
     * Every other field stays null, and selected stays false.
     */
    public Place(String address) {
        this.address = address;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public GeoTargetPolygon getPolygon() {
        return polygon;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
