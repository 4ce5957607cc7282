package com.cyrobex.track.model;

/**
 * A key and its display value, used for lists, spinners and info rows. selected marks a
 * choice in multi-select lists.
 */
public class KeyValue {
    private String key;
    private String value;
    private boolean selected;

    public KeyValue() {
    }

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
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
