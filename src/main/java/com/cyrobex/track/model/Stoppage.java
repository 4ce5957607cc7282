package com.cyrobex.track.model;

/**
 * A stoppage (a geofence used as a stop) that can be picked.
 */
public class Stoppage {
    private String key;
    private String value;
    private boolean selected;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
