// Part of the Google Maps stand-in (not an SDK class): the view a SupportMapFragment shows; draws its GoogleMap's shapes and markers; see README
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Cap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A plain map: a background by map type, then circles, polygons, polylines, markers and the open
 * info window, placed by the camera. A tap hits the info window, a marker or the map; a drag
 * pans the camera when scroll gestures are enabled.
 */
final class MapCanvas extends View {

    private static final String TAG = "MapCanvas";

    private final GoogleMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final Map<Integer, Bitmap> resourceIcons = new HashMap<>();
    private final Map<Float, Bitmap> defaultPins = new HashMap<>();
    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    MapCanvas(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The map is only a flat colour chosen by map type, where the SDK draws map tiles, labels
        // and imagery.
        canvas.drawColor(background(map.getMapType()));
        // Drawing ignores the camera's tilt and bearing, which the SDK applies, so shapes and
        // markers always lie as on a flat, north-up map.
        Projection projection = map.getProjection();

        for (Circle circle : map.circles()) {
            Point c = projection.toScreenLocation(circle.getCenter());
            float r = (float) (circle.getRadius() * projection.pixelsPerMeter(circle.getCenter().latitude));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(circle.getFillColor());
            canvas.drawCircle(c.x, c.y, r, paint);
            stroke(circle.getStrokeColor(), circle.getStrokeWidth());
            canvas.drawCircle(c.x, c.y, r, paint);
        }

        // Only a polygon's outer outline is filled and stroked; holes, which an SDK polygon can
        // have, are not cut out.
        for (Polygon polygon : map.polygons()) {
            if (!buildPath(projection, polygon.getPoints())) {
                continue;
            }
            path.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(polygon.getFillColor());
            canvas.drawPath(path, paint);
            stroke(polygon.getStrokeColor(), polygon.getStrokeWidth());
            canvas.drawPath(path, paint);
        }

        for (Polyline polyline : map.polylines()) {
            if (!buildPath(projection, polyline.getPoints())) {
                continue;
            }
            stroke(polyline.getColor(), polyline.getWidth());
            // One cap, taken from the start cap, is set on the Paint, which puts it on both ends
            // of the path, while the SDK draws the end cap from getEndCap separately.
            paint.setStrokeCap(cap(polyline.getStartCap()));
            paint.setStrokeJoin(join(polyline.getJointType()));
            // Lines are drawn solid; the SDK also honours a polyline's stroke pattern of dashes,
            // dots and gaps.
            canvas.drawPath(path, paint);
            paint.setStrokeCap(Paint.Cap.BUTT);
            paint.setStrokeJoin(Paint.Join.MITER);
        }

        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : map.markers()) {
            if (!marker.isVisible()) {
                continue;
            }
            Bitmap icon = icon(marker.getIcon());
            Point p = projection.toScreenLocation(marker.getPosition());
            canvas.save();
            canvas.translate(p.x, p.y);
            canvas.rotate(marker.getRotation());
            canvas.drawBitmap(icon, -marker.getAnchorU() * icon.getWidth(),
                    -marker.getAnchorV() * icon.getHeight(), paint);
            canvas.restore();
        }

