/*
 * Getter-only description of one form field: id, type, title, a value and a values list, flag o, a
 * FormDateRange, order and textLimit, the two lists option and options, and dUri.
 */
package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.List;

public class FormDetails {

    private String id;
    private String type;
    private String title;
    private String value;
    /**
     * values, option and options start as empty lists, so their getters return an empty list
     * rather than null when unfilled. value, range and dUri stay null, and order and textLimit
     * stay 0.
     */
    private List<String> values = new ArrayList<>();
    private boolean o;
    private FormDateRange range;
    private int order;
    private int textLimit;
    private List<String> option = new ArrayList<>();
    private List<String> options = new ArrayList<>();
    private String dUri;

    public String getId() {
        return id;
    }

    public List<String> getOption() {
        return option;
    }

    public List<String> getOptions() {
        return options;
    }

    public int getOrder() {
        return order;
    }

    public FormDateRange getRange() {
        return range;
    }

    public int getTextLimit() {
        return textLimit;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public List<String> getValues() {
        return values;
    }

    public String getdUri() {
        return dUri;
    }

    public boolean isO() {
        return o;
    }
}
