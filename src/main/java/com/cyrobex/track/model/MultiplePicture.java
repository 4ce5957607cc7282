package com.cyrobex.track.model;

/**
 * A picture of a form field or driver: where it came from (actionType), its URL, and the
 * position it was taken at.
 */
public class MultiplePicture {
    private int actionType;
    private String url;
    private Geo geo;

    public MultiplePicture(int actionType, String url) {
        this.actionType = actionType;
        this.url = url;
    }

    public MultiplePicture(int actionType, String url, Geo geo) {
        this(actionType, url);
        this.geo = geo;
    }

    public String getUrl() {
        return url;
    }

    public Geo getGeo() {
        return geo;
    }
}
