package com.cyrobex.track.model;

/**
 * A status icon of a tracker row; hint is shown on a tap.
 */
public class TrackersIcons {
    private String url;
    private String color;
    private String hint;

    public String getUrl() {
        return url;
    }

    public String getColor() {
        return color;
    }

    public String getHint() {
        return hint;
    }
}
