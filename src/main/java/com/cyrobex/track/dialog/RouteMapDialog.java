/*
 * Runs a full-screen dialog where the user draws a route path and numbered stops on a Google Map,
 * then picks a schedule, days and start and end times, and sends it all to the server as a new
 * route or an update. Map taps reach onMapClick, which uses the mode set by the draw-line and
 * draw-stoppage buttons to add either a path vertex (a draggable point marker in fakeMarkers,
 * mirrored in polyLines) or a numbered stop marker in markers. Handlers act only on markers that
 * carry a tag, and treat an untitled marker as a path vertex and a titled one as a stop. The
 * create button runs validatePathStop, then validate, then saveData, which builds the request from
 * polyLines and markers and calls process with 0 to create or 1 to update; onResponse closes the
 * dialog on success. newInstance hands out one shared instance, which is reset on dismiss.
 */
package com.cyrobex.track.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.helper.Constants;
import com.cyrobex.track.model.Coordinate;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.MarkerTagObject;
import com.cyrobex.track.model.Route;
import com.cyrobex.track.model.RouteStop;
import com.cyrobex.track.model.Schedule;
import com.cyrobex.track.model.ScheduleData;
import com.cyrobex.track.request.RouteCreateRequest;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.RouteGetResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;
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

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Serves as its own map tap listener, info window adapter, view click listener, API callback and
 * dismiss listener, so the handlers below all share the fields of this one object.
 */
public class RouteMapDialog extends DialogFragment implements GoogleMap.OnMapClickListener, GoogleMap.InfoWindowAdapter, View.OnClickListener, APICallBack, DialogInterface.OnDismissListener {

    /**
     * Gathers every tapped or loaded point so the camera can be fitted to the drawing. Points are
     * only ever added to it; deleting a marker or vertex does not take its point back out.
     */
    LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

    private GoogleMap map;
    /**
     * Drawing mode. Null means map taps are ignored, true means taps add path vertices, and false
     * means taps add stops.
     */
    private Boolean line;
    private LinearLayout ll_draw_line, ll_draw_stoppage, ll_cancel;
    /**
     * Header colour string used as the resting background of the two mode buttons; the active
     * button is switched to grey #aaaaaa and restored to this value.
     */
    private String color;
    private Dialog dialog;
    private BaseActivity baseActivity;
    /**
     * Single shared dialog. It is cleared on dismiss and after a successful save.
     */
    private static RouteMapDialog instance;
    private TrackApplication application;
    private Location location;
    private RelativeLayout rl_loc_bound, rl_satellite;
    /**
     * Configuration being edited: schedule key, day flag, selected days, and start and end times.
     * A new one is made in each onCreateView and is sent as the request configuration.
     */
    private Route route;
    private FontTextView tv_start_time, tv_end_time;
    private Calendar startTime, endTime;
    private FontEditTextView et_route_name;
    private RouteCreateRequest routeCreateRequest;
    private ImageView iv_add_arrow, iv_satellite;
    private ProgressBar pb_loader;
    private ScrollView ll_create_view;
    /**
     * Route being edited. Null means a new route, and that choice decides create or update, the
     * labels shown, and whether the map loads a saved drawing.
     */
    private RouteGetResponse routeGetResponse;
    /**
     * The one path line on the map. Each redraw removes it and stores a new line here, rather than
     * adding a second line.
     */
    private Polyline polyline;
    /**
     * Path vertices in drawing order. They are sent as the route coordinates, and in line mode
     * they match fakeMarkers index by index.
     */
    private List<LatLng> polyLines = new ArrayList<>();
    /**
     * fakeMarkers holds the draggable point for each path vertex; markers holds the stops in
     * order, and a stop's list index plus one is the number drawn on its icon.
     */
    private List<Marker> fakeMarkers = new ArrayList<>(), markers = new ArrayList<>();
    private CheckBox cb_show_on_screen;

    /**
     * Feeds the "Stoppage N" title of the next stop added by tapping. For an existing route it is
     * set to the number after the loaded stops.
     */
    private int count = 1;

    /**
     * Counter behind generateViewId. Being static, it is shared by every instance and keeps rising
     * across dialogs.
     */
    private final static AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * The time the marker was placed. The id is set only for stops that came from the server.
     */
    private MarkerTagObject buildTag(long time, String id) {
        MarkerTagObject tagObject = new MarkerTagObject();
        if (Utils.isNotEmpty(id))
            tagObject.setId(id);
        tagObject.setTime(time);
        return tagObject;
    }

    private void initializeMap() {
        ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {
                map = googleMap;
                map.getUiSettings().setCompassEnabled(true);
                map.getUiSettings().setMapToolbarEnabled(true);
                map.getUiSettings().setZoomControlsEnabled(true);
                map.getUiSettings().setZoomGesturesEnabled(true);
                map.getUiSettings().setCompassEnabled(true);
                map.getUiSettings().setMyLocationButtonEnabled(true);
                map.setTrafficEnabled(false);

                // Wipes the map and all three lists so a rebuilt view starts empty;
                // drawMarkerRoute then refills polyLines and markers from the saved route.
                googleMap.clear();

                if (polyline != null)
                    polyline.remove();

                polyLines.clear();
                fakeMarkers.clear();
                markers.clear();

                // Waits for the map to finish loading before fitting the camera, because a
                // bounds-based camera update needs the map to have its size.
                map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

                    @Override
                    public void onMapLoaded() {
                        if (routeGetResponse != null)
                            drawMarkerRoute(routeGetResponse);
                        else if (location != null) {
                            // With no saved route, centres on the last known position at zoom 15.
                            // If no position was found, the camera stays where the map placed it.
                            CameraUpdate center = CameraUpdateFactory.newLatLngZoom(
                                    new LatLng(location.getLatitude(),
                                            location.getLongitude()), 15);
                            map.moveCamera(center);
                        }
                    }
                });

