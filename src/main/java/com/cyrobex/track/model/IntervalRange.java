package com.cyrobex.track.model;

/**
 * An interval range choice shown in a spinner.
 */
public class IntervalRange {
    private String key;
    private String value;

    public String getValue() {
        return value;
    }
}
