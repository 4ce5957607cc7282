// Stand-in for the Google Maps SDK's Polygon: a filled shape on a GoogleMap, keeping its vertices and style; see README
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.internal.MapObjectHost;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {

    private final String id;
    private final MapObjectHost host;
    private List<LatLng> points;
    private final float strokeWidth;
    private final int strokeColor;
    private final int fillColor;

    /** Made by GoogleMap.addPolygon. */
    public Polygon(String id, PolygonOptions options, MapObjectHost host) {
        this.id = id;
        this.host = host;
        points = new ArrayList<>(options.getPoints());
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

    /** A copy, as in the SDK. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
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
        return "Polygon{" + id + " " + points.size() + " points}";
    }
}
