/*
 * Holds a label, a numeric value and a cc string, all read-only through getters.
 */
package com.cyrobex.track.model;

public class UtilizationData {

    private String cc;

    /**
     * A boxed Float, so an absent value is null; unboxing it while unset throws.
     */
    private Float value;

    private String label;

    public String getCc() {
        return cc;
    }

    public String getLabel() {
        return label;
    }

    public Float getValue() {
        return value;
    }

}
