/*
 * Shows the host activity's asset as a single marker on a Google map. buildViews wires the toggle
 * buttons and obtains the map asynchronously. refreshFragment reads detailActivity.getAsset() and
 * updates the address, the button visibility, the marker, the trail and the extra markers. The
 * first fix drawn on the map adds the marker and zooms to it; each later change of position
 * animates the marker from wherever it currently is. Trail and extra-marker visibility are read
 * from and written to the host's showPolyline and extraMarkers fields. The map handles are dropped
 * in onDestroyView while livePoints is kept.
 */
package com.cyrobex.track.fragment.asset;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.listeners.OnBitMapData;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.ChaseDialogFragment;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.helper.BitMapAsyncTask;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.model.GeoData;
import com.cyrobex.track.model.Loc;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.ui.IconGenerator;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

/**
 * Live tab of AssetDetailActivity: the polled asset on the map. The host calls refresh() after
 * every poll; the marker then moves from its last position to the new one over one poll interval.
 * The day's trail (host's locs plus the positions polled since) and the asset's extra markers are
 * toggled by buttons whose state the host keeps (showPolyline, extraMarkers).
 */
public class AssetLiveFragment extends GenericFragment implements OnBitMapData {

    /**
     * The open chase dialog, or null. ChaseDialogFragment clears it when it closes.
     */
    public ChaseDialogFragment newFragment = null;

