package com.cyrobex.track.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * A point of a geofence (circle centre or polygon corner).
 */
public class MapCoordinate {
    private double latitude;
    private double longitude;

    public MapCoordinate(LatLng latLng) {
        this.latitude = latLng.latitude;
        this.longitude = latLng.longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
