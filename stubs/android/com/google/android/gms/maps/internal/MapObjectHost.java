// Part of the Google Maps stand-in (the SDK has its own internal delegates): what a marker or shape tells the GoogleMap that holds it; see README
package com.google.android.gms.maps.internal;

public interface MapObjectHost {

    /** Something drawn changed; the map view redraws. */
    void invalidate();

    /** The marker, polyline, polygon or circle was removed from the map. */
    void remove(Object mapObject);

    void showInfoWindow(Object marker);

    void hideInfoWindow(Object marker);

    boolean isInfoWindowShown(Object marker);
}
