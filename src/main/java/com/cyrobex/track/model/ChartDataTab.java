/*
 * Five strings (label, value, diff, diffColor, cc) with getters only, so all stay null unless
 * written by other means. diff and diffColor are stored separately and are not derived from value.
 */
package com.cyrobex.track.model;

public class ChartDataTab {

    private String label;
    private String value;
    private String diff;
    private String diffColor;
    private String cc;

    public String getCc() {
        return cc;
    }

    public String getDiff() {
        return diff;
    }

    public String getDiffColor() {
        return diffColor;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
