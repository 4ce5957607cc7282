/*
 * One stop with an id, a name and two independent flags, covered and upcoming. Nothing prevents
 * both flags from being true at once.
 */
package com.cyrobex.track.model;

public class EduRouteStops {

    private String id;
    private String name;
    private boolean covered;
    private boolean upcoming;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isCovered() {
        return covered;
    }

    public boolean isUpcoming() {
        return upcoming;
    }
}
