package com.cyrobex.track.model;

/**
 * A detail line of a server-laid-out card. type "picture" or "sound" makes value a URL.
 */
public class LayoutDetails {
    private String key;
    private String type;
    private String value;

    public String getKey() {
        return key;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
