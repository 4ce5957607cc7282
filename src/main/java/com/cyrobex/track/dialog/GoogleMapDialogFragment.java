/*
 * Shows one trip in a full-screen dialog with its summary figures, its route on a Google map, and
 * a slider that replays the vehicle's movement point by point. onStart requests the trip's
 * positions. onResponse then draws the route and the start and end markers, fits the camera and
 * arms the slider. Playback is a loop through shared state: play, or the end of a step animation,
 * raises newindex and calls setProgress. onProgressChanged then either jumps the vehicle marker or
 * calls animateMarker, whose end listener advances again while pause is true. The start and end
 * info windows can lead to creating a place.
 */
package com.cyrobex.track.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.Constants;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.fragment.asset.AssetLiveFragment;
import com.cyrobex.track.fragment.asset.AssetTripFragment;
import com.cyrobex.track.fragment.asset.TripFragment;
import com.cyrobex.track.model.Loc;
import com.cyrobex.track.model.Place;
import com.cyrobex.track.model.PlaceGeoResponse;
import com.cyrobex.track.model.Trip;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.LocationResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.TrackOlapActivity;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also serves as the API callback for the positions request, the slider listener and the map's
 * info window adapter, so all three feed the same instance fields.
 */
public class GoogleMapDialogFragment extends DialogFragment implements APICallBack, SeekBar.OnSeekBarChangeListener, GoogleMap.InfoWindowAdapter {

    private TrackOlapActivity activity;
    /**
     * Shared dialog: newInstance reuses it while it is set, and onDismiss sets it back to null.
     */
    private static GoogleMapDialogFragment instance;
    private Dialog dialog;
    private SeekBar seekBar;
    private GoogleMap map;
    private View mapView;
    private TextView tv_speed;
    private ProgressBar progressBar;
    /**
     * Options for the vehicle marker. They stay null until the first slider change, which is how
     * onProgressChanged knows to create locationMarker.
     */
    private MarkerOptions markerOptions = null;
    private Marker locationMarker = null;
    /**
     * Point the vehicle marker last stood on; animateMarker computes the heading from here to the
     * next target.
     */
    private Location prevLoc;
    /**
     * Route points and the position records they came from. onResponse fills them together, so
     * index i in each refers to the same fix; both are null until the first successful response.
     */
    private List<LatLng> points = null;
    private List<Loc> locs = null;
    private ImageView iv_satellite;
    private TrackApplication application;
    private Trip trip;
    private ImageView play_btn;
    private ImageView pause_btn;
    /**
     * Length in milliseconds of each marker step animation.
     */
    private static int DURATION = 1000;
    /**
     * Records whether a start or end marker's info window offers adding a place; prepareInfoView
     * fills it and the info window click listener reads it.
     */
    private Map<Marker, Boolean> markers = new HashMap<Marker, Boolean>();
    private TripFragment tripFragment;
    private AssetTripFragment assetTripFragment;

    /**
     * True while playback runs: play sets it, pause clears it, and the animation end listener
     * advances the index only when it is set.
     */
    private boolean pause = false;
    /**
     * Index into points and locs of the current playback target.
     */
    private int newindex;

    private View iv_satelite_loc_container;

