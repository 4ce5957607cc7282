// Stand-in for the Google Maps SDK's Marker: a marker on a GoogleMap, keeping its options and what the setters change; see README
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.internal.MapObjectHost;

public final class Marker {

    private final String id;
    private final MapObjectHost host;
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    /**
     * Fixed when the marker is made: the SDK's Marker also has setAnchor, setDraggable and
     * setFlat, but this stub has none, so these keep their MarkerOptions values for the marker's
     * life.
     */
    private final float anchorU;
    private final float anchorV;
    private final boolean draggable;
    private final boolean flat;
    private float rotation;
    private boolean visible = true;
    private Object tag;

    /** Made by GoogleMap.addMarker. */
    public Marker(String id, MarkerOptions options, MapObjectHost host) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("no position in MarkerOptions; MarkerOptions.position(LatLng) is required");
        }
        this.id = id;
        this.host = host;
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
        icon = options.getIcon();
        anchorU = options.getAnchorU();
        anchorV = options.getAnchorV();
        draggable = options.isDraggable();
        flat = options.isFlat();
    }

    public String getId() {
        return id;
    }

    public void remove() {
        host.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latlng) {
        if (latlng == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        position = latlng;
        host.invalidate();
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setTitle(String title) {
        this.title = title;
        host.invalidate();
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
        host.invalidate();
    }

    /** Null means the default pin. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor iconDescriptor) {
        icon = iconDescriptor;
        host.invalidate();
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public boolean isFlat() {
        return flat;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        host.invalidate();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            host.hideInfoWindow(this);
        }
        host.invalidate();
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void showInfoWindow() {
        host.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        host.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return host.isInfoWindowShown(this);
    }

    @Override
    public String toString() {
        return "Marker{" + id + " " + position + (title != null ? " \"" + title + "\"" : "") + "}";
    }
}
