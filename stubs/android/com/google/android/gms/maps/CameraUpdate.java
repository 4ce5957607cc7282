// Stand-in for the Google Maps SDK's CameraUpdate: describes a camera change for moveCamera/animateCamera; see README
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    static final int NEW_LAT_LNG = 1;
    static final int NEW_LAT_LNG_ZOOM = 2;
    static final int NEW_LAT_LNG_BOUNDS = 3;

    private final int kind;
    private final LatLng latLng;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int width;
    private final int height;
    private final int padding;

    CameraUpdate(int kind, LatLng latLng, float zoom, LatLngBounds bounds, int width, int height,
            int padding) {
        this.kind = kind;
        this.latLng = latLng;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    /**
     * The camera after this update, for a map view of the given size and padding. A bounds update
     * without its own size fits the bounds into the view less the map padding and its padding.
     */
    CameraPosition apply(CameraPosition current, int viewWidth, int viewHeight, int[] mapPadding,
            float density) {
        switch (kind) {
            case NEW_LAT_LNG:
                return new CameraPosition(latLng, current.zoom, current.tilt, current.bearing);
            case NEW_LAT_LNG_ZOOM:
                return new CameraPosition(latLng, GoogleMap.clampZoom(zoom), current.tilt, current.bearing);
            // Without a size of its own, this case uses the view size GoogleMap passes in, which
            // is the screen's size before layout; the SDK instead throws IllegalStateException for
            // such an update until the map has been laid out.
            case NEW_LAT_LNG_BOUNDS:
            default:
                int w;
                int h;
                if (width > 0 && height > 0) {
                    w = width - 2 * padding;
                    h = height - 2 * padding;
                } else {
                    w = viewWidth - mapPadding[0] - mapPadding[2] - 2 * padding;
                    h = viewHeight - mapPadding[1] - mapPadding[3] - 2 * padding;
                }
                return fit(bounds, Math.max(w, 1), Math.max(h, 1), density);
        }
    }

    /** The camera (no tilt, north up) that shows the bounds as large as fits in w x h pixels. */
    private static CameraPosition fit(LatLngBounds bounds, int w, int h, float density) {
        double south = Projection.mercatorY(bounds.southwest.latitude);
        double north = Projection.mercatorY(bounds.northeast.latitude);
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0) {
            lngSpan += 360.0;
        }
        double spanX = lngSpan / 360.0;
        double spanY = Math.abs(south - north);
        double world0 = Projection.worldSize(0f, density);
        double zoom = GoogleMap.MAX_ZOOM;
        if (spanX > 0) {
            zoom = Math.min(zoom, Math.log(w / (spanX * world0)) / Math.log(2));
        }
        if (spanY > 0) {
            zoom = Math.min(zoom, Math.log(h / (spanY * world0)) / Math.log(2));
        }
        LatLng target = new LatLng(Projection.latitudeOf((south + north) / 2.0),
                bounds.getCenter().longitude);
        return new CameraPosition(target, GoogleMap.clampZoom((float) zoom), 0f, 0f);
    }

    @Override
    public String toString() {
        switch (kind) {
            case NEW_LAT_LNG:
                return "CameraUpdate{newLatLng " + latLng + "}";
            case NEW_LAT_LNG_ZOOM:
                return "CameraUpdate{newLatLngZoom " + latLng + " zoom " + zoom + "}";
            case NEW_LAT_LNG_BOUNDS:
            default:
                return "CameraUpdate{newLatLngBounds " + bounds
                        + (width > 0 ? " size " + width + "x" + height : "") + " padding " + padding + "}";
        }
    }
}
