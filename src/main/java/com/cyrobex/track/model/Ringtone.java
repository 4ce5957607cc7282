package com.cyrobex.track.model;

/**
 * A tone setting: key is the setting name, value the chosen tone index.
 */
public class Ringtone {
    private String key;
    private String name;
    private String icon;
    private int value;

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public int getValue() {
        return value;
    }
}
