/*
 * Describes a map marker: color, title, icon, an int type and a list of label strings; only color
 * and title can change after construction.
 */
package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.List;

public class LocationMarker {
    private String color;
    private String title;
    private String icon;
    private int type;
    /**
     * Starts empty and has no setter, so labels are added by changing the list returned from
     * getLabels.
     */
    private List<String> labels = new ArrayList<>();

    /**
     * The argument order is color, title, type, icon, which differs from the field order, so
     * positional calls must follow this signature.
     */
    public LocationMarker(String color, String title, int type, String icon) {
        this.color = color;
        this.title = title;
        this.type = type;
        this.icon = icon;
    }

    public String getColor() {
        return color;
    }

    public String getIcon() {
        return icon;
    }

    public List<String> getLabels() {
        return labels;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
