/*
 * One stop on a trip, with its name, expected and actual strings, and whether it is the current
 * stop.
 */
package com.cyrobex.track.model;

public class Stops {

    private String actual;
    private String expect;
    private String name;
    private boolean current;

    /**
     * The boolean sits second, between actual and expect, so positional arguments must follow this
     * order.
     */
    public Stops(String actual, boolean current, String expect, String name) {
        this.actual = actual;
        this.current = current;
        this.expect = expect;
        this.name = name;
    }

    public String getActual() {
        return actual;
    }

    public String getExpect() {
        return expect;
    }

    public String getName() {
        return name;
    }

    public boolean isCurrent() {
        return current;
    }
}
