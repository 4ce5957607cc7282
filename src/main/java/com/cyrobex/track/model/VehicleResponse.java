/*
 * Read-only view of a vehicle's id, name, type and colour; each stays null unless something
 * outside the class sets it.
 */
package com.cyrobex.track.model;

/**
 * A vehicle a document can be attached to.
 */
public class VehicleResponse {
    private String id;
    private String name;
    private String type;
    private String color;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getColor() {
        return color;
    }
}
