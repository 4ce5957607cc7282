// Stand-in for the Google Maps SDK's GoogleMap: keeps what the app draws and the camera, and calls the listeners set; see README
package com.google.android.gms.maps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.internal.MapObjectHost;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Made by SupportMapFragment. Besides the SDK's methods it has getters for what was drawn
 * (getMarkers(), getPolylines(), ...) and perform... methods that act as a user's tap.
 */
public class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    /**
     * Zoom is held to a fixed 2 to 21, whatever the map type or place, whereas in the SDK the
     * maximum zoom level varies with location and map type.
     */
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnInfoWindowLongClickListener {
        void onInfoWindowLongClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    /** Deprecated in the SDK, still called there after each camera change, as here. */
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private int nextId;

    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0f, 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;
    private boolean myLocationEnabled;
    private final int[] padding = new int[4];
    private final UiSettings uiSettings = new UiSettings();

    private MapCanvas view;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;
    private View infoWindowView;

    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMarkerDragListener markerDragListener;
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private OnCameraIdleListener cameraIdleListener;
    private OnCameraChangeListener cameraChangeListener;

    private boolean cameraNotifyPosted;
    private int cameraMoveReason;
    private CancelableCallback animationCallback;

    private final MapObjectHost host = new MapObjectHost() {
        @Override
        public void invalidate() {
            redraw();
        }

        @Override
        public void remove(Object mapObject) {
            if (mapObject == infoWindowMarker) {
                GoogleMap.this.hideInfoWindow();
            }
            if (markers.remove(mapObject) || polylines.remove(mapObject)
                    || polygons.remove(mapObject) || circles.remove(mapObject)) {
                redraw();
            }
        }

        @Override
        public void showInfoWindow(Object marker) {
            GoogleMap.this.showInfoWindow((Marker) marker);
        }

        @Override
        public void hideInfoWindow(Object marker) {
            if (marker == infoWindowMarker) {
                GoogleMap.this.hideInfoWindow();
            }
        }

        @Override
        public boolean isInfoWindowShown(Object marker) {
            return marker == infoWindowMarker;
        }
    };

    GoogleMap() {
    }

    void attachView(MapCanvas view) {
        this.view = view;
        redraw();
    }

    void detachView(MapCanvas view) {
        if (this.view == view) {
            this.view = null;
        }
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private void redraw() {
        if (view != null) {
            view.invalidate();
        }
    }

    private String nextId(String prefix) {
        return prefix + (nextId++);
    }

    // Shapes

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(nextId("m"), options, host);
        markers.add(marker);
        redraw();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(nextId("pl"), options, host);
        polylines.add(polyline);
        redraw();
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(nextId("pg"), options, host);
        polygons.add(polygon);
        redraw();
        return polygon;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(nextId("ci"), options, host);
        circles.add(circle);
        redraw();
        return circle;
    }

    /** Removes every marker, polyline, polygon and circle; camera, settings and listeners stay. */
    public void clear() {
        hideInfoWindow();
        markers.clear();
        polylines.clear();
        polygons.clear();
        circles.clear();
        redraw();
    }

    /** The markers on the map now, in the order they were added. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public List<Polygon> getPolygons() {
        return new ArrayList<>(polygons);
    }

    public List<Circle> getCircles() {
        return new ArrayList<>(circles);
    }

    // Camera

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        changeCamera(update, null);
    }

    public void animateCamera(CameraUpdate update) {
        changeCamera(update, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        changeCamera(update, callback);
    }

    /** The stand-in does not animate: the camera is set at once, the callback finishes after. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        changeCamera(update, callback);
    }

    private void changeCamera(CameraUpdate update, CancelableCallback callback) {
        if (update == null) {
            throw new NullPointerException("CameraUpdate must not be null");
        }
        CancelableCallback interrupted = animationCallback;
        animationCallback = callback;
        if (interrupted != null) {
            interrupted.onCancel();
        }
        DisplayMetrics metrics = metrics();
        setCamera(update.apply(camera, viewWidth(metrics), viewHeight(metrics), padding, metrics.density),
                OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    /** Sets the camera; the camera listeners are called from the main looper, as the SDK does. */
    void setCamera(CameraPosition position, int reason) {
        camera = position;
        cameraMoveReason = reason;
        redraw();
        if (!cameraNotifyPosted) {
            cameraNotifyPosted = true;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    cameraNotifyPosted = false;
                    if (cameraMoveStartedListener != null) {
                        cameraMoveStartedListener.onCameraMoveStarted(cameraMoveReason);
                    }
                    CancelableCallback finished = animationCallback;
                    animationCallback = null;
                    if (finished != null) {
                        finished.onFinish();
                    }
                    if (cameraChangeListener != null) {
                        cameraChangeListener.onCameraChange(camera);
                    }
                    if (cameraIdleListener != null) {
                        cameraIdleListener.onCameraIdle();
                    }
                }
            });
        }
    }

    public Projection getProjection() {
        DisplayMetrics metrics = metrics();
        return new Projection(camera, viewWidth(metrics), viewHeight(metrics), padding, metrics.density);
    }

    private DisplayMetrics metrics() {
        Resources resources = view != null ? view.getResources() : Resources.getSystem();
        return resources.getDisplayMetrics();
    }

    /** The view's size once laid out; before that, the screen's. */
    private int viewWidth(DisplayMetrics metrics) {
        return view != null && view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
    }

    private int viewHeight(DisplayMetrics metrics) {
        return view != null && view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
    }

    // Settings

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
        redraw();
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    /**
     * The flag is only stored and no location permission is checked, whereas the SDK throws
     * SecurityException when neither ACCESS_FINE_LOCATION nor ACCESS_COARSE_LOCATION is granted.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
        redraw();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    // Listeners

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /** Kept for the SDK's signature (maps-utils sets it); no user action here long-presses a window. */
    public void setOnInfoWindowLongClickListener(OnInfoWindowLongClickListener listener) {
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    /** Called once, from the main looper, as the map is drawn. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback == null) {
            return;
        }
        // Posted at once, whether or not a view is attached or anything has been drawn; the SDK
        // calls it only after the map has finished rendering, and never if it does not.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    // Info window

    /** The marker whose info window is open, or null. */
    public Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    /** The view the open info window shows (from the InfoWindowAdapter or the default), or null. */
    public View getInfoWindowView() {
        return infoWindowView;
    }

    private void showInfoWindow(Marker marker) {
        if (!markers.contains(marker) || !marker.isVisible()) {
            return;
        }
        View window = null;
        Context context = view != null ? view.getContext() : null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                View contents = infoWindowAdapter.getInfoContents(marker);
                if (contents != null && context != null) {
                    window = frame(context, contents);
                }
            }
        }
        if (window == null) {
            if (marker.getTitle() == null) {
                // As in the SDK: no adapter view and no title, no info window.
                return;
            }
            if (context != null) {
                window = defaultInfoWindow(context, marker);
            }
        }
        infoWindowMarker = marker;
        infoWindowView = window;
        redraw();
    }

    private void hideInfoWindow() {
        if (infoWindowMarker != null) {
            infoWindowMarker = null;
            infoWindowView = null;
            redraw();
        }
    }

    private static View frame(Context context, View contents) {
        LinearLayout frame = new LinearLayout(context);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setStroke(1, Color.LTGRAY);
        background.setCornerRadius(4 * context.getResources().getDisplayMetrics().density);
        frame.setBackground(background);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        frame.setPadding(pad, pad, pad, pad);
        frame.addView(contents);
        return frame;
    }

    private static View defaultInfoWindow(Context context, Marker marker) {
        LinearLayout contents = new LinearLayout(context);
        contents.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText(marker.getTitle());
        title.setTextColor(Color.BLACK);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        contents.addView(title);
        if (marker.getSnippet() != null) {
            TextView snippet = new TextView(context);
            snippet.setText(marker.getSnippet());
            snippet.setTextColor(Color.DKGRAY);
            contents.addView(snippet);
        }
        return frame(context, contents);
    }

    // What a user does

    /**
     * A tap on the marker. The OnMarkerClickListener is called; unless it returns true, the
     * marker's info window opens and the camera moves to the marker, as in the SDK.
     *
     * @return whether the listener consumed the click
     */
    public boolean performMarkerClick(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
            return true;
        }
        marker.showInfoWindow();
        setCamera(new CameraPosition(marker.getPosition(), camera.zoom, camera.tilt, camera.bearing),
                OnCameraMoveStartedListener.REASON_GESTURE);
        return false;
    }

    /** A tap on the map where there is no marker: closes the info window, calls OnMapClickListener. */
    public void performMapClick(LatLng point) {
        hideInfoWindow();
        if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }

    /** A tap on the marker's open info window. */
    public void performInfoWindowClick(Marker marker) {
        if (infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    // For MapCanvas

    List<Marker> markers() {
        return markers;
    }

    List<Polyline> polylines() {
        return polylines;
    }

    List<Polygon> polygons() {
        return polygons;
    }

    List<Circle> circles() {
        return circles;
    }
}
