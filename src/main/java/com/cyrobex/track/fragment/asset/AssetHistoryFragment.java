/*
 * Shows an asset's recorded positions for a chosen time range on a Google map and replays them as
 * a moving marker. A date filter sets the from/to millisecond bounds, refreshFragment calls
 * process(0) to request positions from TrackAPIManager, and onResponse draws start and end
 * markers, per-point icon markers, coloured polylines split by segment id and a bottom legend,
 * then arms the seek bar. Seek bar progress drives playback: onProgressChanged either jumps the
 * marker or calls animateMarker, whose end listener moves the seek bar on again while pause is
 * true, so the two calls form a loop. The loading and reloadPending flags keep only one positions
 * request in flight. Info windows are built from two maps keyed by marker: one for route icon
 * markers and one for the asset's extra markers, which a button shows and hides.
 */
package com.cyrobex.track.fragment.asset;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnBitMapData;
import com.cyrobex.track.api.listeners.OnDateFilter;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.AndroidUtils;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.BatteryGraphDialog;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.helper.BitMapAsyncTask;
import com.cyrobex.track.helper.DatePickerHelper;
import com.cyrobex.track.model.DrawPlayBack;
import com.cyrobex.track.model.GeoData;
import com.cyrobex.track.model.HistoryBottomBar;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.Loc;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.LocationResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.ui.IconGenerator;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as its own callback for several sources: API responses arrive through APICallBack, seek bar
 * moves through OnSeekBarChangeListener, marker info windows through InfoWindowAdapter, date
 * picker results through OnDateFilter and the employee thumbnail through OnBitMapData.
 */
