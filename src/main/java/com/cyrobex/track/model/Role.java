package com.cyrobex.track.model;

/**
 * A user role of an employee customer.
 */
public class Role {
    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
