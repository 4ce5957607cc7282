/*
 * Shows one route on a Google map and lists its times, status, schedule, attach state and action
 * buttons, and sends status-update and detach requests for it. The route arrives through
 * newInstance or updateData; refreshFragment then starts the asynchronous map load, which draws
 * markers and the polyline in drawMarkerRoute, and fills the text panel through autoFillData and
 * actionView. Confirm dialogs call process with request code 0 (status update) or 1 (detach), and
 * onResponse forwards a handled reply to the owner's OnSuccess. State shared across these steps
 * lives in fields: the route, the pending request, the camera bounds and padding, and the asset
 * key kept in the inherited valueMap.
 */
package com.cyrobex.track.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnSuccess;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.helper.Constants;
import com.cyrobex.track.model.ActionButton;
import com.cyrobex.track.model.Coordinate;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.RouteStop;
import com.cyrobex.track.model.Schedule;
import com.cyrobex.track.request.RouteCreateRequest;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.RouteGetResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontButton;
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
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class RouteMapFragment extends GenericFragment implements APICallBack, OnSuccess {

    /**
     * Set only in onMapReady, so it stays null until the map has loaded; the recenter and
     * satellite listeners read it later.
     */
    private GoogleMap googleMap;
    private ProgressBar pb_route_detail;
    /**
     * Holds the marker of the last stop drawn, or null when the route has no stops; the camera
     * listener uses it to decide whether to show the recenter button.
     */
    private Marker locationMarker = null;
    private ImageView iv_satellite, iv_schedule;
    private View iv_satelite_loc_container;
    /**
     * Camera bounds computed in drawMarkerRoute and reused by the recenter button; null when the
     * route had no coordinates or stops.
     */
    private LatLngBounds bounds;
    /**
     * Map padding in pixels for the bounds camera update, ten percent of the screen width.
     */
    private int padding;
    private RouteGetResponse routeGetResponse;
    /**
     * Built in the action confirm callback just before process(0), which sends it as the status
     * update body.
     */
    private RouteCreateRequest routeCreateRequest;
    private RelativeLayout iv_current_loc_container, rl_container, ll_attach;
    private FontTextView tv_schedule, tv_start_time, tv_end_time;
    /**
     * Reference to this fragment for the anonymous listeners and the API calls, which need the
     * outer object as callback; assigned in init.
     */
    private RouteMapFragment instance;
    private LinearLayout ll_actions, ll_schedule, ll_status, ll_schedule_detail;
    private FontTextView tv_status;
    private View view_divider, view_divider2;
    /**
     * Owner callback notified after a successful update or detach; it comes only through the
     * constructor.
     */
    private OnSuccess onSuccess;
    private FontTextView btn_attach;
    private FontTextView tv_attach_heading;
    private FontTextView tv_schedule_days;
    /**
     * Picasso keeps its targets weakly, so these fields hold the marker-icon targets until their
     * images arrive; without a strong reference a target can be collected before onBitmapLoaded
     * runs.
     */
    private Target startTarget, endTarget;

    /**
     * Data and callback are passed through the constructor, hence the ValidFragment suppression on
     * the class. newInstance also keeps the route in the arguments for a page the system rebuilds.
     */
    public RouteMapFragment(RouteGetResponse routeGetResponse, OnSuccess onSuccess) {
        // Stored directly; init falls back to the arguments only when this is still null.
        this.routeGetResponse = routeGetResponse;
        this.onSuccess = onSuccess;
    }

    /**
     * Used when the system rebuilds the fragment; init then reads the route back from the
     * arguments.
     */
    public RouteMapFragment() {
    }

    /**
     * Rebuilds the row of action buttons from the route's actions; an empty or null list leaves
     * the row empty.
     */
    private void actionView(List<ActionButton> actions) {
        // Clears buttons from an earlier refresh so repeated calls do not stack duplicates.
        ll_actions.removeAllViews();
        if (null != actions && !actions.isEmpty()) {
            // One-based counter used to find the last button; with three actions the dividers
            // after the first and second stay visible and the third hides its divider.
            int index = 1;
            for (final ActionButton actionButton : actions) {
                View actionView = LayoutInflater.from(baseActivity).inflate(R.layout.driver_actions, null);
                FontBoldTextView btn_value = (FontBoldTextView) actionView.findViewById(R.id.tv_value);
                View view_divider = actionView.findViewById(R.id.view_divider);
                btn_value.setText(actionButton.getValue());
                // Custom colors apply only when both background and text colors are present;
                // otherwise the button falls back to white background with black text and divider.
                if (actionButton.getBgColor() != null && actionButton.getTextColor() != null) {
                    btn_value.setBackgroundColor(Color.parseColor(actionButton.getBgColor()));
                    btn_value.setTextColor(Color.parseColor(actionButton.getTextColor()));
                    view_divider.setBackgroundColor(Color.parseColor(actionButton.getTextColor()));
                } else {
                    btn_value.setBackgroundColor(Color.WHITE);
                    btn_value.setTextColor(Color.BLACK);
                    view_divider.setBackgroundColor(Color.BLACK);
                }
                if (index == actions.size()) {
                    view_divider.setVisibility(View.GONE);
                } else {
                    view_divider.setVisibility(View.VISIBLE);
                }
                actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConfirmDialogCallBack confirmDialogCallBack = new ConfirmDialogCallBack() {
                            @Override
                            public void onYes() {
                                // The update needs a route id; without one the confirmation does
                                // nothing.
                                if (null != routeGetResponse && null != routeGetResponse.getId()) {
                                    routeCreateRequest = new RouteCreateRequest();
                                    // The action's key becomes the new route status sent by
                                    // process(0).
                                    routeCreateRequest.setStatus(actionButton.getKey());
                                    // The progress shown here is hidden in onResponse once the
                                    // reply arrives.
                                    Utils.showProgress(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.loading)), false, baseActivity);
                                    process(0);
                                }
                            }

                            @Override
                            public void onNo() {

                            }
                        };
                        // Opens a confirm dialog on the activity's fragment manager; only the Yes
                        // path sends anything.
                        ConfirmDialog.newInstance(confirmDialogCallBack,
                                Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)),
                                Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.want_to_update_status))
                                , null)
                                .show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
                    }
                });
                index++;
                ll_actions.addView(actionView);
            }
        }
    }

    /**
     * Fills the panel under the map from the route: times, status, the selected schedule, the
     * attach/detach control and the action buttons.
     */
    @SuppressLint("SetTextI18n")
    private void autoFillData(final RouteGetResponse response) {
        // Both times are formatted with the shared pattern in Constants.timeFormat.
        tv_start_time.setText(Constants.timeFormat.format(response.getStartTime()));
        tv_end_time.setText(Constants.timeFormat.format(response.getEndTime()));
        if (null != response.getStatus()) {
            view_divider.setVisibility(View.VISIBLE);
            ll_status.setVisibility(View.VISIBLE);
            tv_status.setText(response.getStatus().getValue());
            // The status text is drawn in the status's background color rather than on it.
            tv_status.setTextColor(Color.parseColor(response.getStatus().getBgColor()));
        } else {
            ll_status.setVisibility(View.GONE);
        }
        if (null != response.getSchedule()) {
            // Every schedule flagged selected rewrites the same views, so when several are
            // selected the last one in the list is what remains shown.
            for (Schedule schedule1 : response.getSchedule()) {
                if (schedule1.getSchedule().isSelected()) {
                    view_divider.setVisibility(View.VISIBLE);
                    ll_schedule.setVisibility(View.VISIBLE);
                    tv_schedule.setText(schedule1.getSchedule().getValue());
                    if (null != schedule1.getSchedule().getData() && !schedule1.getSchedule().getData().isEmpty()) {
                        List<String> values = new ArrayList<>();
                        // Collects the values of the selected entries; entries such as Mon and Wed
                        // become the text "Mon, Wed".
                        for (KeyValue keyValue : schedule1.getSchedule().getData()) {
                            if (keyValue.isSelected()) {
                                values.add(keyValue.getValue());
                            }
                        }
                        if (!values.isEmpty()) {
                            ll_schedule_detail.setEnabled(true);
                            iv_schedule.setVisibility(View.VISIBLE);
                            iv_schedule.setColorFilter(Color.BLACK);
                            // The day list starts collapsed; tapping the row toggles it, showing a
                            // down arrow when expanded and a right arrow when collapsed.
                            tv_schedule_days.setVisibility(View.GONE);
                            tv_schedule_days.setText(TextUtils.join(", ", values));
                            ll_schedule_detail.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (tv_schedule_days.getVisibility() == View.VISIBLE) {
                                        Utils.collapseText(tv_schedule_days);
                                        iv_schedule.setImageDrawable(getResources().getDrawable(R.drawable.right_arrow));
                                    } else {
                                        Utils.expandText(tv_schedule_days);
                                        iv_schedule.setImageDrawable(getResources().getDrawable(R.drawable.down_arrow));
                                    }
                                }
                            });
                        } else {
                            // No selected entries leaves nothing to expand, so the row is disabled
                            // and the arrow hidden.
                            ll_schedule_detail.setEnabled(false);
                            iv_schedule.setVisibility(View.GONE);
                            tv_schedule_days.setVisibility(View.GONE);
                        }
                    } else {
                        ll_schedule_detail.setEnabled(false);
                        iv_schedule.setVisibility(View.GONE);
                        tv_schedule_days.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            ll_schedule.setVisibility(View.GONE);
        }
        // The attach section appears only when the route reports an attached flag at all; a null
        // flag hides the section and its divider.
        if (response.getAttached() != null) {
            ll_attach.setVisibility(View.VISIBLE);
            view_divider2.setVisibility(View.VISIBLE);
            // Only when the permission check returns 0 does the button get theme colors and a
            // click handler.
            if (Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.asset_route_attach)) == 0) {
                // The UI config flag swaps which header color fills the box and which draws its
                // border and text.
                if (app.getConfig().getUi().isBg()) {
                    btn_attach.setBackground(Utils.roundedBox(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()), 10, 2
                            , Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg())));
                    btn_attach.setTextColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
                } else {
                    btn_attach.setBackground(Utils.roundedBox(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()), 10, 2
                            , Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider())));
                    btn_attach.setTextColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
                }
                btn_attach.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is read at click time from the captured response: attached
                        // routes ask to confirm a detach, unattached ones open the asset picker.
                        if (response.getAttached()) {
                            ConfirmDialogCallBack confirmDialogCallBack = new ConfirmDialogCallBack() {
                                @Override
                                public void onYes() {
                                    Utils.showProgress(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.loading)), false, baseActivity);
                                    // Request code 1 sends a detach using the asset key stored in
                                    // valueMap.
                                    process(1);
                                }

                                @Override
                                public void onNo() {

                                }
                            };
                            ConfirmDialog.newInstance(confirmDialogCallBack,
                                    Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)),
                                    Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm_detach)) + (null != response.getAsset() ? " \"" + response.getAsset().getValue() + "\"" : "")
                                    , null)
                                    .show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
                        } else {
                            // The picker receives this fragment, whose success() forwards to the
                            // owner's callback, and the route id.
                            baseActivity.showAssetListRouteDialog(instance, response.getId());
                        }
                    }
                });

            } else {
                // Without the permission the button is greyed out with white text and this branch
                // attaches no click handler.
                btn_attach.setBackground(Utils.roundedBox(Color.parseColor("#dddddd"), 10, 2
                        , Color.parseColor("#dddddd")));
                btn_attach.setTextColor(Color.WHITE);
            }
            // The button text and heading reflect the attach state whether or not the user may
            // change it.
            if (response.getAttached()) {
                btn_attach.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.detach)));
                if (null != response.getAsset() && null != response.getAsset().getKey() && null != response.getAsset().getValue()) {
                    // Key 0 of the inherited valueMap holds the attached asset's key, which
                    // process(1) sends when detaching.
                    valueMap.put(0, response.getAsset().getKey());
                    tv_attach_heading.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.do_you_want_detach_route)) + " ( " + response.getAsset().getValue() + " )");
                } else {
                    tv_attach_heading.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.do_you_want_detach_route)));
                }
            } else {
                btn_attach.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.attach)));
                tv_attach_heading.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.do_you_want_attach_route)));
            }
        } else {
            ll_attach.setVisibility(View.GONE);
            view_divider2.setVisibility(View.GONE);
        }

        // Action buttons are rebuilt last, after the other panel sections.
        actionView(response.getActions());
    }

    /**
     * Renders a view that is not on screen into a bitmap so it can serve as a marker icon.
     */
    public static Bitmap createDrawableFromView(Context context, View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);
        // Wrap-content parameters let the view size to its own content.
        view.setLayoutParams(new LinearLayout.LayoutParams
                (
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                ));
        // Plain pixel counts used as measure specs carry mode UNSPECIFIED, so the view measures at
        // its natural size; the screen size is only an upper reference.
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        // The bitmap takes the measured size, not the screen size passed to layout, so only the
        // view's content area is drawn.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Adds the route to the map: start and end flags, the travelled polyline, numbered stop
     * markers, then the camera fit and the map button listeners.
     */
    private void drawMarkerRoute(final RouteGetResponse route) {
        if (route != null) {
            LatLngBounds.Builder boundBuilder = new LatLngBounds.Builder();
            // Reset so a redraw without stops does not keep a marker from an earlier route.
            locationMarker = null;
            if (route.getStart() != null && route.getStart().getGeo() != null) {
                if (route.getStart().getIcon() != null) {
                    // With a remote icon the start marker is added only once the image loads; a
                    // failed load adds no start marker at all.
                    Picasso.with(baseActivity).load(route.getStart().getIcon())
                            .placeholder(baseActivity.getResources().getDrawable(R.drawable.starting_flag))
                            .into(startTarget = new Target() {
                                      @Override
                                      public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                          googleMap.addMarker(new MarkerOptions().
                                                  icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                                                  .position(new LatLng(route.getStart().getGeo().getLat(), route.getStart().getGeo().getLng())).title
                                                          (Utils.getLocaleValue(baseActivity, getResources().getString(R.string.started))));
                                      }

                                      @Override
                                      public void onBitmapFailed(Drawable errorDrawable) {
                                      }

                                      @Override
                                      public void onPrepareLoad(Drawable placeHolderDrawable) {
                                      }
                                  }

                            );
                } else {
                    // Without an icon URL the bundled flag resource is used and the marker is
                    // added at once.
                    googleMap.addMarker(new MarkerOptions().
                            icon(BitmapDescriptorFactory.fromResource(R.drawable.starting_flag))
                            .position(new LatLng(route.getStart().getGeo().getLat(), route.getStart().getGeo().getLng())).title
                                    (Utils.getLocaleValue(baseActivity, getResources().getString(R.string.started))));
                }
            }
            // The end marker follows the same remote-or-bundled logic as the start marker.
            if (route.getEnd() != null && route.getEnd().getGeo() != null) {
                if (route.getEnd().getIcon() != null) {
                    Picasso.with(baseActivity).load(route.getEnd().getIcon())
                            .placeholder(baseActivity.getResources().getDrawable(R.drawable.destination_flag))
                            .into(endTarget = new Target() {
                                      @Override
                                      public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                          googleMap.addMarker(new MarkerOptions().
                                                  icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                                                  .position(new LatLng(route.getEnd().getGeo().getLat(), route.getEnd().getGeo().getLng())).title
                                                          (Utils.getLocaleValue(baseActivity, getResources().getString(R.string.finished))));
                                      }

                                      @Override
                                      public void onBitmapFailed(Drawable errorDrawable) {
                                      }

                                      @Override
                                      public void onPrepareLoad(Drawable placeHolderDrawable) {
                                      }
                                  }

                            );
                } else {
                    googleMap.addMarker(new MarkerOptions().
                            icon(BitmapDescriptorFactory.fromResource(R.drawable.destination_flag))
                            .position(new LatLng(route.getEnd().getGeo().getLat(), route.getEnd().getGeo().getLng())).title
                                    (Utils.getLocaleValue(baseActivity, getResources().getString(R.string.finished))));
                }
            }
            // Each coordinate goes both into the polyline and into the camera bounds.
            if (null != route.getCoordinates() && !route.getCoordinates().isEmpty()) {
                PolylineOptions options = new PolylineOptions();
                List<LatLng> latLngs = new ArrayList<LatLng>();
                for (Coordinate trackLocation : route.getCoordinates()) {
                    LatLng latLng = new LatLng(trackLocation.getLat(), trackLocation.getLng());
                    latLngs.add(latLng);
                    boundBuilder.include(latLng);
                }
                options.addAll(latLngs);
                // Fixed width, geodesic segments and a fixed color for the route line.
                options.width(10);
                options.geodesic(true);
                options.color(Color.parseColor("#4682b4"));
                googleMap.addPolyline(options);
            }
            if (null != route.getStops() && !route.getStops().isEmpty()) {
                // Stop markers are numbered from 1 in list order; the third stop shows the label
                // 3.
                int index = 1;
                if (route.getStops() != null && !route.getStops().isEmpty()) {
                    for (RouteStop routeStop : route.getStops()) {
                        LatLng coordinate = new LatLng(routeStop.getLat(), routeStop.getLng());
                        // Each stop inflates its own marker layout, since the bitmap is taken from
                        // that view's current text.
                        View view = ((LayoutInflater) baseActivity
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                                .inflate(R.layout.custom_marker_layout, null);
                        FontTextView num_txt = (FontTextView) view.findViewById(R.id.num_txt);
                        num_txt.setText(String.valueOf(index));
                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView
                                (baseActivity, view)));
                        markerOptions.position(coordinate);
                        if (null != routeStop.getName()) {
                            markerOptions.title(routeStop.getName());
                        }
                        if (null != routeStop.getTime()) {
                            markerOptions.snippet(Constants.timeFormat.format(routeStop.getTime()));
                        }
                        // Overwritten on each pass, so after the loop it refers to the last stop's
                        // marker.
                        locationMarker = googleMap.addMarker(markerOptions);
                        boundBuilder.include(coordinate);
                        index++;
                    }
                }
            }
            // The bounds cover only the polyline coordinates and the stops; start and end flags
            // are not included. LatLngBounds.Builder.build() throws when nothing was included, so
            // without any coordinate or stop the bounds are null and the camera is not moved.
            boolean hasPoints = (null != route.getCoordinates() && !route.getCoordinates().isEmpty())
                    || (null != route.getStops() && !route.getStops().isEmpty());
            bounds = hasPoints ? boundBuilder.build() : null;
            // On a 1080-pixel-wide screen this gives 108 pixels of padding around the bounds.
            padding = ((getResources().getDisplayMetrics().widthPixels) * 10) / 100;
            if (null != bounds) {
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                googleMap.moveCamera(cu);
            }
            // After each camera move the recenter button is hidden while the last stop is on
            // screen and shown when it has left the visible region.
            googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    if (null != locationMarker && null != googleMap) {
                        if (googleMap.getProjection().getVisibleRegion().latLngBounds.contains(locationMarker.getPosition())) {
                            iv_current_loc_container.setVisibility(View.GONE);
                        } else {
                            iv_current_loc_container.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            // The button toggles between satellite and normal map types and restyles itself to
            // match the current mode.
            iv_satelite_loc_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (googleMap != null) {
                        if (googleMap.getMapType() != GoogleMap.MAP_TYPE_SATELLITE) {
                            googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                            iv_satellite.setColorFilter(Color.WHITE);
                            iv_satelite_loc_container.setBackgroundResource(R.drawable.bg_locator_selected);
                        } else {
                            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            iv_satellite.setColorFilter(Color.BLACK);
                            iv_satelite_loc_container.setBackgroundResource(R.drawable.bg_locator);
                        }
                    }
                }
            });
        }
    }

    /**
     * Loads the map asynchronously from the child fragment in the layout; drawing waits for
     * onMapReady.
     */
    private void initializeMap(final RouteGetResponse route) {
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap2) {
                // The loading indicator and its container are hidden as soon as the map is ready.
                pb_route_detail.setVisibility(View.GONE);
                rl_container.setVisibility(View.GONE);
                googleMap = googleMap2;
                googleMap.getUiSettings().setRotateGesturesEnabled(false);
                googleMap.getUiSettings().setScrollGesturesEnabled(true);
                // Map padding moves the controls and the area the camera fits bounds into, leaving
                // 600 pixels at the top for the overlaid panel.
                googleMap.setPadding(10, 600, 10, 130);
                if (googleMap == null) {
                    Toast.makeText(baseActivity, Utils.getLocaleValue(baseActivity, getResources().getString(R.string.unable_maps)), Toast.LENGTH_SHORT).show();
                } else {
                    // Clearing first removes markers and lines from an earlier draw, so refreshes
                    // redraw instead of stacking.
                    googleMap.clear();
                    drawMarkerRoute(route);
                }
            }
        });
    }

    /**
     * Preferred factory: creates the fragment with the route and callback and stores the route as
     * JSON under the key "route".
     */
    public static Fragment newInstance(RouteGetResponse routeGetResponse, OnSuccess onSuccess) {
        Fragment fragment = new RouteMapFragment(routeGetResponse, onSuccess);
        // The route is also kept in the arguments, which a page rebuilt by the system reads in init.
        Bundle args = new Bundle();
        args.putString("route", new Gson().toJson(routeGetResponse));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Binds the layout views and wires the recenter button; the satellite button's listener is set
     * later in drawMarkerRoute.
     */
    @Override
    public void buildViews() {
        FontButton btn_info = (FontButton) findViewById(R.id.btn_info);
        btn_info.setVisibility(View.GONE);
        ll_schedule = (LinearLayout) findViewById(R.id.ll_schedule);
        tv_schedule_days = (FontTextView) findViewById(R.id.tv_schedule_days);
        iv_schedule = (ImageView) findViewById(R.id.iv_schedule);
        tv_status = (FontTextView) findViewById(R.id.tv_status);
        tv_schedule = (FontTextView) findViewById(R.id.tv_schedule);
        tv_start_time = (FontTextView) findViewById(R.id.tv_start_time);
        tv_end_time = (FontTextView) findViewById(R.id.tv_end_time);
        ll_status = (LinearLayout) findViewById(R.id.ll_status);
        view_divider = findViewById(R.id.view_divider);
        ll_attach = (RelativeLayout) findViewById(R.id.ll_attach);
        btn_attach = (FontTextView) findViewById(R.id.btn_attach);
        tv_attach_heading = (FontTextView) findViewById(R.id.tv_attach_heading);
        view_divider2 = findViewById(R.id.view_divider2);
        rl_container = (RelativeLayout) findViewById(R.id.rl_container);
        iv_current_loc_container = (RelativeLayout) findViewById(R.id.iv_current_loc_container);
        pb_route_detail = (ProgressBar) findViewById(R.id.pb_route_detail);
        iv_satelite_loc_container = findViewByIdOnClick(R.id.iv_satelite_loc_container);
        ll_actions = (LinearLayout) findViewById(R.id.ll_actions);
        iv_satellite = (ImageView) findViewById(R.id.iv_satellite);
        ll_schedule_detail = (LinearLayout) findViewById(R.id.ll_schedule_detail);
        iv_current_loc_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recentering works only once bounds exist, which needs the route to have
                // coordinates or stops.
                if (null != bounds) {
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                    googleMap.moveCamera(cu);
                }
            }
        });
        View cv_time = findViewById(R.id.cv_time);
        cv_time.setVisibility(View.VISIBLE);
    }

    /**
     * Inflates the root layout and restores the route from its JSON argument when the constructor
     * did not supply it.
     */
    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_route_map, container, false);
        if (routeGetResponse == null && getArguments() != null) {
            routeGetResponse = new Gson().fromJson(getArguments().getString("route"), RouteGetResponse.class);
        }
        // Set here so listeners and API calls can pass this fragment as their callback.
        instance = this;
    }

    /**
     * Handles replies to both request codes; the progress dialog is hidden first, whatever the
     * result.
     */
    @Override
    public void onResponse(GenericResponse response, APIError error, int requestCode) {
        Utils.hideProgress(baseActivity);
        // Only a response accepted by Utils.handleResponse reaches the owner; the owner is
        // notified only for a non-null response to code 0 or 1.
        if (Utils.handleResponse(this, error, response, trackActivity, requestCode)) {
            if (null != response && (requestCode == 0 || requestCode == 1)) {
                onSuccess.success();
            }
        }
    }

    /**
     * Sends the request for the given code; code 0 needs routeCreateRequest already built by an
     * action's confirm callback.
     */
    @Override
    public void process(int requestCode) {
        if (requestCode == 0) {
            TrackAPIManager.getInstance().routeUpdate(instance, routeCreateRequest, app.getCurrentUser(), routeGetResponse.getId(), requestCode);
        } else if (requestCode == 1) {
            // The detach sends the asset key that autoFillData placed in valueMap at index 0.
            TrackAPIManager.getInstance().routeDetach(instance, app.getCurrentUser(), routeGetResponse != null ? routeGetResponse.getId() : null, (String) valueMap.get(0), requestCode);
        }
    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public Object getEntity(int index) {
        return null;
    }

    /**
     * Redraws map and panel only when a route with an id is present; the map part finishes later,
     * when the map is ready.
     */
    @Override
    protected void refreshFragment() {
        if (null != routeGetResponse && null != routeGetResponse.getId()) {
            initializeMap(routeGetResponse);
            autoFillData(routeGetResponse);
        }
    }

    /**
     * Forwards success from the asset picker to the owner's callback.
     */
    @Override
    public void success() {
        onSuccess.success();
    }

    /**
     * Replaces the shown route and redraws both map and panel from it.
     */
    public void updateData(RouteGetResponse response) {
        routeGetResponse = response;
        refreshFragment();
    }
}
