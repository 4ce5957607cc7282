/*
 * Describes a circular area as a MapCoordinate center and a float radius, both of which can be
 * replaced through setters.
 */
package com.cyrobex.track.model;

public class GeoTargetCircle {
    private MapCoordinate center;
    private float radius;

    /**
     * Stores the given center reference as it is, and a null center is accepted.
     */
    public GeoTargetCircle(com.cyrobex.track.model.MapCoordinate center, float radius) {
        this.center = center;
        this.radius = radius;
    }

    public MapCoordinate getCenter() {
        return center;
    }

    public float getRadius() {
        return radius;
    }

    public void setCenter(MapCoordinate center) {
        this.center = center;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }
}
