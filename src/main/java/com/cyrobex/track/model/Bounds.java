package com.cyrobex.track.model;

/**
 * Corners of a place search result (get/address), drawn as a rectangle.
 */
public class Bounds {
    private Coordinate northeast;
    private Coordinate southwest;

    public Coordinate getNortheast() {
        return northeast;
    }

    public Coordinate getSouthwest() {
        return southwest;
    }
}
