/*
 * Describes one stage: its id, label and title, next and previous strings, an int order value, and
 * the list of Authentication entries for it.
 */
package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.List;

public class Stages {
    /**
     * Starts empty and has no setter, so getAuthentication hands out this list for callers to read
     * or extend.
     */
    private List<Authentication> authentication = new ArrayList<>();
    private String label;
    private String title;
    private String id;
    private String next;
    private String previous;
    /**
     * A primitive int, so an unset value reads as 0.
     */
    private int orders;

    public List<Authentication> getAuthentication() {
        return authentication;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getNext() {
        return next;
    }

    public int getOrders() {
        return orders;
    }

    public String getPrevious() {
        return previous;
    }

    public String getTitle() {
        return title;
    }
}
