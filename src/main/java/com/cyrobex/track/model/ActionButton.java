/*
 * Holds a button's value, key, background colour and text colour as strings, with getters only.
 */
package com.cyrobex.track.model;

public class ActionButton {
    private String value;
    private String key;
    private String bgColor;
    private String textColor;

    public String getBgColor() {
        return bgColor;
    }

    public String getKey() {
        return key;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getValue() {
        return value;
    }
}
