package com.cyrobex.track.model;

import com.google.android.gms.maps.model.Marker;

/**
 * A stop of a route. time is the planned time in milliseconds and may be absent; left
 * puts the stop on the left of the route info list.
 */
public class RouteStop {
    private String id;
    private String name;
    private String address;
    private String date;
    private double lat;
    private double lng;
    private Long time;
    private boolean left;

    /**
     * A stop placed on the route editor. A marker that came from the server carries the stop's id
     * in its MarkerTagObject tag.
     */
    public RouteStop(Marker marker, String name, double lat, double lng, Long time) {
        if (marker != null && marker.getTag() instanceof MarkerTagObject)
            this.id = ((MarkerTagObject) marker.getTag()).getId();
        this.name = name;
        this.lat = lat;
        this.lng = lng;
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public String getDate() {
        return date;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public Long getTime() {
        return time;
    }

    public boolean isLeft() {
        return left;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