        View window = map.getInfoWindowView();
        Marker windowMarker = map.getInfoWindowMarker();
        if (window != null && windowMarker != null) {
            Rect box = infoWindowBox(projection, windowMarker, window);
            canvas.save();
            canvas.translate(box.left, box.top);
            window.draw(canvas);
            canvas.restore();
        }
    }

    private static int background(int mapType) {
        switch (mapType) {
            case GoogleMap.MAP_TYPE_NONE:
                return Color.WHITE;
            case GoogleMap.MAP_TYPE_SATELLITE:
            case GoogleMap.MAP_TYPE_HYBRID:
                return 0xff3b4a35;
            case GoogleMap.MAP_TYPE_TERRAIN:
                return 0xffdfe6cf;
            case GoogleMap.MAP_TYPE_NORMAL:
            default:
                return 0xffece9e2;
        }
    }

    private void stroke(int color, float width) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(width);
    }

    private boolean buildPath(Projection projection, List<LatLng> points) {
        path.reset();
        if (points.isEmpty()) {
            return false;
        }
        for (int i = 0; i < points.size(); i++) {
            Point p = projection.toScreenLocation(points.get(i));
            if (i == 0) {
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        return true;
    }

    private static Paint.Cap cap(Cap cap) {
        if (cap == null || cap.getType() == 0) {
            return Paint.Cap.BUTT;
        }
        return cap.getType() == 1 ? Paint.Cap.SQUARE : Paint.Cap.ROUND;
    }

    private static Paint.Join join(int jointType) {
        switch (jointType) {
            case JointType.ROUND:
                return Paint.Join.ROUND;
            case JointType.BEVEL:
                return Paint.Join.BEVEL;
            default:
                return Paint.Join.MITER;
        }
    }

    // Icons

    private Bitmap icon(BitmapDescriptor descriptor) {
        if (descriptor == null) {
            return defaultPin(0f);
        }
        if (descriptor.getBitmap() != null && !descriptor.getBitmap().isRecycled()) {
            return descriptor.getBitmap();
        }
        if (descriptor.getResourceId() != 0) {
            Bitmap bitmap = resourceIcons.get(descriptor.getResourceId());
            if (bitmap == null) {
                bitmap = decode(descriptor.getResourceId());
                resourceIcons.put(descriptor.getResourceId(), bitmap);
            }
            return bitmap;
        }
        return defaultPin(descriptor.getHue());
    }

    private Bitmap decode(int resourceId) {
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
            if (bitmap != null) {
                return bitmap;
            }
            Drawable drawable = getContext().getDrawable(resourceId);
            int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : dp(24);
            int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : dp(24);
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(new Canvas(bitmap));
            return bitmap;
        } catch (RuntimeException e) {
            Log.w(TAG, "marker icon resource 0x" + Integer.toHexString(resourceId)
                    + " cannot be drawn; a default pin stands in", e);
            return defaultPin(0f);
        }
    }

    /** The SDK's standard pin: a coloured drop with a dark dot, its tip at the bottom centre. */
    private Bitmap defaultPin(float hue) {
        Bitmap pin = defaultPins.get(hue);
        if (pin != null) {
            return pin;
        }
        int w = dp(27);
        int h = dp(43);
        pin = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(pin);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        float r = w / 2f - 1;
        Path drop = new Path();
        drop.addArc(new RectF(1, 1, w - 1, 2 * r + 1), 150, 240);
        drop.lineTo(w / 2f, h - 1);
        drop.close();
        p.setColor(Color.HSVToColor(new float[] {hue, 0.85f, 0.95f}));
        canvas.drawPath(drop, p);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(1);
        p.setColor(0x66000000);
        canvas.drawPath(drop, p);
        p.setStyle(Paint.Style.FILL);
        canvas.drawCircle(w / 2f, r + 1, r / 3f, p);
        defaultPins.put(hue, pin);
        return pin;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    // Geometry shared by drawing and taps

    private Rect markerBox(Projection projection, Marker marker) {
        Bitmap icon = icon(marker.getIcon());
        Point p = projection.toScreenLocation(marker.getPosition());
        int left = Math.round(p.x - marker.getAnchorU() * icon.getWidth());
        int top = Math.round(p.y - marker.getAnchorV() * icon.getHeight());
        return new Rect(left, top, left + icon.getWidth(), top + icon.getHeight());
    }

    /** The info window sits centred above the marker's icon. */
    private Rect infoWindowBox(Projection projection, Marker marker, View window) {
        int widthSpec = MeasureSpec.makeMeasureSpec(Math.max(getWidth(), dp(300)), MeasureSpec.AT_MOST);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        window.measure(widthSpec, heightSpec);
        window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
        Rect icon = markerBox(projection, marker);
        int left = icon.centerX() - window.getMeasuredWidth() / 2;
        int top = icon.top - window.getMeasuredHeight();
        return new Rect(left, top, left + window.getMeasuredWidth(), icon.top);
    }

    // Touch

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a one-finger drag and a tap are handled: pinch zoom, rotation, tilt, double-tap
        // zoom, long presses and marker drags, all of which the SDK supports, do nothing here
        // whatever UiSettings says.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging && map.getUiSettings().isScrollGesturesEnabled()) {
                    pan(event.getX() - lastX, event.getY() - lastY);
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    tap((int) event.getX(), (int) event.getY());
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void pan(float dx, float dy) {
        Projection projection = map.getProjection();
        Point target = projection.toScreenLocation(map.getCameraPosition().target);
        LatLng moved = projection.fromScreenLocation(new Point(Math.round(target.x - dx),
                Math.round(target.y - dy)));
        CameraPosition camera = map.getCameraPosition();
        map.setCamera(new CameraPosition(moved, camera.zoom, camera.tilt, camera.bearing),
                GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE);
    }

    private void tap(int x, int y) {
        Projection projection = map.getProjection();
        Marker windowMarker = map.getInfoWindowMarker();
        View window = map.getInfoWindowView();
        if (windowMarker != null && window != null
                && infoWindowBox(projection, windowMarker, window).contains(x, y)) {
            map.performInfoWindowClick(windowMarker);
            return;
        }
        List<Marker> markers = map.getMarkers();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (marker.isVisible() && markerBox(projection, marker).contains(x, y)) {
                map.performMarkerClick(marker);
                return;
            }
        }
        map.performMapClick(projection.fromScreenLocation(new Point(x, y)));
    }
}
