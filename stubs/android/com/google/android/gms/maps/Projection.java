// Stand-in for the Google Maps SDK's Projection: maps between screen pixels and LatLng (Web Mercator, no tilt or bearing); see README
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/** A snapshot of the camera and view size when GoogleMap.getProjection was called. */
public final class Projection {

    static final double MAX_LATITUDE = 85.05112878;

    private final int width;
    private final int height;
    private final double worldSize;
    private final double targetX;
    private final double targetY;
    private final double centerX;
    private final double centerY;

    Projection(CameraPosition camera, int width, int height, int[] padding, float density) {
        this.width = width;
        this.height = height;
        worldSize = worldSize(camera.zoom, density);
        targetX = mercatorX(camera.target.longitude) * worldSize;
        targetY = mercatorY(camera.target.latitude) * worldSize;
        centerX = padding[0] + (width - padding[0] - padding[2]) / 2.0;
        centerY = padding[1] + (height - padding[1] - padding[3]) / 2.0;
    }

    /** Width of the whole world in pixels at this zoom: 256 dp at zoom 0. */
    static double worldSize(float zoom, float density) {
        return 256.0 * density * Math.pow(2.0, zoom);
    }

    /** 0 at longitude -180, 1 at 180. */
    static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** 0 at the north edge of the map, 1 at the south edge. */
    static double mercatorY(double latitude) {
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitudeOf(double mercatorY) {
        double y = Math.max(0.0, Math.min(1.0, mercatorY));
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    public Point toScreenLocation(LatLng location) {
        double dx = mercatorX(location.longitude) * worldSize - targetX;
        // The shorter way round the world.
        dx = dx - worldSize * Math.rint(dx / worldSize);
        double dy = mercatorY(location.latitude) * worldSize - targetY;
        return new Point((int) Math.round(centerX + dx), (int) Math.round(centerY + dy));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = (targetX + point.x - centerX) / worldSize;
        double y = (targetY + point.y - centerY) / worldSize;
        return new LatLng(latitudeOf(y), x * 360.0 - 180.0);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = fromScreenLocation(new Point(0, height));
        LatLng nearRight = fromScreenLocation(new Point(width, height));
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(width, 0));
        LatLngBounds bounds;
        if (width >= worldSize) {
            // The whole world is across the view.
            bounds = new LatLngBounds(new LatLng(nearLeft.latitude, -180.0),
                    new LatLng(farLeft.latitude, 179.999999));
        } else {
            bounds = new LatLngBounds(new LatLng(nearLeft.latitude, farLeft.longitude),
                    new LatLng(farRight.latitude, nearRight.longitude));
        }
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }

    /** Pixels per meter at the given latitude. */
    double pixelsPerMeter(double latitude) {
        double metersAroundEquator = 2 * Math.PI * 6371009.0;
        return worldSize / (metersAroundEquator * Math.cos(Math.toRadians(latitude)));
    }
}
