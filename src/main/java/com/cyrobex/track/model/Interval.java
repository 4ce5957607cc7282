package com.cyrobex.track.model;

/**
 * An interval choice of the config (customer.interval).
 */
public class Interval {
    private String key;
    private String value;

    public String getValue() {
        return value;
    }
}
