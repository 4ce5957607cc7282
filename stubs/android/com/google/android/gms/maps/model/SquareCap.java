// Stand-in for the Google Maps SDK's SquareCap: a polyline end squared off past the last point; see README
package com.google.android.gms.maps.model;

public final class SquareCap extends Cap {

    public SquareCap() {
        super(1);
    }
}
