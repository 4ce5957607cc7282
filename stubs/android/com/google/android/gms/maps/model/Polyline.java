// Stand-in for the Google Maps SDK's Polyline: a line on a GoogleMap, keeping its points and style; see README
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.internal.MapObjectHost;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final String id;
    private final MapObjectHost host;
    private List<LatLng> points;
    /**
     * Fixed when the line is made: the SDK's Polyline also has setWidth, setColor, setGeodesic,
     * setStartCap, setEndCap and setJointType, but here only setPoints changes a line.
     */
    private final float width;
    private final int color;
    private final boolean geodesic;
    private final Cap startCap;
    private final Cap endCap;
    private final int jointType;

    /** Made by GoogleMap.addPolyline. */
    public Polyline(String id, PolylineOptions options, MapObjectHost host) {
        this.id = id;
        this.host = host;
        points = new ArrayList<>(options.getPoints());
        width = options.getWidth();
        color = options.getColor();
        geodesic = options.isGeodesic();
        startCap = options.getStartCap();
        endCap = options.getEndCap();
        jointType = options.getJointType();
    }

    public String getId() {
        return id;
    }

    public void remove() {
        host.remove(this);
    }

    /** A copy, as in the SDK: changing it does not change the line. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
        host.invalidate();
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public boolean isGeodesic() {
        return geodesic;
    }

    public Cap getStartCap() {
        return startCap;
    }

    public Cap getEndCap() {
        return endCap;
    }

    public int getJointType() {
        return jointType;
    }

    @Override
    public String toString() {
        return "Polyline{" + id + " " + points.size() + " points}";
    }
}
