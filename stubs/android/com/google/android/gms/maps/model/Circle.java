// Stand-in for the Google Maps SDK's Circle: a circle on a GoogleMap, keeping its centre, radius and style; see README
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.internal.MapObjectHost;

public final class Circle {

    private final String id;
    private final MapObjectHost host;
    /**
     * Centre and style are fixed once the circle is added; only the radius can change, while the
     * SDK's Circle also has setters such as setCenter and setFillColor.
     */
    private final LatLng center;
    private double radius;
    private final float strokeWidth;
    private final int strokeColor;
    private final int fillColor;

    /** Made by GoogleMap.addCircle. */
    public Circle(String id, CircleOptions options, MapObjectHost host) {
        if (options.getCenter() == null) {
            throw new NullPointerException("center must not be null.");
        }
        this.id = id;
        this.host = host;
        center = options.getCenter();
        radius = options.getRadius();
        strokeWidth = options.getStrokeWidth();
        strokeColor = options.getStrokeColor();
        fillColor = options.getFillColor();
    }

    public String getId() {
        return id;
    }

    public void remove() {
        host.remove(this);
    }

    public LatLng getCenter() {
        return center;
    }

    /** In meters. */
    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
        host.invalidate();
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    @Override
    public String toString() {
        return "Circle{" + id + " " + center + " r=" + radius + "m}";
    }
}
