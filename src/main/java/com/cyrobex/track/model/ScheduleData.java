package com.cyrobex.track.model;

import java.util.List;

/**
 * A route schedule: its key and name, and the days that can be picked for it.
 */
public class ScheduleData {
    private String key;
    private String value;
    private boolean selected;
    private List<KeyValue> data;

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

    public List<KeyValue> getData() {
        return data;
    }
}