    /**
     * Returns the vehicle icon for the given type as a solid silhouette in newColor. The decoded
     * resource is copied to a mutable ARGB_8888 bitmap and drawn onto itself with a SRC_IN colour
     * filter. That filter keeps each pixel's alpha but replaces its colour, so the icon keeps its
     * shape while every visible pixel takes the vehicle colour.
     */
    private Bitmap changeBitmapColor(int newColor, String type) {
        int resName = Utils.getVehicleImgType(type);
        Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), resName);
        Bitmap mutableBitmap = mBitmap.copy(Bitmap.Config.ARGB_8888, true);

        Paint paint = new Paint();
        ColorFilter filter = new PorterDuffColorFilter(newColor, PorterDuff.Mode.SRC_IN);
        paint.setColorFilter(filter);
        Canvas canvas = new Canvas(mutableBitmap);
        canvas.drawBitmap(mutableBitmap, 0, 0, paint);
        return mutableBitmap;
    }

    /**
     * Heading in degrees, clockwise from north, from begin to end, using flat latitude and
     * longitude differences. Each quadrant adds an offset to the arctangent: (0,0) to (1,1) gives
     * atan(1) = 45, and (1,0) to (0,1) gives 90 - 45 + 90 = 135. Due east with no latitude change
     * gives atan(infinity) = 90, so 90 - 90 + 90 = 90. For two equal points dLon/dLat is 0/0, so
     * the result is NaN, which animateMarker checks before rotating.
     */
    private float getBearing(LatLng begin, LatLng end) {
        double dLat = Math.abs(begin.latitude - end.latitude);
        double dLon = Math.abs(begin.longitude - end.longitude);
        // For non-NaN coordinates the four branches cover every combination of the two
        // comparisons, so -1 is not returned.
        double degree = -1;
        if (begin.latitude < end.latitude && begin.longitude < end.longitude) {
            degree = (Math.toDegrees(Math.atan(dLon / dLat)));
        } else if (begin.latitude >= end.latitude && begin.longitude < end.longitude) {
            degree = ((90 - Math.toDegrees(Math.atan(dLon / dLat))) + 90);
        } else if (begin.latitude >= end.latitude && begin.longitude >= end.longitude) {
            degree = (Math.toDegrees(Math.atan(dLon / dLat)) + 180);
        } else if (begin.latitude < end.latitude && begin.longitude >= end.longitude) {
            degree = ((90 - Math.toDegrees(Math.atan(dLon / dLat))) + 270);
        }
        return (float) degree;
    }

    /**
     * Returns the held dialog if one exists and ignores the new arguments. Otherwise it creates
     * one, keeps both list fragments so they can be refreshed on dismiss, and stores the trip as
     * JSON in the arguments for onCreateDialog to rebuild.
     */
    public static GoogleMapDialogFragment newInstance(Trip trip, TripFragment tripFragment, AssetTripFragment assetTripFragment) {
        if (instance == null) {
            instance = new GoogleMapDialogFragment();
            instance.tripFragment = tripFragment;
            instance.assetTripFragment = assetTripFragment;
            Bundle args = new Bundle();
            Gson gson = new Gson();
            String json = gson.toJson(trip);
            args.putString("trip", json);
            instance.setArguments(args);
            return instance;
        }
        return instance;
    }

    /**
     * Builds info contents only for markers titled with the localized start or end string; any
     * other marker gets null, which leaves the map's default contents. The start marker shows the
     * trip's first place and start time, and the end marker its last place and end time. With the
     * places feature on and no place title, the add-place hint is shown and the marker is recorded
     * as true in markers; every other case records false.
     */
    private View prepareInfoView(Marker marker) {
        View infoView = null;
        if (marker.getTitle() != null && (marker.getTitle().equalsIgnoreCase(Utils.getLocaleValue(getActivity(), getResources().getString(R.string.start))) || marker.getTitle().equalsIgnoreCase(Utils.getLocaleValue(getActivity(), getResources().getString(R.string.end))))) {
            infoView = LayoutInflater.from(getActivity()).inflate(R.layout.map_info_fixed_marker, null);
            TextView title = (TextView) infoView.findViewById(R.id.title);
            TextView address = (TextView) infoView.findViewById(R.id.address);
            TextView tv_trip_marker_time = (TextView) infoView.findViewById(R.id.tv_trip_marker_time);
            View tv_trip_marker_add_place = infoView.findViewById(R.id.tv_trip_marker_add_place);
            ImageView iv_trip_marker_place = (ImageView) infoView.findViewById(R.id.iv_trip_marker_place);
            title.setText(marker.getTitle());
            iv_trip_marker_place.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            PlaceGeoResponse po;
            if (marker.getTitle().equalsIgnoreCase(Utils.getLocaleValue(getActivity(), getResources().getString(R.string.start)))) {
                po = trip.getFirst();
                tv_trip_marker_time.setText(trip.getStartDateTime());
            } else {
                po = trip.getLast();
                tv_trip_marker_time.setText(trip.getEndDateTime());
            }
            if (application.getCurrentUser().getAccount().getFeatures().isPlaces()) {
                if (Utils.isNotEmpty(po.getPlaceTitle())) {
                    iv_trip_marker_place.setImageResource(R.drawable.places);
                    address.setText(po.getPlaceTitle());
                    tv_trip_marker_add_place.setVisibility(View.GONE);
                    markers.put(marker, false);
                } else {
                    iv_trip_marker_place.setImageResource(R.drawable.address_marker);
                    address.setText(po.getAddress());
                    tv_trip_marker_add_place.setVisibility(View.VISIBLE);
                    markers.put(marker, true);
                }
            } else {
                iv_trip_marker_place.setImageResource(R.drawable.address_marker);
                address.setText(po.getAddress());
                tv_trip_marker_add_place.setVisibility(View.GONE);
                markers.put(marker, false);
            }
        }
        return infoView;
    }

    public static LatLng toLatLng(Location location) {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * Animator for the current step. onProgressChanged strips its listeners before each new step,
     * so a stale animation can neither move the marker nor chain another step.
     */
    ValueAnimator markerAnimator = null;

    /**
     * Moves locationMarker from where it stands to points[newindex] over DURATION ms and shows
     * that fix's speed and date; it does nothing until onProgressChanged has created the marker.
     * If points remain, the end listener records the target as prevLoc and, while playing, raises
     * newindex and calls setProgress, which comes back here through onProgressChanged. At the last
     * point it stops playback, resets prevLoc to the first point and moves the slider to newindex
     * + 1.
     */
    public synchronized void animateMarker() {
        try {
            if (locationMarker != null) {
                // Starting from the marker's shown position rather than the previous point keeps a
                // step smooth after a jump or an interrupted animation.
                final LatLng startPosition = locationMarker.getPosition();
                final AssetLiveFragment.LatLngInterpolator latLngInterpolator = new AssetLiveFragment.LatLngInterpolator.LinearFixed();
                final Location currentLoc = new Location("google");
                currentLoc.setLatitude(points.get(newindex).latitude);
                currentLoc.setLongitude(points.get(newindex).longitude);
                tv_speed.setText(locs.get(newindex).getSpeed() + " " + locs.get(newindex).getDate());
                markerAnimator = new ValueAnimator();
                markerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        try {
                            // Animator callbacks can arrive after the fragment is detached; this
                            // check keeps them from touching the map then.
                            if (isAvailable()) {
                                if (locationMarker == null) {
                                    return;
                                }
                                float v = animation.getAnimatedFraction();
                                // Turns the marker to face from the previous point toward the
                                // target; a NaN result from identical points keeps the old
                                // rotation.
                                float rotation = getBearing(toLatLng(prevLoc), toLatLng(currentLoc));
                                LatLng newPosition = latLngInterpolator.interpolate(v, startPosition, toLatLng(currentLoc));
                                if (!Float.isNaN(rotation)) {
                                    locationMarker.setRotation(rotation);
                                }
                                locationMarker.setPosition(newPosition);
                            }
                        } catch (Exception e) {

                        }
                    }
                });

                markerAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (isAvailable()) {
                            if (newindex < points.size() - 1) {
                                prevLoc = currentLoc;
                                if (pause) {

                                    newindex++;
                                    seekBar.setProgress(newindex);
                                }
                            } else {
                                pause = false;
                                play_btn.setVisibility(View.VISIBLE);
                                pause_btn.setVisibility(View.GONE);
                                locationMarker.hideInfoWindow();
                                prevLoc = new Location("google");
                                prevLoc.setLatitude(points.get(0).latitude);
                                prevLoc.setLongitude(points.get(0).longitude);
                                // The slider max equals the point count, so this puts the thumb at
                                // the end. With 50 points it sets progress 50, one past the last
                                // index 49, which onProgressChanged ignores.
                                seekBar.setProgress(newindex + 1);
                            }
                        }
                    }
                });

                markerAnimator.setFloatValues(0, 1);
                markerAnimator.setDuration(DURATION);
                markerAnimator.start();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Used by the animator callbacks to check that the fragment is still attached.
     */
    @Override
    public boolean isAvailable() {
        return isAdded();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Gson gson = new Gson();
        trip = gson.fromJson(getArguments().getString("trip"), Trip.class);
        activity = (TrackOlapActivity) getActivity();
        application = (TrackApplication) getActivity().getApplication();
        dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // Removing the top bar
        dialog.getWindow().requestFeature(
                Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_google_map, container, false);
        RelativeLayout title_bar_container = (RelativeLayout) view.findViewById(R.id.sub_container);
        progressBar = view.findViewById(R.id.devices_progressbar);
        iv_satelite_loc_container = view.findViewById(R.id.iv_satelite_loc_container);
        iv_satellite = (ImageView) view.findViewById(R.id.iv_satellite);

        play_btn = view.findViewById(R.id.play);
        pause_btn = view.findViewById(R.id.pause);
        pause_btn.setVisibility(View.GONE);
        seekBar = view.findViewById(R.id.seek_bar);
        seekBar.setVisibility(View.INVISIBLE);
        final TextView trip_distance = view.findViewById(R.id.trip_distance);
        final TextView trip_speed = view.findViewById(R.id.trip_speed);
        final TextView trip_idle = view.findViewById(R.id.trip_idle);
        final TextView trip_time = view.findViewById(R.id.trip_time);
        final TextView trip_max_speed = view.findViewById(R.id.max_speed);
        mapView = view.findViewById(R.id.map);
        mapView.setVisibility(View.INVISIBLE);
        play_btn.setVisibility(View.GONE);
        tv_speed = view.findViewById(R.id.tv_speed);
        tv_speed.setTextColor(Color.WHITE);
        trip_distance.setText(trip.getDistance());
        trip_speed.setText(trip.getAvgSpeed());
        trip_idle.setText(trip.getIdle());
        trip_time.setText(trip.getTime());
        trip_max_speed.setText(trip.getMxSpeed());
        // Starts playback: at the last index it restarts from 0, otherwise it steps ahead one.
        // Because newindex is set before setProgress, onProgressChanged sees the old and new index
        // as equal and animates. For example, at index 4 a click sets 5 and the marker animates to
        // points[5].
        play_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play_btn.setVisibility(View.GONE);
                pause_btn.setVisibility(View.VISIBLE);
                pause = true;

                if (points != null && newindex == points.size() - 1) {
                    newindex = 0;
                    seekBar.setProgress(newindex);
                } else {
                    ++newindex;
                    seekBar.setProgress(newindex);
                }
            }
        });

        // Clearing pause lets the running step finish but stops its end listener from advancing.
        pause_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pause = false;
                pause_btn.setVisibility(View.GONE);
                play_btn.setVisibility(View.VISIBLE);
            }
        });

        if (application.getConfig() != null) {
            Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), title_bar_container);
            ((ImageView) view.findViewById(R.id.btnHome)).setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            TextView title = (FontTextView) view.findViewById(R.id.title);
            title.setText(Utils.getLocaleValue(getActivity(), getResources().getString(R.string.trip_detail)));
            Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), title);

        }
        view.findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // The map arrives asynchronously, and onResponse draws on map, so drawing relies on this
        // callback having run first.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                markers.clear();
                map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        // A marker with no recorded entry is treated like one that offers adding a
                        // place.
                        Boolean b = markers.get(marker);
                        if (b == null || b == true) {

                            // A permission visibility of zero gates the place dialog. The place is
                            // prefilled with the trip's first or last address according to the
                            // marker title, and stays null for any other title.
                            if (Utils.getPermissionVisibility(getActivity(), getResources().getString(R.string.place_add)) == 0) {
                                Place place = null;
                                if (marker.getTitle().equalsIgnoreCase(Utils.getLocaleValue(getActivity(), getResources().getString(R.string.end)))) {
                                    place = new Place(trip.getLast().getAddress());
                                } else if (marker.getTitle().equalsIgnoreCase(Utils.getLocaleValue(getActivity(), getResources().getString(R.string.start)))) {
                                    place = new Place(trip.getFirst().getAddress());
                                }
                                if (activity instanceof BaseActivity) {
                                    ((BaseActivity) activity).showPlaceCreateDialog(marker.getPosition(), place, 2);
                                } else if (activity instanceof AssetDetailActivity) {
                                    ((AssetDetailActivity) activity).showPlaceCreateDialog(marker.getPosition(), place, 2);
                                }
                            }
                        }
                    }
                });
                // A top padding of 110 pixels moves the map's controls and camera centre down from
                // the top edge.
                map.setPadding(0, 110, 0, 0);
            }
        });
        // Switches between satellite and normal map type and swaps the button tint and background
        // to match; clicks are ignored until the map is ready.
        iv_satelite_loc_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (map == null) {
                    return;
                }
                if (map.getMapType() != GoogleMap.MAP_TYPE_SATELLITE) {
                    map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    iv_satellite.setColorFilter(Color.WHITE);
                    iv_satelite_loc_container.setBackgroundResource(R.drawable.bg_locator_selected);
                } else {
                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    iv_satellite.setColorFilter(Color.BLACK);
                    iv_satelite_loc_container.setBackgroundResource(R.drawable.bg_locator);
                }
            }
        });
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            Fragment fragment = getFragmentManager().findFragmentById(R.id.map);
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

            ft.remove(fragment);
            ft.commit();
        } catch (Exception e) {

        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        instance = null;
        if (Constants.REFRESH_DATA) {
            Constants.REFRESH_DATA = false;
            if (assetTripFragment != null) {
                assetTripFragment.refreshFragment();
            }
            if (tripFragment != null) {
                tripFragment.refreshFragment();
            }
        }
    }

    @Override
    public Object getEntity(int type) {
        return null;
    }

    @Override
    public void onLogOut(int mode) {
        dismiss();
        activity.logout();
    }

    @Override
    public void onNetworkErrorClose() {
        dismiss();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        String message = progress + "";
        if (progress < points.size()) {
            // The vehicle marker is created on the first change, at the first point, flat and
            // anchored at its centre so rotation turns it about its middle.
            if (markerOptions == null) {
                markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(changeBitmapColor(Color.parseColor(trip.getVehicle().getColor()), trip.getVehicle().getType())));
                markerOptions.position(points.get(0));
                markerOptions.anchor((float) 0.5, (float) 0.5);
                markerOptions.flat(true);
                locationMarker = map.addMarker(markerOptions);
            }
            int oldindex = newindex;
            newindex = progress;
            // Detaches the running step's listeners so its end cannot advance the index after this
            // change.
            if (markerAnimator != null) {
                markerAnimator.removeAllUpdateListeners();
                markerAnimator.removeAllListeners();
                markerAnimator = null;
            }
            if (newindex > oldindex && newindex - oldindex > 1) {
                // Each pass places the marker at the target point, so the marker ends at
                // points[newindex] with prevLoc there.
                while (oldindex < newindex) {
                    Location location = new Location("google");
                    location.setLatitude(points.get(newindex).latitude);
                    location.setLongitude(points.get(newindex).longitude);
                    locationMarker.setPosition(toLatLng(location));
                    prevLoc = location;
                    oldindex++;
                }
                // While playing, continue from the next point; at the last point animate instead,
                // which ends playback.
                if (pause) {
                    if (newindex < points.size() - 1) {
                        newindex++;
                        seekBar.setProgress(newindex);
                    } else {
                        animateMarker();
                    }
                }
            } else if (oldindex > newindex && oldindex - newindex > 1) {
                int index = newindex;
                while (index < oldindex) {
                    Location location = new Location("google");
                    location.setLatitude(points.get(newindex).latitude);
                    location.setLongitude(points.get(newindex).longitude);
                    locationMarker.setPosition(toLatLng(location));
                    prevLoc = location;
                    index++;
                }
                // While playing, resume one point after the target.
                if (pause) {
                    newindex++;
                    seekBar.setProgress(newindex);
                }
            } else {
                animateMarker();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onResponse(GenericResponse response, APIError e, int type) {
        if (type != 0 || !isAdded() || getActivity() == null) {
            return;
        }
        progressBar.setVisibility(View.INVISIBLE);
        if (Utils.handleResponse(this, e, response, activity, 0)) {
            markers.clear();
            mapView.setVisibility(View.VISIBLE);
            LocationResponse positionResponse = (LocationResponse) response;
            if (positionResponse != null && positionResponse.getData() != null && positionResponse.getData().size() > 1) {
                locs = positionResponse.getData();
                PolylineOptions lineOptions = new PolylineOptions();
                points = new ArrayList<LatLng>();
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                LatLng second = null;
                LatLng first = null;
                // first keeps the first position and second ends as the last, giving the positions
                // for the start and end markers.
                for (Loc loc : positionResponse.getData()) {
                    LatLng position = new LatLng(loc.getLat(), loc.getLng());
                    second = position;
                    if (first == null) {
                        first = position;
                    }
                    points.add(position);
                    builder.include(position);
                }
                lineOptions.addAll(points);
                lineOptions.width(10);
                lineOptions.color(Color.BLUE);
                map.addPolyline(lineOptions);
                map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
                        .position(second).title(Utils.getLocaleValue(getActivity(), getResources().getString(R.string.end))).snippet(trip.getLast().getAddress()));
                map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))
                        .position(first).title(Utils.getLocaleValue(getActivity(), getResources().getString(R.string.start))).snippet(trip.getFirst().getAddress()));
                map.setInfoWindowAdapter(this);
                // Camera padding is 10% of the screen width; for example, 1080 pixels gives 108.
                int padding = (getResources().getDisplayMetrics().widthPixels * 10) / 100;
                final CameraUpdate center = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
                map.moveCamera(center);
                prevLoc = new Location("google");
                prevLoc.setLatitude(points.get(0).latitude);
                prevLoc.setLongitude(points.get(0).longitude);
                // The max is the point count, one more than the last index, which leaves room for
                // the end position set after playback.
                seekBar.setMax(positionResponse.getData().size());
                seekBar.setProgress(0);
                // The listener is attached after the reset to 0 so that the reset does not start a
                // step.
                seekBar.setOnSeekBarChangeListener(this);
                seekBar.setVisibility(View.VISIBLE);

                // Buttons follow the current playback state.
                if (!pause) {
                    play_btn.setVisibility(View.VISIBLE);
                    pause_btn.setVisibility(View.GONE);
                } else {
                    play_btn.setVisibility(View.GONE);
                    pause_btn.setVisibility(View.VISIBLE);
                }

            }
        }
    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (activity.loaded()) {
            Dialog d = getDialog();
            if (d != null)
                d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            if (points == null || points.isEmpty()) {
                process(0);
            }
        } else {
            dismiss();
        }
    }

    @Override
    public void process(int next) {
        if (next == 0) {
            TrackAPIManager.getInstance().positions(this, application.getConfig().getUrls().get("positions"), application.getCurrentUser(),
                    trip.getAssetId(), trip.getId(), 0, null, null, false, false, null, null, null);
        }
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return prepareInfoView(marker);
    }
}