public class AssetHistoryFragment extends GenericFragment implements APICallBack, SeekBar.OnSeekBarChangeListener, GoogleMap.InfoWindowAdapter, OnDateFilter,
        OnBitMapData {

    /**
     * Formats both ends of the range as day-month-year hour:minute; the fixed locale keeps the
     * label independent of the device locale.
     */
    private final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US);
    private FontTextView tv_date_filter;
    /**
     * Calendars for the selected range; getFromDate and getToDate hand them back to the date
     * picker so it opens on the current range.
     */
    private Calendar fromDate;
    private Calendar toDate;
    private LocationResponse tripResponse;
    private SeekBar seekBar;
    private GoogleMap googleMapInstance;
    private ImageView play_btn;
    private LatLngBounds bounds;
    private ImageView pause_btn;
    private View mapView;
    private FontTextView tv_no_data_found;
    /**
     * The running step of the marker animation; onProgressChanged strips its listeners and drops
     * it before any new step starts.
     */
    private ValueAnimator valueAnimator = null;
    /**
     * Null until the moving marker has been set up for the current response; resetMap sets it back
     * to null, so the next progress change builds a new marker.
     */
    private MarkerOptions markerOptions = null;
    /**
     * The index reached before the latest progress change; onProgressChanged compares it with
     * newindex to tell a one-step move from a jump.
     */
    private int lastIndex;
    /**
     * Length of one animation step, in milliseconds, as passed to ValueAnimator.setDuration. Being
     * static, it is shared by every instance.
     */
    public static int DURATION = 1000;
    private Marker locationMarker = null;
    /**
     * Holds only the most recently added route polyline from showPolyline; resetMap removes that
     * one.
     */
    private Polyline polyline;
    private LinearLayout ll_empty_message, ll_bottom_bar;
    private RelativeLayout rl_route_bottom_tab, iv_additional_marker;
    private FontTextView tv_route;
    private ImageView iv_selector, iv_marker;
    /**
     * Null when the last response carried no estimate-route value; otherwise it is the checkbox
     * state, sent back with every positions request.
     */
    private Boolean estimateRoute;
    /**
     * Index into points and locs of the point the marker is at or heading to.
     */
    private int newindex;
    /**
     * Starting point for the bearing of the current animation step.
     */
    private Location prevLoc;
    private ProgressBar progressBar;
    private TextView tv_speed;
    /**
     * Same length and order as locs: index i of each list describes the same recorded position.
     */
    private List<LatLng> points = null;
    private List<Loc> locs = null;
    /**
     * Route icon markers mapped to the position they stand for, read by prepareInfoView.
     */
    private Map<Marker, Loc> allMarkersMap = new HashMap<Marker, Loc>();
    /**
     * pause is true while playback runs and false when it is stopped; dataAvailable is false after
     * a response with fewer than two points, which makes the play button do nothing.
     */
    private boolean pause = false, dataAvailable = true;
    private View view_divider;
    /**
     * Range bounds in epoch milliseconds sent with the positions request.
     */
    private Long fromDateMilisec, toDateMilisec;
    public int filter_type;
    /**
     * True from the moment refreshFragment sends a request until onResponse runs.
     */
    private boolean loading;
    /**
     * Set when a new range is asked for while a request is still pending, so the pending response
     * is thrown away and a fresh request is sent.
     */
    private boolean reloadPending = false;


    private AssetDetailActivity detailActivity;

    /**
     * Marker icon bitmaps already loaded in this response, keyed by marker type, so points of a
     * known type reuse the bitmap instead of loading it again; cleared on each response.
     */
    private Map<Integer, Bitmap> urlIconsSave = new HashMap<Integer, Bitmap>();


    /**
     * speedLimit as it was at the last usable response, restored into the activity when a later
     * response is not handled.
     */
    private String speedLimitFirst = null;
    private View iv_current_loc_container, iv_satelite_loc_container;
    private ImageView iv_current_loc, iv_satellite;
    /**
     * Whether the asset's extra markers are shown on the map.
     */
    private boolean extraMarkersHistory;
    /**
     * Extra markers mapped to their key/value details for the info window.
     */
    private Map<Marker, List<KeyValue>> extraMarkerMap = new HashMap<Marker, List<KeyValue>>();
    /**
     * Extra markers on the map; the list object also serves as the Picasso tag so hideExtraMarkers
     * can cancel their pending icon loads.
     */
    private List<Marker> additionalMarkers = new ArrayList<Marker>();
    // Picasso holds a Target only weakly: each icon load keeps its target here, or a collection before
    // the icon is in drops its marker.
    private List<Target> iconTargets = new ArrayList<Target>();
    /**
     * Reference to this fragment for use inside anonymous listeners, where this names the
     * listener.
     */
    private AssetHistoryFragment instance;
    private BatteryGraphDialog batteryGraphDialog;

    public AssetHistoryFragment() {
        super();

    }

    /**
     * Default range runs from midnight today to now. For example, if it is 15:42 now, fromDate
     * becomes 00:00 and toDate 15:42 on the same day. It writes to tv_date_filter, so buildViews
     * must have found that view first.
     */
    private void resetDate() {
        fromDate = Calendar.getInstance();
        setStartTime(fromDate);
        toDate = Calendar.getInstance();
        fromDateMilisec = fromDate.getTimeInMillis();
        toDateMilisec = toDate.getTimeInMillis();

        tv_date_filter.setText(dateFormatter.format(fromDate.getTime()) + " - " + dateFormatter.format(toDate.getTime())+ Utils.getTypeText(detailActivity, filter_type));


    }

    /**
     * Sets hour, minute and second to zero; the millisecond field is left as it was.
     */
    private void setStartTime(Calendar sdate) {
        sdate.set(Calendar.HOUR_OF_DAY, 0);
        sdate.set(Calendar.MINUTE, 0);
        sdate.set(Calendar.SECOND, 0);

    }


    /**
     * Finds the views, applies theme colours, wires every button and starts loading the map.
     * Nothing is drawn here; the route appears only after a positions response.
     */
    @Override
    public void buildViews() {

        // Cleared here and set again by resetDate a few lines below.
        this.fromDateMilisec = null;
        this.toDateMilisec = null;
        rl_route_bottom_tab = (RelativeLayout) findViewById(R.id.rl_route_bottom_tab);
        tv_route = (FontTextView) findViewById(R.id.tv_route);
        iv_selector = (ImageView) findViewById(R.id.iv_selector);
        tv_date_filter = (FontTextView) this.rootView.findViewById(R.id.tv_date_filter);
        iv_current_loc_container = findViewById(R.id.iv_current_loc_container);
        iv_current_loc = (ImageView) findViewById(R.id.iv_current_loc);
        ll_bottom_bar = (LinearLayout) this.rootView
                .findViewById(R.id.ll_bottom_bar);
        iv_satellite = (ImageView) findViewById(R.id.iv_satellite);
        resetDate();
        ll_empty_message = (LinearLayout) this.rootView.findViewById(R.id.ll_empty_message);
        iv_satelite_loc_container = findViewByIdOnClick(R.id.iv_satelite_loc_container);
        RelativeLayout rl_battery_graph = (RelativeLayout) findViewById(R.id.rl_battery_graph);
        tv_no_data_found = (FontTextView) this.rootView.findViewById(R.id.tv_no_data_found);
        progressBar = (ProgressBar) this.rootView.findViewById(R.id.devices_progressbar);

        play_btn = (ImageView) this.rootView.findViewById(R.id.play);
        pause_btn = (ImageView) this.rootView.findViewById(R.id.pause);
        iv_additional_marker = (RelativeLayout) findViewById(R.id.iv_additional_marker);
        seekBar = (SeekBar) this.rootView.findViewById(R.id.seek_bar);
        tv_speed = (TextView) this.rootView.findViewById(R.id.tv_speed);
        iv_marker = (ImageView) this.rootView.findViewById(R.id.iv_marker);
        view_divider = (View) findViewById(R.id.view_divider);
        // Hidden until a response with a route arrives.
        seekBar.setVisibility(View.INVISIBLE);
        // When the config says the header uses a background colour, that colour tints the
        // controls; otherwise the slider colour does. Color.parseColor throws
        // IllegalArgumentException on a string it cannot parse.
        if (app != null && app.getConfig() != null) {
            if (app.getConfig().getUi().isBg()) {
                play_btn.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
                pause_btn.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
                seekBar.getProgressDrawable().setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()), PorterDuff.Mode.SRC_IN);
                tv_speed.setTextColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
                view_divider.setBackgroundColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
            } else {
                play_btn.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
                pause_btn.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
                seekBar.getProgressDrawable().setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()), PorterDuff.Mode.SRC_IN);
                tv_speed.setTextColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
                view_divider.setBackgroundColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
            }
        }
        pause_btn.setVisibility(View.GONE);
        mapView = this.rootView.findViewById(R.id.map);
        // The map stays hidden until onResponse has drawn a route on it.
        mapView.setVisibility(View.INVISIBLE);
        // pause is false on the first build, so the play button shows.
        if (!pause) {
            play_btn.setVisibility(View.VISIBLE);
            pause_btn.setVisibility(View.GONE);

        } else
        {
            play_btn.setVisibility(View.GONE);
            pause_btn.setVisibility(View.VISIBLE);
        }

        // Play sets pause and then moves the seek bar; the resulting onProgressChanged starts an
        // animation step, and each step's end listener advances again while pause stays true.
        play_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dataAvailable && points != null) {
                    play_btn.setVisibility(View.GONE);
                    pause_btn.setVisibility(View.VISIBLE);
                    if (locationMarker != null) {
                        locationMarker.setVisible(true);
                    }


                    pause = true;
                    // At the last point playback starts over. For example, with 50 points and
                    // newindex 49, progress goes back to 0; with newindex 12 it goes to 13.
                    if (newindex == points.size() - 1) {
                        newindex = 0;
                        seekBar.setProgress(newindex);
                    } else {
                        ++newindex;
                        seekBar.setProgress(newindex);
                    }
                }

            }
        });
        // Toggles the extra markers and sets the button's tint and background to match.
        iv_additional_marker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (extraMarkersHistory) {
                    extraMarkersHistory = false;
                    hideExtraMarkers();
                    iv_marker.setColorFilter(Color.BLACK);
                    iv_additional_marker.setBackgroundResource(R.drawable.bg_locator);

                } else {
                    extraMarkersHistory = true;
                    iv_marker.setColorFilter(Color.WHITE);
                    iv_additional_marker.setBackgroundResource(R.drawable.bg_locator_selected);
                    showExtraMarkers();
                }
            }
        });


        // Clearing pause does not stop the running step; it only keeps the step's end listener
        // from moving to the next point, so the marker halts there.
        pause_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pause = false;
                pause_btn.setVisibility(View.GONE);
                play_btn.setVisibility(View.VISIBLE);
            }
        });


        // Opens the date picker with the current filters; its choice comes back through one of the
        // applyDateFilter methods.
        tv_date_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerHelper(detailActivity, TrackApplication.background, instance, detailActivity.isSpeedFilterApplied, detailActivity.isStopageFilterApplied, detailActivity.speedLimit, detailActivity.stopageLimit, filter_type,detailActivity.getAsset().getFeatures().isFilterLimitor());
            }
        });
        findViewById(R.id.iv_reset_filter).setVisibility(View.GONE);

        // googleMapInstance stays null until onMapReady runs; onResponse draws nothing without it.
        SupportMapFragment fm = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        fm.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                googleMapInstance = map;
                googleMapInstance.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {

                        // Only the start and end markers, matched by their titles, lead to
                        // creating a place, and only when the place-add permission check returns
                        // 0.
                        if (marker.getTitle() != null && (marker.getTitle().equals("Trip Started") || marker.getTitle().equals("Trip Finished"))) {

                            if (Utils.getPermissionVisibility(detailActivity, getResources().getString(R.string.place_add)) == 0) {
                                detailActivity.showPlaceCreateDialog(marker.getPosition(), null, 2);
                            }

                        }
                    }

                });
                // Leaves 110 pixels at the top of the map clear for the controls laid over it.
                googleMapInstance.setPadding(0, 110, 0, 0);

                // The recenter button shows only while the moving marker is outside the visible
                // region.
                googleMapInstance.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        if (locationMarker != null)
                            if (googleMapInstance != null) {
                                LatLngBounds mapBoundary = googleMapInstance.getProjection().getVisibleRegion().latLngBounds;
                                if (mapBoundary.contains(locationMarker.getPosition())) {
                                    iv_current_loc_container.setVisibility(View.GONE);
                                } else {
                                    iv_current_loc_container.setVisibility(View.VISIBLE);

                                }
                            }

                    }
                });

            }
        });
        // Switches between satellite and normal map types and sets the button's tint and
        // background to match.
        iv_satelite_loc_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (googleMapInstance.getMapType() != GoogleMap.MAP_TYPE_SATELLITE) {
                    googleMapInstance.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    iv_satellite.setColorFilter(Color.WHITE);
                    iv_satelite_loc_container.setBackgroundResource(R.drawable.bg_locator_selected);

                } else {
                    googleMapInstance.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    iv_satellite.setColorFilter(Color.BLACK);
                    iv_satelite_loc_container.setBackgroundResource(R.drawable.bg_locator);

                }
            }
        });
        // The battery graph button is shown only for assets with battery charts enabled.
        if (detailActivity != null && detailActivity.getAsset() != null && detailActivity.getAsset().isBatteryChart()) {
            rl_battery_graph.setVisibility(View.VISIBLE);

            rl_battery_graph.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBatteryGraphDialog();
                }
            });
        } else {
            rl_battery_graph.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the layout and caches the host activity, which must be an AssetDetailActivity for
     * the cast to succeed.
     */
    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        rootView = inflater.inflate(R.layout.fragment_history, container, false);

        detailActivity = (AssetDetailActivity) getActivity();
    }


    /**
     * Runs one animation step: the marker moves from where it is now to points[newindex] over
     * DURATION milliseconds while the label shows that point's details.
     */
    public synchronized void animateMarker() {
        try {

            if (locationMarker != null) {
                final LatLng startPos = locationMarker.getPosition();
                // Interpolates a position between the start and target points for a given
                // animation fraction.
                final AssetLiveFragment.LatLngInterpolator latLngInterpolator = new AssetLiveFragment.LatLngInterpolator.LinearFixed();

                final Location nextLoc = new Location("google");
                nextLoc.setLatitude(points.get(newindex).latitude);
                nextLoc.setLongitude(points.get(newindex).longitude);
                // Builds the label from speed, date and extra text, leaving out any that are
                // empty. For example, speed "40", date "10:00" and extra "Idle" give "40 10:00
                // Idle".
                String location = "";
                if (Utils.isNotEmpty(locs.get(newindex).getSpeed())) {
                    location = locs.get(newindex).getSpeed() + " ";
                }
                if (Utils.isNotEmpty(locs.get(newindex).getDate())) {
                    location += locs.get(newindex).getDate() + " ";
                }
                if (Utils.isNotEmpty(locs.get(newindex).getAppend())) {
                    location = location + locs.get(newindex).getAppend();
                }
                tv_speed.setText(location);

                valueAnimator = new ValueAnimator();
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        try {

                            // Stops updates once the fragment is detached, since the views and
                            // activity may be gone.
                            if (isAvailable()) {
                                if (locationMarker == null) {
                                    return;
                                }
                                float v = valueAnimator.getAnimatedFraction();
                                // Bearing runs from prevLoc to the target, not from the
                                // interpolated position, so the rotation stays the same for the
                                // whole step.
                                float bearing = getBearing(toLatLng(prevLoc), toLatLng(nextLoc));

                                LatLng newPos = latLngInterpolator.interpolate(v, startPos,
                                        toLatLng(nextLoc));

                                // Employee markers are never rotated. The bearing is NaN when both
                                // ends are the same point (0/0 in getBearing), and such values are
                                // skipped.
                                if (!detailActivity.getAsset().getAssetType().equals("EMPLOYEE") && !Float.isNaN(bearing)) {

                                    locationMarker.setRotation(bearing);
                                }
                                locationMarker.setPosition(newPos); // setting position

                            }
                        } catch (Exception e) {

                        }
                    }


                });
                // When a step ends this continues or stops playback; it is the other half of the
                // loop with onProgressChanged.
                valueAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (isAvailable()) {
                            // Before the last point the target becomes the new bearing origin, and
                            // while pause is true the seek bar moves one step on, which starts the
                            // next step.
                            if (newindex < points.size() - 1) {
                                prevLoc = nextLoc;
                                if (pause) {
                                    newindex = newindex + 1;
                                    seekBar.setProgress(newindex);
                                }
                            } else {

                                // At the last point playback stops and the bearing origin goes
                                // back to the first point. Progress is set to points.size(), which
                                // the seek bar allows because its max is the point count;
                                // onProgressChanged ignores that value.
                                pause = false;
                                play_btn.setVisibility(View.VISIBLE);
                                pause_btn.setVisibility(View.GONE);
                                locationMarker.hideInfoWindow();

                                prevLoc = new Location("google");
                                prevLoc.setLatitude(points.get(0).latitude);
                                prevLoc.setLongitude(points.get(0).longitude);
                                seekBar.setProgress(newindex + 1);
                            }
                        }
                    }
                });

                // Animates a fraction from 0 to 1, which the update listener passes to the
                // interpolator.
                valueAnimator.setFloatValues(0, 1);
                valueAnimator.setDuration(DURATION);
                valueAnimator.start();

            }

        } catch (Exception e) {

        }

    }

    /**
     * The API layer calls this to decide whether a response can still be delivered.
     */
    @Override
    public boolean isAvailable() {
        return isAdded();
    }

    @Override
    public void onLogOut(int requestCode) {
        detailActivity.logout();
    }

    /**
     * Dispatches every seek bar change, whether from the user or from code: it sets up the marker
     * once, updates the label and either jumps or animates to the new index. A progress equal to
     * points.size() marks the end and is ignored.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {

        if (progress < points.size()) {
            // The first progress after a response creates the moving marker at the first point. An
            // employee with a thumbnail gets its marker later, from getImageBitMap after
            // BitMapAsyncTask finishes; an employee without one gets a generated icon now; other
            // assets with a colour and type get a tinted vehicle or device icon.
            if (markerOptions == null) {
                markerOptions = new MarkerOptions();
                markerOptions.position(points.get(0));
                markerOptions.anchor(0.5f, 0.5f);
                markerOptions.flat(true);

                if (detailActivity.getAsset() != null && detailActivity.getAsset().getAssetType().equals("EMPLOYEE")) {
                    if (detailActivity.getAsset().getThumb() != null) {
                        new BitMapAsyncTask(instance).execute(detailActivity.getAsset().getThumb());

                    } else {
                        IconGenerator iconFactory = new IconGenerator(detailActivity);

                        LayoutInflater mInflater = LayoutInflater.from(detailActivity);

                        View layout = mInflater.inflate(R.layout.custom_marker, null);
                        ImageView iv_marker = (ImageView) layout.findViewById(R.id.iv_marker);
                        FontTextView tv_veh_number = (FontTextView) layout.findViewById(R.id.tv_veh_number);
                        if (detailActivity.getAsset().getColor() != null) {
                            tv_veh_number.setBackgroundColor(Color.parseColor(detailActivity.getAsset().getColor()));
                            if (Utils.isColorDark(Color.parseColor(detailActivity.getAsset().getColor()))) {
                                tv_veh_number.setTextColor(getResources().getColor(R.color.white));
                            } else {
                                tv_veh_number.setTextColor(getResources().getColor(R.color.black));
                            }
                        }
                        if (detailActivity.getAsset().getTitle() != null) {
                            tv_veh_number.setText(detailActivity.getAsset().getTitle());
                        }

                        // Uses the default user picture, scaled to a square of emp_icon_size
                        // pixels.
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.user);
                        bitmap = Bitmap.createScaledBitmap(bitmap, getResources().getDimensionPixelSize(R.dimen.emp_icon_size), getResources().getDimensionPixelSize(R.dimen.emp_icon_size), true);

                        iv_marker.setImageBitmap(bitmap);


                        iconFactory.setContentView(layout);
                        iconFactory.setBackground(null);


                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon()));
                        iv_current_loc.setImageBitmap(bitmap);
                        locationMarker = googleMapInstance.addMarker(markerOptions);
                        locationMarker.setVisible(true);
                    }
                } else if (detailActivity.getAsset().getColor() != null && detailActivity.getAsset().getType() != null) {
                    // The tinted icon is used both for the map marker and for the recenter button.
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(changeBitmapColor(Color.parseColor(detailActivity.getAsset().getColor()), detailActivity.getAsset().getType())));
                    iv_current_loc.setImageBitmap(changeBitmapColor(Color.parseColor(detailActivity.getAsset().getColor()), detailActivity.getAsset().getType()));
                    locationMarker = googleMapInstance.addMarker(markerOptions);
                    locationMarker.setVisible(true);

                }

            }

            // The label shows the point reached.
            tv_speed.setText(locs.get(progress).getSpeed() + " " + locs.get(progress).getDate());
            // The old index is saved before newindex changes, so the size of the move can be
            // measured.
            this.lastIndex = this.newindex;

            this.newindex = progress;

            // Removing its listeners stops the earlier animation from moving the marker or
            // advancing the seek bar once a new step has begun.
            if (valueAnimator != null) {
                valueAnimator.removeAllUpdateListeners();
                valueAnimator.removeAllListeners();
                valueAnimator = null;
            }
            // A forward jump of more than one point, for example a drag from 3 to 10: the loop
            // runs seven times, leaving the marker and prevLoc at point 10 and lastIndex at 10.
            // While pause is true it then advances to 11, a one-step move that animates, or
            // animates directly at the last point.
            if (newindex > lastIndex && newindex - lastIndex > 1) {
                while (lastIndex < newindex) {
                    Location nextLoc = new Location("google");
                    nextLoc.setLatitude(points.get(newindex).latitude);
                    nextLoc.setLongitude(points.get(newindex).longitude);
                    if (locationMarker != null)
                        locationMarker.setPosition(toLatLng(nextLoc));
                    prevLoc = nextLoc;
                    lastIndex++;
                }
                if (pause) {
                    if (newindex < points.size() - 1) {
                        newindex = newindex + 1;
                        seekBar.setProgress(newindex);
                    } else {
                        animateMarker();
                    }
                }
            } else if (lastIndex > newindex && lastIndex - newindex > 1) {
                int index = newindex;
                while (index < lastIndex) {
                    Location nextLoc = new Location("google");
                    nextLoc.setLatitude(points.get(newindex).latitude);
                    nextLoc.setLongitude(points.get(newindex).longitude);
                    if (locationMarker != null)
                        locationMarker.setPosition(toLatLng(nextLoc));
                    prevLoc = nextLoc;
                    index++;
                }
                if (pause) {
                    newindex = newindex + 1;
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

    /**
     * Handles the positions response (request id 0): it draws the route and arms playback when the
     * response is usable and shows the empty state when the range has fewer than two points.
     */
    @Override
    public void onResponse(GenericResponse genericResponse, APIError error, int requestId) {
        // Cleared first, so a refresh asked for during the handling below can send a request at
        // once.
        loading = false;
        // A newer range was asked for while this request was pending, so this response is dropped
        // and the current range is requested instead.
        if (requestId == 0 && reloadPending) {
            reloadPending = false;
            refreshFragment();
            return;
        }

        if (requestId == 0) {
            if (!isAdded() || getActivity() == null) {
                return;
            }
            // Utils.handleResponse decides whether the response can be used; drawing also needs
            // the map to be ready.
            boolean handled = Utils.handleResponse(this, error, genericResponse, detailActivity, 0);
            if (handled && googleMapInstance != null) {
                // Remembers the speed limit that produced this result so a later unusable response
                // can restore it.
                speedLimitFirst = detailActivity.speedLimit;
                // Removes everything from the previous result and puts playback back in its
                // starting state before drawing.
                googleMapInstance.clear();
                resetMap();
                allMarkersMap.clear();
                progressBar.setVisibility(View.GONE);

                progressBar.setVisibility(View.GONE);
                mapView.setVisibility(View.VISIBLE);
                play_btn.setVisibility(View.VISIBLE);
                tripResponse = (LocationResponse) genericResponse;

                ll_bottom_bar.removeAllViews();
                urlIconsSave.clear();
                /*
                Legend at bottom
                 */
                if (tripResponse != null) {
                    buildBottomBar(tripResponse.getBottomBar());
                    routeBottomTabView(tripResponse);

                    ll_empty_message.setVisibility(View.GONE);
                    // A route needs at least two points; with one point or none the empty message
                    // is shown instead.
                    if (tripResponse.getData() != null && tripResponse.getData().size() > 1) {
                        view_divider.setVisibility(View.VISIBLE);
                        pause = false;
                        dataAvailable = true;
                        locs = tripResponse.getData();
                        points = new ArrayList<LatLng>();
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        googleMapInstance.clear();
                        final List<DrawPlayBack> drawPlayBacks = new ArrayList<>();
                        LatLng startTrack = null;
                        LatLng endTrack = null;
                        for (final Loc loc : tripResponse.getData()) {
                            final LatLng point = new LatLng(loc.getLat(), loc.getLng());
                            // Each point keeps its own colour and segment id for showPolyline; a
                            // colour string that cannot be parsed makes Color.parseColor throw.
                            drawPlayBacks.add(new DrawPlayBack(point, Color.parseColor(loc.getColor()), loc.getSid()));

                            // The first point gets the start marker; its title is what the info
                            // window click handler matches.
                            if (startTrack == null) {
                                startTrack = point;

                                googleMapInstance.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.start_marker))
                                        .position(point)
                                        .title("Trip Started"));

                            }


                            points.add(point);
                            builder.include(point);
                            // Points with a marker icon get their own map marker. The bitmap is
                            // taken from urlIconsSave when its type is cached; otherwise Picasso
                            // loads it and the marker is added when the load finishes. The cache
                            // is filled only when a load completes, so several points of the same
                            // type in one pass each start a load.
                            if (loc.getMarker() != null && loc.getMarker().getIcon() != null) {
                                if (urlIconsSave != null && urlIconsSave.size() > 0 && urlIconsSave.get(loc.getMarker().getType()) != null) {
                                    Marker startMarker = googleMapInstance.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(urlIconsSave.get(loc.getMarker().getType()))).position(point));
                                    allMarkersMap.put(startMarker, loc);
                                } else {
                                    Picasso.with(detailActivity).load(loc.getMarker().getIcon()).into(keep(new Target() {
                                        @Override
                                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                                            Marker startMarker = googleMapInstance.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(bitmap)).position(point));
                                            allMarkersMap.put(startMarker, loc);
                                            urlIconsSave.put(loc.getMarker().getType(), bitmap);
                                        }

                                        @Override
                                        public void onBitmapFailed(Drawable errorDrawable) {

                                        }

                                        @Override
                                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                                        }
                                    }));
                                }

                            }

                            endTrack = point;
                        }
                        // endTrack is the last point and is never null here, since the list holds
                        // at least two points.
                        googleMapInstance.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.end_marker))
                                .position(endTrack)
                                .title("Trip Finished"));
                        googleMapInstance.setInfoWindowAdapter(this);

                        showPolyline(drawPlayBacks, googleMapInstance);

                        // Bounds are kept for showDevice. Padding is 10% of screen width; on a
                        // 1080-pixel-wide screen that is 108 pixels.
                        bounds = builder.build();
                        int width = getResources().getDisplayMetrics().widthPixels;
                        int padding = (int) (width * 0.10); // offset from edges of the map 10% of screen
                        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                        googleMapInstance.moveCamera(cu);

                        // The bearing of the first step is measured from the first point.
                        prevLoc = new Location("google");
                        prevLoc.setLatitude(points.get(0).latitude);
                        prevLoc.setLongitude(points.get(0).longitude);
                        // Max equals the point count, so progress can reach points.size(), which
                        // the code uses to mean the end.
                        seekBar.setMax(tripResponse.getData().size());
                        seekBar.setProgress(0);
                        seekBar.setOnSeekBarChangeListener(this);
                        seekBar.setVisibility(View.VISIBLE);
                        tv_speed.setVisibility(View.VISIBLE);
                        // On a first load newindex is 0, so it becomes 1 and the listener fires:
                        // the marker is placed at the first point and, where it was added
                        // synchronously, animates one step to the second. pause is false, so
                        // playback stops there.
                        if (newindex == points.size()) {
                            newindex = 0;
                            seekBar.setProgress(0);
                        } else {
                            ++newindex;
                            seekBar.setProgress(newindex);
                        }

                        // The extra-marker button appears only when the asset has markers;
                        // hideExtraMarkers resets the toggle for the new route.
                        if (detailActivity.getAsset().getMarkers() != null && !detailActivity.getAsset().getMarkers().isEmpty())
                            iv_additional_marker.setVisibility(View.VISIBLE);
                        else
                            iv_additional_marker.setVisibility(View.GONE);
                        hideExtraMarkers();

                    } else {
                        // Empty result: the route controls are hidden and the moving marker
                        // reference is dropped.
                        iv_additional_marker.setVisibility(View.GONE);
                        view_divider.setVisibility(View.GONE);
                        ll_empty_message.setVisibility(View.VISIBLE);
                        tv_no_data_found.setText(Utils.getLocaleValue(detailActivity,getResources().getString(R.string.no_data_found_date_range)));

                        play_btn.setVisibility(View.GONE);
                        pause_btn.setVisibility(View.GONE);
                        dataAvailable = false;
                        if (locationMarker != null) {
                            locationMarker = null;
                        }

                        // With the listener removed, seek bar changes no longer drive playback.
                        seekBar.setOnSeekBarChangeListener(null);
                        seekBar.setVisibility(View.GONE);
                        tv_speed.setVisibility(View.GONE);
                        hideExtraMarkers();

                    }
                }
            } else if (!handled) {
                progressBar.setVisibility(View.GONE);
                new DatePickerHelper(detailActivity, TrackApplication.background, instance, detailActivity.isSpeedFilterApplied, detailActivity.isStopageFilterApplied, detailActivity.speedLimit, detailActivity.stopageLimit, filter_type,detailActivity.getAsset().getFeatures().isFilterLimitor());

                detailActivity.speedLimit = speedLimitFirst;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Builds the legend: each inner list becomes one horizontal row and each item takes an equal
     * share of the row through weight 1. Tapping an item shows its hint in a popup.
     */
    private void buildBottomBar(List<List<HistoryBottomBar>> bottomBars) {


        ll_bottom_bar
                .removeAllViews();
        if (bottomBars != null && !bottomBars.isEmpty()) {

            ll_bottom_bar.setVisibility(View.VISIBLE);
            view_divider.setVisibility(View.VISIBLE);

            for (List<HistoryBottomBar> horizontalBar : bottomBars) {
                View view = LayoutInflater.from(
                        detailActivity).inflate(
                        R.layout.ll_reff_horizontal, null);

                LinearLayout ll_reff_horizontal = (LinearLayout) view
                        .findViewById(R.id.ll_reff_horizontal);

                for (final HistoryBottomBar bottomBar : horizontalBar) {

                    View itemView = LayoutInflater.from(
                            detailActivity).inflate(
                            R.layout.item_text_summary, null);
                    TextView tv_value = (TextView) itemView.findViewById(R.id.tv_value);
                    TextView tv_key = (TextView) itemView.findViewById(R.id.tv_key);
                    final ImageView iv_type = (ImageView) itemView.findViewById(R.id.iv_type);
                    // Loads the item icon with a placeholder shown until it arrives.
                    Picasso.with(detailActivity).load(bottomBar.getIcon()).placeholder(getResources().getDrawable(R.drawable.image_place_holder)).into(iv_type);

                    tv_key.setText(bottomBar.getTitle());
                    tv_value.setText(bottomBar.getValue());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AndroidUtils.popUpWindow(iv_type, bottomBar.getHint(), detailActivity, app, 1);
                        }
                    });
                    ll_reff_horizontal.addView(itemView, params);


                }

                ll_bottom_bar.addView(view);
            }
        } else {
            ll_bottom_bar.setVisibility(View.GONE);
            view_divider.setVisibility(View.GONE);
        }

    }

    /**
     * Reads the estimate-route flag and bottom tab from the response. The checkbox flips
     * estimateRoute and requests positions again with the new value.
     */
    private void routeBottomTabView(LocationResponse tripResponse) {
        if (tripResponse.getEstimateRoute() != null) {
            estimateRoute = tripResponse.getEstimateRoute();
            if (estimateRoute) {
                iv_selector.setImageDrawable(detailActivity.getResources().getDrawable(R.drawable.chkbox_selector));
            } else {
                iv_selector.setImageDrawable(detailActivity.getResources().getDrawable(R.drawable.checkbox_unselector));
            }

        } else {
            estimateRoute = null;
        }
        // The tab shows only when the response includes one; its text and background colours come
        // from the response.
        if (tripResponse.getBottomTab() != null) {
            rl_route_bottom_tab.setVisibility(View.VISIBLE);

            tv_route.setText(tripResponse.getBottomTab().getText());
            tv_route.setTextColor(Color.parseColor(tripResponse.getBottomTab().getTextColor()));
            rl_route_bottom_tab.setBackgroundColor(Color.parseColor(tripResponse.getBottomTab().getBgcolor()));
            iv_selector.setColorFilter(Color.parseColor(tripResponse.getBottomTab().getTextColor()));

            iv_selector.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Boolean.TRUE.equals(estimateRoute)) {
                        estimateRoute = false;
                        iv_selector.setImageDrawable(detailActivity.getResources().getDrawable(R.drawable.checkbox_unselector));
                    } else {
                        estimateRoute = true;
                        iv_selector.setImageDrawable(detailActivity.getResources().getDrawable(R.drawable.chkbox_selector));
                    }
                    process(0);
                }
            });
        } else {
            rl_route_bottom_tab.setVisibility(View.GONE);

        }
    }


    /**
     * Only x equal to 0 sends a request. The request carries the range, the speed and stoppage
     * filters held by the activity and estimateRoute; the result arrives at onResponse.
     */
    @Override
    public void process(int x) {
        if (x == 0) {
            progressBar.setVisibility(View.VISIBLE);
            TrackAPIManager.getInstance().positions(this, app.getConfig().getUrls().get("positions"), app.getCurrentUser(), detailActivity.getAsset().getId(), null, x, fromDateMilisec, toDateMilisec, detailActivity.isSpeedFilterApplied,
                    detailActivity.isStopageFilterApplied, detailActivity.speedLimit, detailActivity.stopageLimit, estimateRoute);
        }
    }


    /**
     * Returns a copy of the asset icon tinted with the given colour: vehicles use an image chosen
     * by type, other assets the personal device marker. The copy is mutable ARGB_8888 and is drawn
     * onto itself through a SRC_IN colour filter, so its pixels take the colour while the icon's
     * transparency stays.
     */
    private Bitmap changeBitmapColor(int color, String type) {

        Bitmap iconBitmap = null;
        if (detailActivity.getAsset().getAssetType().equalsIgnoreCase("vehicle")) {
            int resId = Utils.getVehicleImgType(type);

            iconBitmap = BitmapFactory.decodeResource(getResources(), resId);

        } else {

            iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.prsnl_dvc_marker);

        }


        Bitmap mutableBitmap = iconBitmap.copy(Bitmap.Config.ARGB_8888, true);


        Paint p = new Paint();
        PorterDuffColorFilter filter = new PorterDuffColorFilter(
                color, PorterDuff.Mode.SRC_IN);
        p.setColorFilter(filter);

        Canvas canvas = new Canvas(mutableBitmap);
        canvas.drawBitmap(mutableBitmap, 0, 0, p);


        return mutableBitmap;


    }

    /**
     * Returns a heading in degrees by quadrant. From (0,0): to (1,1) gives atan(1) = 45; to (-1,1)
     * gives 90 + (90 - 45) = 135; to (-1,-1) gives 180 + 45 = 225; to (1,-1) gives 270 + 45 = 315.
     * The four branches cover every ordered pair of numbers, so -1 is returned only when a
     * coordinate is NaN.
     */
    private float getBearing(LatLng begin, LatLng end) {
        float heading = -1;
        float ang = 0.00f;

        // x_diff holds the latitude difference and y_diff the longitude difference, both as
        // absolute values.
        double x_diff = Math.abs(begin.latitude - end.latitude);
        double y_diff = Math.abs(begin.longitude - end.longitude);


        if ((begin.latitude < end.latitude && begin.longitude < end.longitude)) {

            ang = (float) Math.toDegrees(Math.atan(y_diff / x_diff));
            return ang;
        } else if (begin.latitude >= end.latitude && begin.longitude < end.longitude) {

            ang = (float) (90 - Math.toDegrees(Math.atan(y_diff / x_diff)));
            return (90 + ang);
        } else if (begin.latitude >= end.latitude && begin.longitude >= end.longitude) {

            ang = (float) Math.toDegrees(Math.atan(y_diff / x_diff));
            return (180 + ang);
        } else if ((begin.latitude < end.latitude && begin.longitude >= end.longitude)) {

            ang = (float) (90 - Math.toDegrees(Math.atan(y_diff / x_diff)));
            return (270 + ang);
        }

        return heading;
    }

    /**
     * Draws the route as polylines, starting a new line whenever the segment id changes.
     */
    private void showPolyline(List<DrawPlayBack> points, GoogleMap googleMap) {
        // Fewer than two points draws nothing. For segment ids A, A, B, B this draws two lines:
        // points 0 and 1 in point 0's colour, then points 2 and 3 in point 2's colour. A new line
        // starts at the point whose id differs, so neighbouring lines share no vertex.
        if (points != null && points.size() > 0 && googleMap != null) {
            if (points.size() < 2) {
                return;
            }

            final DrawPlayBack firstPoint = points.get(0);
            int color = firstPoint.color;
            String type = firstPoint.sid;

            List<LatLng> latLngs = new ArrayList<>();
            latLngs.add(firstPoint.position);


            for (int i = 1; i < points.size(); i++) {
                final DrawPlayBack drawPlayBack = points.get(i);
                if (segmentChanged(drawPlayBack.sid, type)) {
                    polyline = googleMap.addPolyline(new PolylineOptions().addAll(latLngs).color(color).width(10));
                    color = drawPlayBack.color;
                    type = drawPlayBack.sid;
                    latLngs.clear();
                    latLngs.add(drawPlayBack.position);
                } else {
                    latLngs.add(drawPlayBack.position);
                }
            }
            polyline = googleMap.addPolyline(new PolylineOptions().addAll(latLngs).color(color).width(10));
        }
    }


    /**
     * Compares the two ids with nulls allowed: two nulls count as the same segment, and one null
     * against a non-null as a change.
     */
    private boolean segmentChanged(String sid, String otherSid) {

        if ((sid == null) && (otherSid == null)) {
            return false;
        }
        if (sid == null && otherSid != null) {
            return true;
        }
        if (sid != null && otherSid == null) {
            return true;
        }
        if (!sid.equals(otherSid)) {
            return true;
        }

        return false;
    }

    /**
     * Returns the playback controls to their state before data arrives and shows the progress bar.
     * Setting markerOptions to null makes the next progress change build a new moving marker.
     */
    private void resetMap() {

        ll_empty_message.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        if (polyline != null) {
            polyline.remove();
        }
        pause = false;
        pause_btn.setVisibility(View.GONE);
        play_btn.setVisibility(View.VISIBLE);
        seekBar.setProgress(0);
        seekBar.setVisibility(View.INVISIBLE);
        tv_speed.setVisibility(View.GONE);
        mapView.setVisibility(View.INVISIBLE);
        play_btn.setVisibility(View.INVISIBLE);
        markerOptions = null;

        if (locationMarker != null) {
            locationMarker.remove();
        }
    }

    public static LatLng toLatLng(Location location) {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * Called when the range or filters change. It refreshes the recenter icon and its click
     * handler, sends a positions request or marks one pending when a request is already out, and
     * recolours the playback controls.
     */
    @Override
    protected void refreshFragment() {

        if (detailActivity.getAsset() != null && detailActivity.getAsset().getColor() != null && detailActivity.getAsset().getType() != null) {
            iv_current_loc.setImageBitmap(changeBitmapColor(Color.parseColor(detailActivity.getAsset().getColor()), detailActivity.getAsset().getType()));
        }
        iv_current_loc_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDevice();
            }
        });
        // Only one request is out at a time; a second range asked for in the meantime is sent
        // after the pending response arrives.
        if (this.loading) {
            // A request is still pending; its response is dropped and this range is requested then.
            reloadPending = true;
        } else if (detailActivity != null && detailActivity.getAsset() != null && detailActivity.getAsset().getId() != null) {
            this.loading = true;
            process(0);
        }
        // Same colour rule as in buildViews: the header background colour when isBg is set,
        // otherwise the slider colour.
        if (app.getConfig().getUi().isBg()) {
            play_btn.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
            pause_btn.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
            seekBar.getProgressDrawable().setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()), PorterDuff.Mode.SRC_IN);
            tv_speed.setTextColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            play_btn.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
            pause_btn.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
            seekBar.getProgressDrawable().setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()), PorterDuff.Mode.SRC_IN);
            tv_speed.setTextColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
        }
    }

    @Override
    public void onNetworkErrorClose() {

    }


    /**
     * Refreshes only when no request is pending; unlike refreshFragment, it does not queue a
     * reload.
     */
    public void refreshFragmentNoData() {
        if (!this.loading) {
            refreshFragment();
        }
    }

    @Override
    public void onRequestTimeOut() {

    }


    /**
     * Since getInfoWindow returns null, the map keeps its default window frame and puts this
     * content inside it.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return prepareInfoView(marker);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    /**
     * Route icon markers are looked up first, then extra markers. For any other marker it returns
     * null, leaving the map's default content, such as the start and end titles.
     */
    private View prepareInfoView(Marker marker) {

        Loc loc = allMarkersMap.get(marker);

        List<KeyValue> markers = extraMarkerMap.get(marker);
        View infoView = null;
        if (loc != null) {
            if (loc.getMarker() != null) {
                infoView = LayoutInflater.from(getActivity()).inflate(R.layout.map_marker_details_view, null);
                FontTextView title = (FontTextView) infoView.findViewById(R.id.title);
                LinearLayout ll_details = (LinearLayout) infoView.findViewById(R.id.ll_details);
                if (loc.getMarker().getTitle() != null) {
                    title.setText(loc.getMarker().getTitle());
                }
                title.setTypeface(null, Typeface.BOLD);

                // Only marker type 2 lists its labels below the title; other types show just the
                // title.
                if (loc.getMarker().getType() == 2) {
                    ll_details.setVisibility(View.VISIBLE);
                    ll_details.removeAllViews();
                    for (String labels : loc.getMarker().getLabels()) {
                        View labelView = LayoutInflater.from(getActivity()).inflate(R.layout.text_view, null);
                        FontTextView textView = (FontTextView) labelView.findViewById(R.id.tv_title);
                        if (labels != null)
                            textView.setText(labels);
                        ll_details.addView(labelView);
                    }
                } else
                    ll_details.setVisibility(View.GONE);
            }
        } else if (markers != null && !markers.isEmpty()) {
            LinearLayout lLayout = new LinearLayout(detailActivity);
            lLayout.setOrientation(LinearLayout.VERTICAL);

            // Every key and value pair is added to one vertical layout.
            for (KeyValue geoAssets : markers) {
                TextView priceTV = new TextView(detailActivity);
                priceTV.setTextColor(Color.BLACK);
                priceTV.setGravity(Gravity.CENTER);
                priceTV.setTypeface(null, Typeface.BOLD);
                priceTV.setText(geoAssets.getKey());

                TextView totalTV = new TextView(detailActivity);
                totalTV.setTextColor(Color.GRAY);
                totalTV.setText(geoAssets.getValue());
                lLayout.addView(priceTV);
                lLayout.addView(totalTV);


            }
            
            infoView = lLayout;
        }
        return infoView;
    }

    /**
     * Adds one map marker per asset marker. Icon loads are tagged with the additionalMarkers list
     * so hideExtraMarkers can cancel them; a failed load, or a marker with no icon, uses the
     * current_loc drawable. Each marker's details go into extraMarkerMap for the info window.
     */
    private void showExtraMarkers() {
        if (detailActivity.getAsset() != null && detailActivity.getAsset().getMarkers() != null && !detailActivity.getAsset().getMarkers().isEmpty())
            for (final GeoData geo : detailActivity.getAsset().getMarkers()) {
                if (geo.getIcon() != null) {
                    Picasso.with(detailActivity).load(geo.getIcon())
                            .placeholder(detailActivity.getResources().getDrawable(R.drawable.location_marker))
                            .tag(additionalMarkers)
                            .into(keep(new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                                    Marker mtr = googleMapInstance.addMarker(new MarkerOptions()
                                            .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                                            .position(new LatLng(geo.getLat(), geo.getLng())));
                                    extraMarkerMap.put(mtr, geo.getAddInfo());
                                    additionalMarkers.add(mtr);

                                }

                                @Override
                                public void onBitmapFailed(Drawable errorDrawable) {
                                    Marker mtr = googleMapInstance.addMarker(new MarkerOptions()
                                            .position(new LatLng(geo.getLat(),geo.getLng()))
                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.current_loc)));

                                    extraMarkerMap.put(mtr, geo.getAddInfo());
                                    additionalMarkers.add(mtr);
                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {

                                }
                            }));
                } else {
                    Marker mtr = googleMapInstance.addMarker(new MarkerOptions()
                            .position(new LatLng(geo.getLat(), geo.getLng()))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.current_loc)));
                    extraMarkerMap.put(mtr, geo.getAddInfo());
                    additionalMarkers.add(mtr);
                }


            }
    }

    /**
     * Stores the target in iconTargets and returns the same target, so the call fits inline in
     * into().
     */
    private Target keep(Target target) {
        iconTargets.add(target);
        return target;
    }

    /**
     * Removes the extra markers, resets the toggle button's look and state, and clears their
     * details.
     */
    private void hideExtraMarkers() {
        // Icon loads still pending would add their markers after the hide, so they are cancelled.
        Picasso.with(detailActivity).cancelTag(additionalMarkers);
        if (!additionalMarkers.isEmpty()) {
            for (Marker marker : additionalMarkers) {
                marker.remove();
            }
        }

        iv_marker.setColorFilter(Color.BLACK);
        iv_additional_marker.setBackgroundResource(R.drawable.bg_locator);
        extraMarkersHistory = false;
        extraMarkerMap.clear();

    }

    /**
     * Not used by this screen; date changes come through the other overloads.
     */
    @Override
    public void applyDateFilter(int fd) {

    }

    /**
     * Read by the date picker to open on the current start.
     */
    @Override
    public Calendar getFromDate() {
        return this.fromDate;
    }

    @Override
    public Calendar getToDate() {
        return this.toDate;
    }

    /**
     * Stores the picked range, copies the speed and stoppage filters into the activity where
     * process reads them, updates the label and reloads.
     */
    @Override
    public void applyDateFilter(Calendar fromDate, Calendar toDate, String fromDateTxt, String toDateTxt, String sLimit, String stopageLimit, boolean isSpeedFilterApplied, boolean isStopageFilterApplied, int filter_type,KeyValue keyValue) {
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.fromDateMilisec = fromDate.getTimeInMillis();
        this.toDateMilisec = toDate.getTimeInMillis();

        tv_date_filter.setText(fromDateTxt + " - " + toDateTxt+ Utils.getTypeText(detailActivity, filter_type));
        detailActivity.isSpeedFilterApplied = isSpeedFilterApplied;
        detailActivity.isStopageFilterApplied = isStopageFilterApplied;
        this.filter_type = filter_type;
        detailActivity.speedLimit = sLimit;
        detailActivity.stopageLimit = stopageLimit;
        refreshFragment();
    }



    /**
     * Does nothing before the first response; any open graph dialog is dismissed so only one is
     * shown, built from the loaded points.
     */
    public void showBatteryGraphDialog() {
        if (tripResponse == null) {
            return;
        }
        if (batteryGraphDialog != null) {
            batteryGraphDialog.dismiss();
            batteryGraphDialog = null;
        }
        batteryGraphDialog = new BatteryGraphDialog(detailActivity, tripResponse.getData());
        batteryGraphDialog.show();
    }

    /**
     * Receives the employee thumbnail from BitMapAsyncTask and turns it into the moving marker.
     * markerOptions was set in onProgressChanged before the task started.
     */
    @Override
    public void getImageBitMap(Bitmap bitmap) {


        IconGenerator iconFactory = new IconGenerator(detailActivity);

        LayoutInflater mInflater = LayoutInflater.from(detailActivity);

        View layout = mInflater.inflate(R.layout.custom_marker, null);
        ImageView iv_marker = (ImageView) layout.findViewById(R.id.iv_marker);
        FontTextView tv_veh_number = (FontTextView) layout.findViewById(R.id.tv_veh_number);
        if (detailActivity.getAsset().getColor() != null) {
            tv_veh_number.setBackgroundColor(Color.parseColor(detailActivity.getAsset().getColor()));
            if (Utils.isColorDark(Color.parseColor(detailActivity.getAsset().getColor()))) {
                tv_veh_number.setTextColor(getResources().getColor(R.color.white));
            } else {
                tv_veh_number.setTextColor(getResources().getColor(R.color.black));
            }
        }
        if (detailActivity.getAsset().getTitle() != null) {
            tv_veh_number.setText(detailActivity.getAsset().getTitle());
        }

        // The thumbnail is scaled to emp_icon_size square and then cropped by
        // Utils.getCroppedBitmap before use in the marker and the recenter button.
        bitmap = Bitmap.createScaledBitmap(bitmap, getResources().getDimensionPixelSize(R.dimen.emp_icon_size), getResources().getDimensionPixelSize(R.dimen.emp_icon_size), true);
        bitmap = Utils.getCroppedBitmap(bitmap);
        iv_marker.setImageBitmap(bitmap);

        iconFactory.setContentView(layout);
        iconFactory.setBackground(null);


        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon()));
        iv_current_loc.setImageBitmap(bitmap);
        locationMarker = googleMapInstance.addMarker(markerOptions);
        // Added hidden; the play button makes it visible.
        locationMarker.setVisible(false);


    }

    /**
     * Moves the camera to fit the whole route with 10% of screen width as padding. The button that
     * calls it appears only once the moving marker exists, which follows setting bounds in
     * onResponse.
     */
    public void showDevice() {

        int width = getResources().getDisplayMetrics().widthPixels;
        int padding = (int) (width * 0.10); // offset from edges of the map 10% of screen
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
        googleMapInstance.moveCamera(cu);
    }

    /**
     * Same as the full overload but leaves the speed and stoppage filters unchanged.
     */
    @Override
    public void applyDateFilter(Calendar fromDate, Calendar toDate, String fromDateTxt, String toDateTxt, int filter_type,KeyValue value) {
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.fromDateMilisec = fromDate.getTimeInMillis();
        this.toDateMilisec = toDate.getTimeInMillis();

        tv_date_filter.setText(fromDateTxt + " - " + toDateTxt + Utils.getTypeText(detailActivity, filter_type));
        this.filter_type = filter_type;
        refreshFragment();
    }

    /**
     * Not used by this screen.
     */
    @Override
    public void applyDateFilter(Calendar fromDate, Calendar toDate, String fromDateTxt, LinkedHashMap<String,Object> paramsList) {

    }

    /**
     * Not used by this screen; returns null for every position.
     */
    @Override
    public Object getEntity(int position) {
        return null;
    }



}