                // Toggles between satellite and normal map types, and the button's colours show
                // which one is active.
                rl_satellite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (map.getMapType() != GoogleMap.MAP_TYPE_SATELLITE) {
                            map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                            iv_satellite.setColorFilter(Color.WHITE);
                            rl_satellite.setBackgroundResource(R.drawable.bg_locator_selected);
                        } else {
                            iv_satellite.setColorFilter(Color.BLACK);
                            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            rl_satellite.setBackgroundResource(R.drawable.bg_locator);
                        }
                    }
                });

                // Shows the rl_loc_bound recentre button when the first stop, or if there are no
                // stops the first path vertex, is outside the visible region. For example, panning
                // away from stop 1 shows the button, and tapping it fits the camera to
                // boundsBuilder in onClick.
                googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        LatLng latLng = null;
                        if (markers != null && !markers.isEmpty()) {
                            latLng = markers.get(0).getPosition();
                        } else if (polyLines != null && !polyLines.isEmpty()) {
                            latLng = polyLines.get(0);
                        }
                        if(latLng!=null && map!=null) {
                            LatLngBounds bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
                            if (!bounds.contains(latLng)) {
                                rl_loc_bound.setVisibility(View.VISIBLE);
                            } else
                                rl_loc_bound.setVisibility(View.GONE);
                        }
                    }
                });

                map.setOnMapClickListener(RouteMapDialog.this);
                map.setInfoWindowAdapter(RouteMapDialog.this);

                // Tapping a marker's info window deletes that marker. A deleted stop leaves the
                // others renumbered 1..n by list order, so deleting stop 2 of 3 makes the old stop
                // 3 show "2", while titles are left as they were. A deleted path vertex is removed
                // from fakeMarkers and the line is rebuilt from the points that remain.
                googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        if (marker.getTag() != null) {
                            if (marker.getTitle() != null) {
                                markers.remove(marker);
                                marker.remove();
                                if (!markers.isEmpty()) {
                                    int i = 1;
                                    for (Marker marker1 : markers) {
                                        marker1.setIcon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(baseActivity, numberedMarkerView(i))));
                                        i++;
                                    }
                                }
                            } else {
                                fakeMarkers.remove(marker);
                                marker.remove();
                                drawPolyLine(null);
                            }
                        }
                    }
                });

                map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {

                    @Override
                    public void onMarkerDragStart(Marker marker) {
                    }

                    @Override
                    public void onMarkerDragEnd(Marker marker) {
                        // Only a dragged path vertex needs the line rebuilt. A stop's new position
                        // is read from the marker when saving.
                        if (marker.getTitle() == null && marker.getTag() != null)
                            drawPolyLine(null);
                    }

                    @Override
                    public void onMarkerDrag(Marker marker) {
                    }
                });
            }
        });
    }

    /**
     * Inflates the numbered marker layout with i as its text; the caller turns it into a bitmap
     * with createDrawableFromView.
     */
    private View numberedMarkerView(int i) {
        LayoutInflater mInflater = (LayoutInflater) baseActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.custom_marker_layout, null);
        FontTextView tvNumber = (FontTextView) view.findViewById(R.id.num_txt);
        tvNumber.setText(String.valueOf(i));
        return view;
    }

    /**
     * Takes the point markers off the map but leaves polyLines and the drawn line as they are, so
     * the path stays visible without its draggable handles.
     */
    private void removeFakeMarker() {
        if (!fakeMarkers.isEmpty()) {
            for (Marker marker : fakeMarkers)
                marker.remove();
        }
        fakeMarkers.clear();
    }

    /**
     * Puts a fresh draggable point on every vertex in polyLines, including vertices loaded from
     * the server, so the path can be edited again. Afterwards fakeMarkers lines up with polyLines
     * index by index, and each point gets a new tag with the current time.
     */
    private void drawFakeMarker() {
        if (!polyLines.isEmpty()) {
            for (LatLng latLng : polyLines) {
                Marker marker = map.addMarker(new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.point))
                        .position(latLng)
                        .anchor(0.5f, 0.5f)
                        .draggable(true));
                marker.setTag(buildTag(Calendar.getInstance().getTimeInMillis(), null));
                fakeMarkers.add(marker);
            }
        }
    }

    /**
     * With null, rebuilds polyLines from the current positions of the point markers, which is used
     * after a drag or a delete. With a point, appends it as a new vertex with its own draggable
     * marker.
     */
    private void drawPolyLine(LatLng latLng) {
        if (polyline != null)
            polyline.remove();
        if (latLng == null) {

            polyLines.clear();
            for (Marker marker : fakeMarkers) {
                polyLines.add(marker.getPosition());
            }

            // A line needs at least two vertices. Deleting down to one vertex leaves only its
            // point and no line.
            if (polyLines.size() > 1)
                polyline = map.addPolyline(new PolylineOptions()
                        .addAll(polyLines).color(Color.parseColor("#4682b4")).width(15));

        } else {
            polyLines.add(latLng);
            Marker marker = map.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.point))
                    .position(latLng)
                    .anchor(0.5f, 0.5f)
                    .draggable(true));
            marker.setTag(buildTag(Calendar.getInstance().getTimeInMillis(), null));
            fakeMarkers.add(marker);

            if (polyLines.size() > 1)
                polyline = map.addPolyline(new PolylineOptions().addAll(polyLines).color(Color.parseColor("#4682b4")).width(15));

            // Only the tap path extends the camera bounds; a rebuild from existing markers adds
            // nothing new.
            boundsBuilder.include(latLng);
        }
    }

    /**
     * The argument is stored only when a new instance is created. While a dialog is still open, a
     * second call returns that same dialog with its first route, and the new argument is ignored.
     */
    public static RouteMapDialog newInstance(RouteGetResponse routeGetResponse) {
        if (instance == null) {
            instance = new RouteMapDialog();
            instance.routeGetResponse = routeGetResponse;
        }
        return instance;
    }

    @Override
    public Object getEntity(int position) {
        return null;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    /**
     * REFRESH_DATA is cleared before the request and set again only on success in onResponse. Code
     * 0 creates a route and code 1 updates the edited route by its id; the code is passed through
     * to the call and comes back in onResponse. Any other code sends nothing.
     */
    @Override
    public void process(int requestCode) {
        com.cyrobex.track.commons.Constants.REFRESH_DATA = false;
        switch (requestCode) {
            case 0:
                TrackAPIManager.getInstance().routeCreate(this, routeCreateRequest, application.getCurrentUser(), requestCode);
                break;
            case 1:
                TrackAPIManager.getInstance().routeUpdate(this, routeCreateRequest, application.getCurrentUser(), routeGetResponse.getId(), requestCode);
                break;
        }
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int requestCode) {
        // Hides the progress indicator that saveData showed before the request.
        Utils.hideProgress(baseActivity);
        if (Utils.handleResponse(this, error, response, baseActivity, requestCode)) {
            // Only a successful response with a body closes the dialog. The isAdded check keeps
            // dismiss from running once the fragment is no longer attached.
            if (response != null) {
                com.cyrobex.track.commons.Constants.REFRESH_DATA = true;
                if (isAdded()) {
                    dismiss();
                    instance = null;
                }
            }
        }
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onLogOut(int requestCode) {

    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        // Lets the activity refresh using the route that was edited, which is null for a new
        // route. Clearing instance afterwards makes the next newInstance build a new dialog.
        baseActivity.refreshRoute(routeGetResponse);
        super.onDismiss(dialog);
        instance = null;
    }

    // Hands out unique view ids for the schedule radio buttons.
    public static int generateViewId() {
        // If another thread changes the counter between get and compareAndSet, the swap fails and
        // the loop tries again, so no id is handed out twice. Values stay within 24 bits and wrap:
        // after 16777215 is returned, the next value returned is 1.
        for (; ; ) {
            final int result = sNextGeneratedId.get();
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1;
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * Schedules saved on the edited route take precedence; otherwise the customer's configured
     * schedules are used with the first one marked selected. With neither, no radio group is added
     * and ll_time is left unchanged.
     */
    private void scheduleView(final RelativeLayout rl_schedule, LinearLayout ll_time, FlowLayout ll_days) {
        rl_schedule.removeAllViews();
        RadioGroup rg_schedule = new RadioGroup(baseActivity);
        rg_schedule.setOrientation(RadioGroup.HORIZONTAL);
        rg_schedule.setPadding(21, 0, 0, 0);
        List<Schedule> schedules = new ArrayList<>();
        if (routeGetResponse != null &&
                routeGetResponse.getSchedule() != null &&
                !routeGetResponse.getSchedule().isEmpty()) {
            schedules.addAll(routeGetResponse.getSchedule());
        } else if (application.getConfig().getCustomer().getRouteSchedule() != null &&
                !application.getConfig().getCustomer().getRouteSchedule().isEmpty()) {
            schedules.addAll(application.getConfig().getCustomer().getRouteSchedule());
            // Marks a default so a new route starts with a schedule. The selected branch below
            // then writes its key into route and builds its day options.
            schedules.get(0).getSchedule().setSelected(true);
        }

        if (!schedules.isEmpty()) {
            ll_time.setVisibility(View.VISIBLE);
            for (Schedule schedule : schedules) {
                RadioButton radioButton = new RadioButton(baseActivity);
                // RadioGroup tracks its checked button by view id, so each button needs a unique
                // one. A button checked before addView becomes the group's checked button once it
                // is added.
                radioButton.setId(generateViewId());
                radioButton.setText(schedule.getSchedule().getValue());
                radioButton.setButtonDrawable(R.drawable.radio_btn_selector);
                radioButton.setTextColor(getResources().getColor(R.color.black));
                radioButton.setTag(schedule.getSchedule());
                radioButton.setPadding(baseActivity.DP_10, baseActivity.DP_5, baseActivity.DP_10, baseActivity.DP_5);
                if (schedule.getSchedule().isSelected()) {
                    radioButton.setChecked(true);
                    route.setSchedule(schedule.getSchedule().getKey());
                    daysView(ll_days, radioButton);
                }
                rg_schedule.addView(radioButton);
            }
            rl_schedule.addView(rg_schedule, new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

            // Attached after the buttons are added, so the initial checks made above do not
            // trigger it. It fires for the newly checked id, and daysView acts only because that
            // button is now checked.
            rg_schedule.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int id) {
                    RadioButton radioButton = (RadioButton) radioGroup.findViewById(id);
                    daysView(ll_days, radioButton);
                }
            });
        }
    }

    /**
     * When the checked schedule has day options, they are shown as checkboxes, day is set true,
     * and route days become its pre-selected keys. Without day options, days are cleared and day
     * is false, so validate skips the day check.
     */
    private void daysView(FlowLayout ll_days, RadioButton radioButton) {
        ll_days.removeAllViews();
        if (radioButton != null) {
            if (radioButton.isChecked()) {
                // Tag set in scheduleView; it holds the schedule key and its day options.
                final ScheduleData scheduleData = (ScheduleData) radioButton.getTag();
                if (scheduleData != null) {
                    route.setSchedule(scheduleData.getKey());
                    if (scheduleData.getData() != null && !scheduleData.getData().isEmpty()) {
                        route.setDay(true);
                        route.setDays(new ArrayList<String>());
                        ll_days.setVisibility(View.VISIBLE);
                        for (final KeyValue day : scheduleData.getData()) {
                            View rl_days = LayoutInflater.from(baseActivity).inflate(R.layout.route_schedule_item, null);
                            CheckBox checkbox = (CheckBox) rl_days.findViewById(R.id.check_box);
                            FontTextView tv_title = (FontTextView) rl_days.findViewById(R.id.tv_title);
                            tv_title.setText(day.getValue());
                            if (day.isSelected()) {
                                checkbox.setChecked(true);
                                // Days already marked selected in the data start both checked and
                                // in route days.
                                route.getDays().add(day.getKey());
                            }
                            ll_days.addView(rl_days);
                            // Attached after the initial setChecked, so a pre-selected day is not
                            // added a second time. Each change copies the current days into a new
                            // list, adds or removes this key, and replaces route days with that
                            // list; a remove takes out one occurrence.
                            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    List<String> days = new ArrayList<>();
                                    if (route != null && route.getDays()!=null&& !route.getDays().isEmpty())
                                        days.addAll(route.getDays());
                                    if (isChecked)
                                        days.add(day.getKey());
                                    else if (!days.isEmpty())
                                        days.remove(day.getKey());
                                    route.setDays(days);
                                }
                            });
                        }
                    } else {
                        route.setDay(false);
                        route.setDays(new ArrayList<String>());
                        ll_days.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Opens a 12-hour time picker. It starts at the edited route's saved time; for a new route it
     * starts at a time picked earlier in this dialog, or at the current time if none was picked.
     */
    private void timePicker(final boolean isStart) {
        final Calendar mcurrentTime = Calendar.getInstance();
        if (routeGetResponse != null) {
            if (isStart && routeGetResponse.getStartTime() != null)
                mcurrentTime.setTimeInMillis(routeGetResponse.getStartTime());
            else if (!isStart && routeGetResponse.getEndTime() != null)
                mcurrentTime.setTimeInMillis(routeGetResponse.getEndTime());
        } else if (route != null) {
            if (isStart && route.getStartTime() != null)
                mcurrentTime.setTimeInMillis(route.getStartTime());
            else if (!isStart && route.getEndTime() != null)
                mcurrentTime.setTimeInMillis(route.getEndTime());
        }
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        final int minute = mcurrentTime.get(Calendar.MINUTE);

        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(baseActivity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                // The result keeps the date of the starting time and replaces only hour and
                // minute, while seconds come from the current clock. For example, a start of 08:00
                // changed to 17:30 gives the same date at 17:30.
                Calendar c = Calendar.getInstance();
                c.set(mcurrentTime.get(Calendar.YEAR),
                        mcurrentTime.get(Calendar.MONTH),
                        mcurrentTime.get(Calendar.DATE), selectedHour, selectedMinute);
                if (isStart) {
                    startTime = c;
                    tv_start_time.setText(Constants.timeFormat.format((c.getTime())));
                    tv_start_time.setTextColor(getResources().getColor(R.color.black));
                    route.setStartTime(startTime.getTime().getTime());
                } else {
                    endTime = c;
                    tv_end_time.setText(Constants.timeFormat.format((c.getTime())));
                    tv_end_time.setTextColor(getResources().getColor(R.color.black));
                    route.setEndTime(endTime.getTime().getTime());
                }
            }
        }, hour, minute, false);
        mTimePicker.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mTimePicker.setTitle("");
        mTimePicker.show();
    }

    /**
     * Clears the day flag once validate has used it, then builds the request from the form, the
     * path vertices and the stops. Stops without their own time get the route start time. An
     * update carries over the edited route's status key.
     */
    private void saveData() {
        route.setDay(null);
        routeCreateRequest = new RouteCreateRequest();
        routeCreateRequest.setTitle(et_route_name.getText().toString().trim());
        routeCreateRequest.setConfiguration(route);
        routeCreateRequest.setShowOnScreen(false);
        routeCreateRequest.setCoordinates(getCoordinates());
        routeCreateRequest.setStops(getStops(route.getStartTime()));
        routeCreateRequest.setShowOnScreen(cb_show_on_screen.isChecked());
        Utils.showProgress(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.loading)), false, baseActivity);
        if (routeGetResponse != null) {
            routeCreateRequest.setStatus(routeGetResponse.getStatus().getKey());
            process(1);
        } else
            process(0);
    }

    /**
     * Checks in this order: name, schedule, start time, end time, and then days only when the day
     * flag is true. The first failing check shows its toast and stops there. The name is tested
     * untrimmed here but trimmed when it is saved.
     */
    private void validate() {
        if (!et_route_name.getText().toString().isEmpty()) {
            if (route != null && route.getSchedule() != null) {
                if (route.getStartTime() != null) {
                    if (route.getEndTime() != null) {
                        if (route.getDay() != null && route.getDay()) {
                            if (route.getDays() != null && !route.getDays().isEmpty()) {
                                saveData();
                            } else
                                GenericToast.getInstance(baseActivity)
                                        .show(Utils.getLocaleValue(baseActivity,
                                                baseActivity.getResources()
                                                        .getString(R.string.plz_select_min_one_day)), Toast.LENGTH_SHORT);
                        } else {
                            saveData();
                        }
                    } else
                        GenericToast.getInstance(baseActivity)
                                .show(Utils.getLocaleValue(baseActivity,
                                        baseActivity.getResources()
                                                .getString(R.string.pl_sl_end_time)), Toast.LENGTH_SHORT);
                } else
                    GenericToast.getInstance(baseActivity)
                            .show(Utils.getLocaleValue(baseActivity,
                                    baseActivity.getResources()
                                            .getString(R.string.select_start_time)), Toast.LENGTH_SHORT);
            } else
                GenericToast.getInstance(baseActivity)
                        .show(Utils.getLocaleValue(baseActivity,
                                baseActivity.getResources()
                                        .getString(R.string.plz_select_schedule)), Toast.LENGTH_SHORT);
        } else
            GenericToast.getInstance(baseActivity)
                    .show(Utils.getLocaleValue(baseActivity,
                            baseActivity.getResources()
                                    .getString(R.string.visitor_plz_enter_valid_name)), Toast.LENGTH_SHORT);
    }

    /**
     * Runs before the form checks and needs at least two path vertices and at least two stops. For
     * example, a path of 3 vertices with 1 stop shows the minimum-two-stops toast.
     */
    private void validatePathStop() {

        if (polyLines != null && polyLines.size() > 1) {
            if (markers != null && markers.size() > 1) {
                validate();
            } else
                GenericToast.getInstance(baseActivity)
                        .show(Utils.getLocaleValue(baseActivity,
                                baseActivity.getResources()
                                        .getString(R.string.plz_select_min_two_stoppage)), Toast.LENGTH_SHORT);
        } else
            GenericToast.getInstance(baseActivity)
                    .show(Utils.getLocaleValue(baseActivity,
                            baseActivity.getResources()
                                    .getString(R.string.plz_draw_route_path)), Toast.LENGTH_SHORT);
    }

    /**
     * Haversine great-circle distance on a sphere of radius 6371 km, rounded to a whole km by the
     * "####" format, which rounds half to even. So 0.4 gives 0, 2.5 gives 2 and 2.6 gives 3. The
     * format has no grouping, so Integer.valueOf can read the text back.
     */
    public int CalculationByDistance(LatLng StartP, LatLng EndP) {
        int Radius = 6371;// radius of earth in Km
        double startLat = StartP.latitude;
        double endLat = EndP.latitude;

        double startLng = StartP.longitude;
        double endLng = EndP.longitude;
        double dLat = Math.toRadians(endLat - startLat);
        double dLon = Math.toRadians(endLng - startLng);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(startLat)) * Math.cos(Math.toRadians(endLat))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.asin(Math.sqrt(a));
        double valueResult = Radius * c;
        DecimalFormat newFormat = new DecimalFormat("####");
        int kmInDec = Integer.valueOf(newFormat.format(valueResult));
        return kmInDec;
    }

    /**
     * Renders a view that is not attached to any window into a bitmap. The raw screen sizes passed
     * to measure have no mode bits, so they act as UNSPECIFIED specs, and the wrap_content view
     * takes its natural size. The bitmap has that measured size.
     */
    public Bitmap createDrawableFromView(Context context, View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Distance in km from the previous path vertex to this one, found by its place in the list. The
     * first vertex, or a marker not found in the list, gives 0.
     */
    private int getDistance(Marker marker) {
        if (fakeMarkers != null && !fakeMarkers.isEmpty()) {
            int i = 0;
            for (Marker fakeMarker : fakeMarkers) {
                // equals matches the very marker on the map. The i > 0 test gives the first vertex
                // a distance of 0.
                if (fakeMarker.getTag() != null && fakeMarker.equals(marker) && i > 0) {
                    return CalculationByDistance(fakeMarkers.get(i - 1).getPosition(), marker.getPosition());
                }
                i++;
            }
        }
        return 0;
    }

    /**
     * Returns the tag as a MarkerTagObject, or a fresh empty one when the tag is null or of
     * another type, so the result is never null.
     */
    private MarkerTagObject fetchTag(Object object) {
        if (object instanceof MarkerTagObject)
            return (MarkerTagObject) object;
        return new MarkerTagObject();
    }

    /**
     * Copies polyLines in drawing order, so the saved path is exactly what is drawn, loaded
     * vertices included.
     */
    private List<Coordinate> getCoordinates() {
        List<Coordinate> coordinates = new ArrayList<>();
        for (LatLng latLng : polyLines) {
            Coordinate coordinate = new Coordinate(latLng.latitude, latLng.longitude);
            coordinates.add(coordinate);
        }
        return coordinates;
    }

    /**
     * A stop with a snippet, which only loaded stops get, takes its time from parsing that snippet
     * with timeFormat. Any other stop takes the route start, or today at 08:00:00 when there is
     * none. Because time is declared outside the loop, a snippet that fails to parse keeps the
     * previous stop's time, or null for the first stop.
     */
    private List<RouteStop> getStops(Long start) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 8);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        List<RouteStop> routeStops = new ArrayList<>();
        Long time = null;
        for (Marker marker : markers) {
            RouteStop routeStop;
            if (marker.getSnippet() != null) {
                Calendar calendar = Calendar.getInstance();
                try {
                    calendar.setTime(Constants.timeFormat.parse(marker.getSnippet()));
                    time = calendar.getTimeInMillis();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else
                time = start != null ? start : c.getTimeInMillis();
            routeStop = new RouteStop(marker, marker.getTitle(), marker.getPosition().latitude, marker.getPosition().longitude, time);
            routeStops.add(routeStop);
        }
        return routeStops;
    }

    /**
     * Runs from onMapLoaded for an edited route. It draws the saved path into polyLines without
     * point markers, which drawFakeMarker adds when line mode is chosen, and adds numbered stops
     * titled with their names. Each stop gets its time as a snippet and a tag with its server id,
     * and the camera is then fitted to everything. Loaded stops are not draggable, unlike tapped
     * ones.
     */
    private void drawMarkerRoute(RouteGetResponse routeGetResponse) {
        if (routeGetResponse != null && map != null) {
            // The loader shown for an edited route stays visible until this point.
            pb_loader.setVisibility(View.GONE);
            if (routeGetResponse.getCoordinates() != null && !routeGetResponse.getCoordinates().isEmpty()) {
                PolylineOptions opts = new PolylineOptions();
                List<LatLng> latLngs = new ArrayList<>();
                for (Coordinate coordinate : routeGetResponse.getCoordinates()) {
                    LatLng latLng = new LatLng(coordinate.getLat(), coordinate.getLng());
                    polyLines.add(latLng);
                    latLngs.add(latLng);
                    boundsBuilder.include(latLng);
                }
                opts.addAll(latLngs);
                opts.width(10);
                opts.geodesic(true);
                opts.color(Color.parseColor("#4682b4"));
                polyline = map.addPolyline(opts);
            }

            if (routeGetResponse.getStops() != null && !routeGetResponse.getStops().isEmpty()) {
                // Continues the title numbering after the loaded stops; with 3 loaded stops, the
                // next tapped stop is titled "Stoppage 4".
                count = routeGetResponse.getStops().size() + 1;
                int i = 1;
                if (routeGetResponse.getStops() != null && !routeGetResponse.getStops().isEmpty()) {
                    for (RouteStop routeStop : routeGetResponse.getStops()) {
                        LatLng latLng = new LatLng(routeStop.getLat(), routeStop.getLng());
                        LayoutInflater mInflater = (LayoutInflater) baseActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                        View view = mInflater.inflate(R.layout.custom_marker_layout, null);
                        FontTextView tvNumber = (FontTextView) view.findViewById(R.id.num_txt);
                        tvNumber.setText(String.valueOf(i));
                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(baseActivity, view)));
                        markerOptions.position(latLng);
                        markerOptions.title(routeStop.getName());
                        if (routeStop.getTime() != null)
                            markerOptions.snippet(Constants.timeFormat.format(routeStop.getTime()));

                        Marker marker = map.addMarker(markerOptions);

                        marker.setTag(buildTag(Calendar.getInstance().getTimeInMillis(), routeStop.getId()));
                        markers.add(marker);
                        boundsBuilder.include(latLng);
                        i++;
                    }
                }
            }

            if (boundsBuilder != null && map != null) {
                LatLngBounds bounds = boundsBuilder.build();
                // Padding is 10% of the screen width, so a 1080 px wide screen leaves 108 px
                // around the fitted area.
                int padding = getResources().getDisplayMetrics().widthPixels * 10 / 100;
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                map.moveCamera(cameraUpdate);
            }
        }
    }

    /**
     * Does nothing while no drawing mode is set. A new stop's icon number comes from its list
     * position, but its title comes from count. With 3 stops and count at 4, deleting one stop and
     * tapping again gives icon 3 titled "Stoppage 4".
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if (line != null && latLng != null && map != null) {
            // Shows the cancel button once the user draws, so they can leave drawing mode.
            ll_cancel.setVisibility(View.VISIBLE);
            if (line) {
                drawPolyLine(latLng);
            } else {
                int i = markers.size() + 1;
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(baseActivity, numberedMarkerView(i))));
                markerOptions.position(latLng);
                markerOptions.draggable(true);
                markerOptions.title("Stoppage " + count);
                Marker marker = map.addMarker(markerOptions);
                marker.setTag(buildTag(Calendar.getInstance().getTimeInMillis(), null));
                markers.add(marker);
                boundsBuilder.include(latLng);
                count++;
            }
        }
    }

    /**
     * Because getInfoWindow returns null, the map keeps its default window frame and puts this
     * view inside it. An untagged marker gets null here and so shows default contents.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return prepareInfoView(marker);
    }

    /**
     * A stop shows its title. A path vertex shows the whole km from the previous vertex, such as
     * "3KM" for 2.6 km, and shows no text when that rounds to 0.
     */
    private View prepareInfoView(Marker marker) {
        View infoView = null;
        if (marker.getTag() != null) {
            if (marker.getTitle() != null) {
                infoView = LayoutInflater.from(baseActivity).inflate(R.layout.route_marker_delete, null);
                FontTextView title = (FontTextView) infoView.findViewById(R.id.title);
                title.setText(marker.getTitle());
            } else {
                infoView = LayoutInflater.from(baseActivity).inflate(R.layout.route_marker_delete, null);
                FontTextView title = (FontTextView) infoView.findViewById(R.id.title);
                title.setVisibility(View.GONE);
                int dist = getDistance(marker);
                if (dist > 0) {
                    title.setVisibility(View.VISIBLE);
                    title.setText(String.valueOf(dist + "KM"));
                } else
                    title.setVisibility(View.GONE);
            }
        }

        return infoView;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    /**
     * The create header expands or collapses the form panel and turns the arrow. Cancel ends
     * drawing mode and resets both mode buttons to the header colour. The two mode buttons set
     * line and highlight the active one. The remaining buttons open the time pickers, start
     * validation, or fit the camera to the drawing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_create:
                if (ll_create_view.getVisibility() == View.VISIBLE) {
                    Utils.collapseText(ll_create_view);
                    Utils.rotateArrow(iv_add_arrow, true);
                } else {
                    Utils.expandText(ll_create_view);
                    Utils.rotateArrow(iv_add_arrow, false);
                }
                break;
            case R.id.ll_cancel:
                line = null;
                ll_cancel.setVisibility(View.GONE);
                ll_draw_line.setBackgroundColor(Color.parseColor(color));
                ll_draw_stoppage.setBackgroundColor(Color.parseColor(color));
                break;
            case R.id.ll_draw_line:
                // Removing first keeps exactly one point per vertex when line mode is chosen
                // again. Stop mode removes the points and leaves the path line alone.
                removeFakeMarker();
                drawFakeMarker();
                line = true;
                ll_draw_line.setBackgroundColor(Color.parseColor("#aaaaaa"));
                ll_draw_stoppage.setBackgroundColor(Color.parseColor(color));
                break;
            case R.id.ll_draw_stoppage:
                removeFakeMarker();
                line = false;
                ll_draw_line.setBackgroundColor(Color.parseColor(color));
                ll_draw_stoppage.setBackgroundColor(Color.parseColor("#aaaaaa"));
                break;
            case R.id.rl_start_time:
                timePicker(true);
                break;
            case R.id.rl_end_time:
                timePicker(false);
                break;
            case R.id.btn_create:
                validatePathStop();
                break;
            case R.id.rl_loc_bound:
                if (boundsBuilder != null && map != null) {
                    LatLngBounds bounds = boundsBuilder.build();
                    int padding = getResources().getDisplayMetrics().widthPixels * 10 / 100;
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                    map.moveCamera(cameraUpdate);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the system, the dialog has lost the route it edits, so it closes rather than
        // save the drawing as a new route.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // baseActivity and application are set here, before onCreateView, which relies on both.
        baseActivity = (BaseActivity) getActivity();
        application = (TrackApplication) baseActivity.getApplicationContext();
        dialog = new Dialog(baseActivity, R.style.full_screen_without_status_bar);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_create_route, container, false);
        // Builds the form and wires it. For an edited route it fills in the name, times and
        // show-on-screen flag, and copies the times into route so validate passes without
        // reopening the pickers. It then starts the map and builds the schedule choices, which run
        // before the map has loaded.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        Utils.setStatusBarColorDialog(dialog);
        route = new Route();
        FontTextView tv_title = view.findViewById(R.id.title);
        RelativeLayout header = (RelativeLayout) view.findViewById(R.id.sub_container);
        rl_satellite = view.findViewById(R.id.rl_satellite);
        iv_satellite = view.findViewById(R.id.iv_satellite);
        View iv_home = view.findViewById(R.id.header_home_logo);
        iv_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), header);
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), tv_title);
        ImageView iv_slider = view.findViewById(R.id.btnHome);
        iv_slider.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        location = getLastKnownLocation();
        et_route_name = view.findViewById(R.id.et_route_name);
        ll_draw_line = view.findViewById(R.id.ll_draw_line);
        FontTextView tv_draw_line = view.findViewById(R.id.tv_draw_line);
        ll_draw_stoppage = view.findViewById(R.id.ll_draw_stoppage);
        FontTextView tv_draw_stoppage = view.findViewById(R.id.tv_draw_stoppage);
        LinearLayout ll_draw_bottom = view.findViewById(R.id.ll_draw_bottom);
        LinearLayout ll_create = view.findViewById(R.id.ll_create);
        FontTextView tv_add_route = view.findViewById(R.id.tv_add_route);
        iv_add_arrow = view.findViewById(R.id.iv_add_arrow);
        ll_cancel = view.findViewById(R.id.ll_cancel);
        ImageView iv_cancel = view.findViewById(R.id.iv_cancel);
        ll_create_view = view.findViewById(R.id.ll_create_view);
        RelativeLayout rl_schedule = view.findViewById(R.id.rl_schedule);
        FlowLayout ll_days = view.findViewById(R.id.ll_days);
        LinearLayout ll_time = view.findViewById(R.id.ll_time);
        RelativeLayout rl_start_time = view.findViewById(R.id.rl_start_time);
        tv_start_time = view.findViewById(R.id.tv_start_time);
        RelativeLayout rl_end_time = view.findViewById(R.id.rl_end_time);
        tv_end_time = view.findViewById(R.id.tv_end_time);
        FontButton btn_create = view.findViewById(R.id.btn_create);
        rl_loc_bound = view.findViewById(R.id.rl_loc_bound);
        cb_show_on_screen = view.findViewById(R.id.cb_show_on_screen);
        pb_loader = view.findViewById(R.id.pb_loader);

        ll_create.setBackgroundColor(Color.parseColor("#aaaaaa"));
        tv_add_route.setTextColor(Color.WHITE);
        iv_add_arrow.setColorFilter(Color.WHITE);

        String color1;

        // The two header colours swap roles depending on isBg: one becomes the mode button
        // background and the other their text and the bottom bar.
        if (application.getConfig().getUi().isBg()) {
            color = application.getConfig().getUi().getColors().getHeader().getBg();
            color1 = application.getConfig().getUi().getColors().getHeader().getSlider();
        } else {
            color = application.getConfig().getUi().getColors().getHeader().getSlider();
            color1 = application.getConfig().getUi().getColors().getHeader().getBg();
        }

        ll_draw_line.setBackgroundColor(Color.parseColor(color));
        ll_draw_stoppage.setBackgroundColor(Color.parseColor(color));
        tv_draw_line.setTextColor(Color.parseColor(color1));
        tv_draw_stoppage.setTextColor(Color.parseColor(color1));
        ll_draw_bottom.setBackgroundColor(Color.parseColor(color1));
        iv_cancel.setColorFilter(Color.parseColor(color));
        // Registered on this dialog.
        ll_draw_line.setOnClickListener(this);
        ll_draw_stoppage.setOnClickListener(this);
        ll_create.setOnClickListener(this);
        ll_cancel.setOnClickListener(this);
        btn_create.setOnClickListener(this);
        rl_start_time.setOnClickListener(this);
        rl_end_time.setOnClickListener(this);
        rl_loc_bound.setOnClickListener(this);

        if (routeGetResponse != null) {
            et_route_name.setText(routeGetResponse.getTitle());
            et_route_name.setSelection(et_route_name.getText().length());
            tv_start_time.setText(Constants.timeFormat.format(routeGetResponse.getStartTime()));
            tv_end_time.setText(Constants.timeFormat.format(routeGetResponse.getEndTime()));
            tv_start_time.setTextColor(Color.parseColor("#000000"));
            tv_end_time.setTextColor(Color.parseColor("#000000"));
            route.setStartTime(routeGetResponse.getStartTime());
            route.setEndTime(routeGetResponse.getEndTime());
            cb_show_on_screen.setChecked(routeGetResponse.isShowOnScreen());
            tv_add_route.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update_route)));
            tv_title.setText(routeGetResponse.getTitle() + " (" + routeGetResponse.getStatus().getValue() + ")");
            btn_create.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update)));
        } else {
            // With no route to load, the loader is hidden at once.
            pb_loader.setVisibility(View.GONE);
            tv_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_route)));
        }

        initializeMap();

        scheduleView(rl_schedule, ll_time, ll_days);

        return view;
    }

    /**
     * Sets the window to full size again each time the fragment starts, as well as in
     * onCreateView.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Asks each enabled provider for its last fix and keeps the one with the smallest accuracy
     * radius, for example a fix of 5 m over one of 40 m. Returns null when no provider has a fix.
     */
    private Location getLastKnownLocation() {
        LocationManager mLocationManager = (LocationManager) baseActivity.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = mLocationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            Location l = mLocationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Removes the map fragment through the activity's fragment manager; any exception
            // while doing so is ignored.
            Fragment fragment = (getFragmentManager().findFragmentById(R.id.map));
            FragmentTransaction ft = baseActivity.getSupportFragmentManager().beginTransaction();
            ft.remove(fragment);
            ft.commit();
        } catch (Exception e) {

        }
    }

    /**
     * Only calls the superclass. instance is reset in onDismiss and onResponse, not here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