    /**
     * Cast in init, so this tab only works inside AssetDetailActivity; getAsset, locs and the
     * toggle flags all come from it.
     */
    private AssetDetailActivity detailActivity;
    private GoogleMap googleMap;
    /**
     * The single asset marker. It is null until added, and for employees until their photo
     * arrives.
     */
    private Marker locationMarker;
    /**
     * Non-null once the marker has been set up for the current view; refreshFragment uses it to
     * choose between adding and animating.
     */
    private MarkerOptions markerOption;
    private Polyline polyline;
    /**
     * Extra markers currently on the map; hideExtraMarkers removes them all.
     */
    private List<Marker> additionalMarkers = new ArrayList<>();
    /**
     * Picasso targets still loading. The list holds a strong reference, since Picasso keeps
     * targets only weakly, and membership marks a load as still wanted.
     */
    private List<Target> extraTargets = new ArrayList<>();
    /**
     * Distinct positions polled since this fragment was created. It is not cleared in
     * onDestroyView, so the trail survives the view being recreated.
     */
    private List<LatLng> livePoints = new ArrayList<>();
    /**
     * Last position drawn, null until the first fix; it is the start of the bearing and the repeat
     * check.
     */
    private LatLng assetLatLng;
    private TextView tv_device_address;
    private View iv_satelite_loc_container, iv_daily_playback, iv_additional_marker, rl_chase_view;
    private ImageView iv_satellite, iv_polyline, iv_marker, iv_current_loc;

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_asset_live, container, false);
        detailActivity = (AssetDetailActivity) getActivity();
    }

    @Override
    public void buildViews() {
        tv_device_address = (TextView) findViewById(R.id.tv_device_address);
        iv_satellite = (ImageView) findViewById(R.id.iv_satellite);
        iv_polyline = (ImageView) findViewById(R.id.iv_polyline);
        iv_marker = (ImageView) findViewById(R.id.iv_marker);
        iv_current_loc = (ImageView) findViewById(R.id.iv_current_loc);
        iv_satelite_loc_container = findViewByIdOnClick(R.id.iv_satelite_loc_container);
        iv_daily_playback = findViewByIdOnClick(R.id.iv_daily_playback);
        iv_additional_marker = findViewByIdOnClick(R.id.iv_additional_marker);
        rl_chase_view = findViewByIdOnClick(R.id.rl_chase_view);
        findViewByIdOnClick(R.id.iv_current_loc_container);
        // Both toggles start from the host's flags, so returning to the tab shows the state left
        // before.
        setToggle(iv_daily_playback, iv_polyline, detailActivity.showPolyline);
        setToggle(iv_additional_marker, iv_marker, detailActivity.extraMarkers);

        // A restored child fragment is reused; otherwise a new map goes into the container. The
        // stand-in and the SDK both hand out the map once its view exists.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_live);
        // No restored child fragment exists, so a new map fragment is created and placed in the
        // container.
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            getChildFragmentManager().beginTransaction().replace(R.id.map_live, mapFragment).commit();
        }
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                // The map is stored before refresh so that refreshFragment can draw what arrived
                // while the map was loading.
                googleMap = map;
                refresh();
            }
        });
    }

    /**
     * Draws the host's current asset. Before the map is ready only the views outside the map are
     * updated; onMapReady refreshes again.
     */
    @Override
    protected void refreshFragment() {
        Asset asset = detailActivity.getAsset();
        // Without geo data nothing is updated, not even the address or the buttons.
        if (asset == null || asset.getGeoData() == null) {
            return;
        }
        // An open chase dialog receives every polled asset.
        if (newFragment != null) {
            newFragment.updatedLiveData(asset);
        }
        GeoData geo = asset.getGeoData();
        // The place title wins; otherwise the address is used unless isRl() is true. Example:
        // empty place title with isRl() true gives null, which hides the address view.
        String address = Utils.isNotEmpty(geo.getPlaceTitle()) ? geo.getPlaceTitle() : (asset.isRl() ? null : geo.getAddress());
        tv_device_address.setVisibility(Utils.isNotEmpty(address) ? View.VISIBLE : View.GONE);
        tv_device_address.setText(address);
        // The chase button needs the dir feature; the extra-marker button needs at least one
        // marker.
        rl_chase_view.setVisibility(asset.getFeatures() != null && asset.getFeatures().isDir() ? View.VISIBLE : View.GONE);
        iv_additional_marker.setVisibility(asset.getMarkers() != null && !asset.getMarkers().isEmpty() ? View.VISIBLE : View.GONE);
        // The views above are updated even before the map is ready.
        if (googleMap == null) {
            return;
        }
        googleMap.setTrafficEnabled(detailActivity.customerShowTraffic());

        LatLng latLng = new LatLng(geo.getLat(), geo.getLng());
        // On the first fix markerOption is null, so the marker is added and the camera zooms to
        // 15. Later, the marker is animated only when the position changed; an identical poll
        // moves nothing.
        if (markerOption == null) {
            addDeviceMarker(asset, latLng);
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.0f));
        } else if (!latLng.equals(assetLatLng)) {
            animateMarker(asset, assetLatLng, latLng);
        }
        // Only changes of position are recorded. Polls at A, A, B add A, B to livePoints.
        if (!latLng.equals(assetLatLng)) {
            livePoints.add(latLng);
        }
        assetLatLng = latLng;

        // The trail and extra markers are rebuilt on every refresh; the extra markers are removed
        // and re-added even when unchanged.
        drawPolyline();
        hideExtraMarkers();
        if (detailActivity.extraMarkers) {
            showExtraMarkers(asset);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_satelite_loc_container:
                if (googleMap != null) {
                    // Any map type other than satellite switches to satellite; satellite switches
                    // back to normal.
                    boolean satellite = googleMap.getMapType() != GoogleMap.MAP_TYPE_SATELLITE;
                    googleMap.setMapType(satellite ? GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL);
                    setToggle(iv_satelite_loc_container, iv_satellite, satellite);
                }
                break;
            case R.id.iv_daily_playback:
                // Flips the host's flag. drawPolyline always removes the old line first, so
                // turning the trail off clears it.
                detailActivity.showPolyline = !detailActivity.showPolyline;
                setToggle(iv_daily_playback, iv_polyline, detailActivity.showPolyline);
                drawPolyline();
                break;
            case R.id.iv_additional_marker:
                detailActivity.extraMarkers = !detailActivity.extraMarkers;
                setToggle(iv_additional_marker, iv_marker, detailActivity.extraMarkers);
                // Hides first, so turning the markers on never stacks a second set.
                hideExtraMarkers();
                if (detailActivity.extraMarkers) {
                    showExtraMarkers(detailActivity.getAsset());
                }
                break;
            case R.id.iv_current_loc_container:
                // Does nothing until a position has been drawn.
                if (googleMap != null && assetLatLng != null) {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(assetLatLng, 15.0f));
                }
                break;
            case R.id.rl_chase_view:
                // The chase follows the asset from the user's own location, so it needs the
                // location permission first; the host hands the grant back to onPermissionReceived.
                if (ContextCompat.checkSelfPermission(detailActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    showChase();
                } else {
                    // Registers this fragment with the host so the permission result can be routed
                    // back to onPermissionReceived.
                    detailActivity.permissionReceived = this;
                    ActivityCompat.requestPermissions(detailActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION}, AssetDetailActivity.REQUEST_PERMISSION_LOCATION_SHOW_CURRENT);
                }
                break;
        }
    }

    @Override
    public void onPermissionReceived(int requestCode) {
        // The fragment may be gone by the time the permission result arrives.
        if (requestCode == AssetDetailActivity.REQUEST_PERMISSION_LOCATION_SHOW_CURRENT && isAvailable()) {
            showChase();
        }
    }

    private void showChase() {
        // While a chase dialog is open newFragment is set, so a second tap opens nothing.
        if (newFragment == null && detailActivity.getAsset() != null) {
            newFragment = ChaseDialogFragment.newInstance(detailActivity.getAsset(), this);
            newFragment.show(detailActivity.getSupportFragmentManager(), "chase");
        }
    }

    private void setToggle(View container, ImageView icon, boolean selected) {
        // Selected shows a white icon on the selected background; unselected shows black on the
        // plain one.
        icon.setColorFilter(selected ? Color.WHITE : Color.BLACK);
        container.setBackgroundResource(selected ? R.drawable.bg_locator_selected : R.drawable.bg_locator);
    }

    /**
     * Employees show their photo (fetched, then getImageBitMap adds the marker) or the user icon
     * with their name; other assets a marker of their type tinted with their colour.
     */
    private void addDeviceMarker(Asset asset, LatLng latLng) {
        // A centred anchor on a flat marker lets the rotation set in animateMarker turn the marker
        // about its middle, on the map plane.
        markerOption = new MarkerOptions().position(latLng).anchor(0.5f, 0.5f).flat(true).title(asset.getTitle());
        if ("EMPLOYEE".equalsIgnoreCase(asset.getAssetType())) {
            if (asset.getThumb() != null) {
                // The marker is only added when getImageBitMap receives the photo; until then
                // animateMarker returns early because locationMarker is null.
                new BitMapAsyncTask(this).execute(asset.getThumb());
            } else {
                // Without a thumbnail, the bundled user drawable goes through the same path
                // synchronously.
                getImageBitMap(BitmapFactory.decodeResource(getResources(), R.drawable.user));
            }
        } else {
            Bitmap icon = markerBitmap(asset);
            markerOption.icon(BitmapDescriptorFactory.fromBitmap(icon));
            iv_current_loc.setImageBitmap(icon);
            // Non-employee markers are added at once, and the current-location button shows the
            // same icon.
            locationMarker = googleMap.addMarker(markerOption);
        }
    }

    @Override
    public void getImageBitMap(Bitmap bitmap) {
        Asset asset = detailActivity.getAsset();
        // The view may have been destroyed, or the marker reset by onDestroyView, before the photo
        // arrives.
        if (!isAvailable() || googleMap == null || markerOption == null || asset == null || bitmap == null) {
            return;
        }
        View markerView = LayoutInflater.from(detailActivity).inflate(R.layout.custom_marker, null);
        FontTextView tv_veh_number = (FontTextView) markerView.findViewById(R.id.tv_veh_number);
        if (asset.getColor() != null) {
            tv_veh_number.setBackgroundColor(Color.parseColor(asset.getColor()));
            // White text on a dark asset colour, black text otherwise.
            tv_veh_number.setTextColor(getResources().getColor(Utils.isColorDark(Color.parseColor(asset.getColor())) ? R.color.white : R.color.black));
        }
        if (asset.getTitle() != null) {
            tv_veh_number.setText(asset.getTitle());
        }
        // Scaled to a square of emp_icon_size pixels before Utils crops it, so every photo yields
        // the same marker size.
        int size = getResources().getDimensionPixelSize(R.dimen.emp_icon_size);
        Bitmap photo = Utils.getCroppedBitmap(Bitmap.createScaledBitmap(bitmap, size, size, true));
        ((ImageView) markerView.findViewById(R.id.iv_marker)).setImageBitmap(photo);
        IconGenerator iconFactory = new IconGenerator(detailActivity);
        iconFactory.setContentView(markerView);
        iconFactory.setBackground(null);
        markerOption.icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon()));
        iv_current_loc.setImageBitmap(photo);
        // Replaces any earlier photo marker, so repeated photos never stack.
        if (locationMarker != null) {
            locationMarker.remove();
        }
        // The photo may arrive after the asset moved; the marker then starts where it is now.
        locationMarker = googleMap.addMarker(markerOption.position(assetLatLng != null ? assetLatLng : markerOption.getPosition()));
    }

    /**
     * The marker drawable of the asset's type, tinted with its colour when it has one.
     */
    private Bitmap markerBitmap(Asset asset) {
        // ASSET types use the personal-device drawable; all others use the drawable for their
        // vehicle type.
        int drawableID = "ASSET".equalsIgnoreCase(asset.getAssetType()) ? R.drawable.prsnl_dvc_marker : Utils.getVehicleImgType(asset.getType());
        // Decoded resources may be immutable, and a Canvas needs a mutable bitmap, hence the
        // ARGB_8888 copy.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawableID).copy(Bitmap.Config.ARGB_8888, true);
        if (asset.getColor() != null) {
            Paint paint = new Paint();
            // SRC_IN keeps the drawable's alpha and replaces its colour, so the shape is filled
            // with the asset colour.
            paint.setColorFilter(new PorterDuffColorFilter(Color.parseColor(asset.getColor()), PorterDuff.Mode.SRC_IN));
            new Canvas(bitmap).drawBitmap(bitmap, 0, 0, paint);
        }
        return bitmap;
    }

    /**
     * Moves the marker from where it is now (so a poll arriving mid-move continues from there)
     * to the new position over one poll interval, turned along the bearing of the move. Employee
     * markers stay upright.
     */
    private void animateMarker(final Asset asset, LatLng from, final LatLng to) {
        // An employee marker may not exist yet while its photo is loading.
        if (locationMarker == null) {
            return;
        }
        final LatLngInterpolator latLngInterpolator = new LatLngInterpolator.LinearFixed();
        // The position comes from the marker, but the bearing comes from from to to, so the
        // heading follows the polled positions.
        final LatLng startPosition = locationMarker.getPosition();
        final float bearing = getBearing(from, to);
        ValueAnimator markerAnimator = ValueAnimator.ofFloat(0, 1);
        markerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // onDestroyView can null the marker while the animation is still running.
                if (locationMarker == null) {
                    return;
                }
                if (!"EMPLOYEE".equalsIgnoreCase(asset.getAssetType())) {
                    locationMarker.setRotation(bearing);
                }
                locationMarker.setPosition(latLngInterpolator.interpolate(animation.getAnimatedFraction(), startPosition, to));
            }
        });
        markerAnimator.setDuration(TrackApplication.live);
        markerAnimator.start();
    }

    /**
     * Compass bearing in degrees, clockwise from north, treating degrees as plane coordinates.
     */
    private static float getBearing(LatLng start, LatLng end) {
        // Example: from (0,0) to (1,1) gives atan2(1,1) = 45 degrees; from (0,0) to (0,-1) gives
        // -90.
        double degrees = Math.toDegrees(Math.atan2(end.longitude - start.longitude, end.latitude - start.latitude));
        // Adding 360 and taking the remainder moves negatives into range: -90 becomes 270, while
        // 45 stays 45.
        return (float) ((degrees + 360) % 360);
    }

    /**
     * The day's points from the host followed by the positions polled since this tab opened.
     */
    private void drawPolyline() {
        // Runs before the checks, so a hidden trail or a missing map leaves no stale line behind.
        if (polyline != null) {
            polyline.remove();
            polyline = null;
        }
        if (googleMap == null || !detailActivity.showPolyline) {
            return;
        }
        List<LatLng> points = new ArrayList<>();
        // The host's points come first and the live points are appended, so the line runs in time
        // order.
        for (Loc loc : detailActivity.locs) {
            points.add(new LatLng(loc.getLat(), loc.getLng()));
        }
        points.addAll(livePoints);
        // A single point draws no line.
        if (points.size() > 1) {
            int color = getResources().getColor(R.color.colorPrimary);
            // The configured header background colour overrides colorPrimary when a config is
            // present.
            if (app != null && app.getConfig() != null) {
                color = Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg());
            }
            polyline = googleMap.addPolyline(new PolylineOptions().addAll(points).color(color).width(10));
        }
    }

    /**
     * Each marker is added once its icon loads; a marker without an icon, or whose icon fails,
     * gets the current-location icon.
     */
    private void showExtraMarkers(Asset asset) {
        if (googleMap == null || asset == null || asset.getMarkers() == null) {
            return;
        }
        for (final GeoData geo : asset.getMarkers()) {
            // Every marker starts with the current_loc icon, which stays when there is no icon URL
            // or the load fails.
            final MarkerOptions options = new MarkerOptions().position(new LatLng(geo.getLat(), geo.getLng())).title(geo.getPlaceTitle())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.current_loc));
            // Markers without an icon URL are added at once.
            if (geo.getIcon() == null) {
                additionalMarkers.add(googleMap.addMarker(options));
                continue;
            }
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // remove returns false once hideExtraMarkers has dropped this target, so a
                    // load that finishes late is ignored.
                    if (extraTargets.remove(this)) {
                        addExtraMarker(options.icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    if (extraTargets.remove(this)) {
                        addExtraMarker(options);
                    }
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            // Added before into(), since Picasso can deliver a cached bitmap synchronously and the
            // callback must find the target in the list.
            extraTargets.add(target);
            Picasso.with(detailActivity).load(geo.getIcon()).into(target);
        }
    }

    private void addExtraMarker(MarkerOptions options) {
        // The toggle may have been turned off while the icon loaded.
        if (googleMap != null && detailActivity.extraMarkers) {
            additionalMarkers.add(googleMap.addMarker(options));
        }
    }

    private void hideExtraMarkers() {
        // Cancels pending loads and forgets their targets before removing the markers that are
        // already shown.
        for (Target target : extraTargets) {
            Picasso.with(detailActivity).cancelRequest(target);
        }
        extraTargets.clear();
        for (Marker marker : additionalMarkers) {
            marker.remove();
        }
        additionalMarkers.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map goes with the view; the next view draws the marker afresh.
        googleMap = null;
        // With markerOption null, the next view adds the marker again and zooms to it. livePoints
        // is kept, so the trail continues.
        locationMarker = null;
        markerOption = null;
        assetLatLng = null;
        polyline = null;
        additionalMarkers.clear();
    }

    /**
     * Interpolates between two positions for marker animation; also used by AssetHistoryFragment
     * and GoogleMapDialogFragment.
     */
    public interface LatLngInterpolator {
        LatLng interpolate(float fraction, LatLng a, LatLng b);

        /**
         * Latitude linearly, longitude the short way across the 180th meridian: from 170 to -170
         * the marker crosses 180, not the whole map. LatLng wraps a result past 180 into range.
         */
        class LinearFixed implements LatLngInterpolator {
            @Override
            public LatLng interpolate(float fraction, LatLng a, LatLng b) {
                // Latitude is linear, e.g. 10 to 20 at fraction 0.25 gives 12.5.
                double lat = (b.latitude - a.latitude) * fraction + a.latitude;
                double lngDelta = b.longitude - a.longitude;
                if (Math.abs(lngDelta) > 180) {
                    // From 170 to -170 the delta is -340 and becomes +20; at fraction 0.5 the
                    // longitude is 180.
                    lngDelta -= Math.signum(lngDelta) * 360;
                }
                double lng = lngDelta * fraction + a.longitude;
                return new LatLng(lat, lng);
            }
        }
    }
}
