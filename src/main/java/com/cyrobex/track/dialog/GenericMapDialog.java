/*
 * Shows a full-screen map with one marker at a MapModel's coordinates and acts as the map's
 * info-window adapter. Only one dialog exists at a time: newInstance returns the held static
 * instance until onDismiss clears it. The model travels as JSON in the arguments and is parsed in
 * onCreateDialog, which also builds the Dialog that onCreateView later sizes. Once the map loads,
 * the marker's info window shows either key/value rows or the model's title and address, and a
 * header button toggles satellite view.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.MapModel;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.TrackOlapActivity;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class GenericMapDialog extends DialogFragment implements GoogleMap.InfoWindowAdapter {

    /**
     * Shared across calls, and while it is set newInstance ignores its arguments. Example: after
     * opening model A, calling newInstance(B) before dismissing returns the dialog still showing
     * A.
     */
    private static GenericMapDialog instance;
    private GoogleMap map;
    private TrackApplication application;
    private View iv_satelite_loc_container;
    private ImageView iv_satellite;
    private TrackOlapActivity activity;
    private MapModel model;
    /**
     * Rows for the info window. Only the two-argument newInstance fills them, and they are not put
     * into the arguments bundle.
     */
    private List<KeyValue> mapInfo = new ArrayList<>();
    /**
     * Built in onCreateDialog. When the fragment is shown as a dialog, DialogFragment calls
     * onCreateDialog before onCreateView, which uses this field.
     */
    private Dialog dialog;

    /**
     * Serialises the model with Gson so it can be stored in the arguments bundle.
     */
    public static GenericMapDialog newInstance(MapModel model) {
        if (instance == null) {
            instance = new GenericMapDialog();
            Bundle bundle = new Bundle();
            bundle.putString("model", new Gson().toJson(model));
            instance.setArguments(bundle);
        }

        return instance;
    }

    /**
     * Returns the fixed-marker layout with only the address and, in the time slot, the title
     * showing; returns null when either value is missing.
     */
    private View prepareInfoView() {
        if(model.getTitle() != null && model.getAddress() != null) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.map_info_fixed_marker, null);
            TextView title = (TextView) v.findViewById(R.id.title);
            TextView address = (TextView) v.findViewById(R.id.address);

            TextView tripMarkerTime = (TextView) v.findViewById(R.id.tv_trip_marker_time);
            View tripMarkerAddPlace = v.findViewById(R.id.tv_trip_marker_add_place);
            ImageView tripMarkerPlace = (ImageView) v.findViewById(R.id.iv_trip_marker_place);
            title.setVisibility(View.GONE);
            tripMarkerPlace.setVisibility(View.GONE);
            address.setText(model.getAddress());
            tripMarkerTime.setText(model.getTitle());
            tripMarkerAddPlace.setVisibility(View.GONE);
            return v;
        }
        return null;
    }

    /**
     * Inflates one key/value row per entry into the container, and returns null when there are no
     * entries.
     */
    private View trackerInfoView() {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        if(mapInfo != null && mapInfo.size() > 0) {
            View v = layoutInflater.inflate(R.layout.tracker_map_info_view, null);
            LinearLayout container = (LinearLayout) v.findViewById(R.id.ll_info_view);
            container.removeAllViews();

            for(KeyValue keyValue : mapInfo){
                View view = layoutInflater.inflate(R.layout.trackers_info_item, null);
                FontTextView tvTitle = (FontTextView) view.findViewById(R.id.tv_key);
                FontTextView tvValue = (FontTextView) view.findViewById(R.id.tv_value);
                tvTitle.setText(keyValue.getKey());
                tvValue.setText(keyValue.getValue());
                container.addView(view);
            }
            return v;
        }
        return null;
    }

    /**
     * Rows take precedence: a non-empty mapInfo is shown even when title and address are set. A
     * null result makes the map fall back to its default contents.
     */
    @Override
    public View getInfoContents(Marker marker) {
        if(mapInfo != null && mapInfo.size() > 0) {
            return trackerInfoView();
        } else {
            return prepareInfoView();
        }
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null keeps the map's default window frame and makes the map ask
        // getInfoContents for what goes inside.
        return null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The host activity must be a TrackOlapActivity and its application context a
        // TrackApplication, or these casts fail.
        application = (TrackApplication) getActivity().getApplicationContext();
        activity = (TrackOlapActivity) getActivity();
        model = new Gson().fromJson(getArguments().getString("model"), MapModel.class);
        dialog = new Dialog(getActivity(), R.style.full_screen_without_status_bar);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        // A tap outside the window closes the dialog.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_map_alert, container, false);

        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        Utils.setStatusBarColorDialog(dialog);
        TextView tvTitile = (FontTextView) view.findViewById(R.id.title);
        // Without a title, the header shows the localised location label.
        if(model.getTitle() != null) {
            tvTitile.setText(model.getTitle());
        } else {
            tvTitile.setText(Utils.getLocaleValue(getActivity(), getActivity().getResources().getString(R.string.location)));
        }

        RelativeLayout subContainer = (RelativeLayout) view.findViewById(R.id.sub_container);
        iv_satellite = (ImageView) view.findViewById(R.id.iv_satellite);

        view.findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        iv_satelite_loc_container = (View) view.findViewById(R.id.iv_satelite_loc_container);
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), subContainer);
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), tvTitile);

        ((ImageView) view.findViewById(R.id.btnHome)).setColorFilter(Color.parseColor(application
                .getConfig().getUi().getColors().getHeader()
                .getSlider()));

        // The map is only usable once onMapReady runs. Until then map stays null.
        // The layout's map fragment is added to this dialog's child fragment manager.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {

                // Both the marker and the camera, at zoom 12, use the model's coordinates.
                LatLng currentLatLng = new LatLng(model.getLat(), model.getLng());
                map = googleMap;
                final Marker latLngMarker =
                        map.addMarker (new MarkerOptions().position(currentLatLng));

                // Registers this class so that getInfoContents supplies the marker's window.
                map.setInfoWindowAdapter(GenericMapDialog.this);
                map.getUiSettings().setCompassEnabled(true);
                map.getUiSettings().setMapToolbarEnabled(true);
                map.getUiSettings().setZoomControlsEnabled(true);
                map.getUiSettings().setZoomGesturesEnabled(true);
                map.getUiSettings().setCompassEnabled(true);
                map.getUiSettings().setMyLocationButtonEnabled(true);

                // The window opens on its own only when both title and address exist; with only
                // key/value rows, the user must tap the marker to see it.
                if(model.getTitle() != null && model.getAddress() != null) {
                    latLngMarker.showInfoWindow();
                }
                // Traffic follows the host activity's customerShowTraffic setting, and hosts of
                // any other type never get traffic.
                if(activity instanceof  BaseActivity) {
                    if (((BaseActivity) activity).customerShowTraffic()) {
                        googleMap.setTrafficEnabled(true);
                    }
                } else if(activity instanceof  AssetDetailActivity) {
                    if (((AssetDetailActivity) activity).customerShowTraffic()) {
                        googleMap.setTrafficEnabled(true);
                    }
                }

                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(currentLatLng, 12);
                map.moveCamera(cameraUpdate);
            }
        });

        iv_satelite_loc_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps before onMapReady has run do nothing.
                if (map == null) {
                    return;
                }
                // Toggles between satellite and normal: in satellite the icon turns white on the
                // selected background, and otherwise it turns black on the plain one. Any
                // non-satellite type switches to satellite.
                if (map.getMapType() != GoogleMap.MAP_TYPE_SATELLITE) {
                    map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    iv_satellite.setColorFilter(Color.WHITE);
                    iv_satelite_loc_container.setBackgroundResource(R.drawable.bg_locator_selected);
                } else {
                    iv_satellite.setColorFilter(Color.BLACK);
                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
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
            // Removes the nested map fragment through the activity's fragment manager; any
            // exception here is caught, so the view teardown carries on.
            Fragment fragment = getFragmentManager().findFragmentById(R.id.map);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.remove(fragment);
            transaction.commit();
        } catch (Exception e) {

        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing the static instance here is what lets the next newInstance build a fresh dialog
        // with its new model.
        instance = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applies the full-screen size again once the window is showing.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Works like the one-argument form but also stores keyValues for the info window; when an
     * instance already exists, both arguments are ignored.
     */
    public static GenericMapDialog newInstance(MapModel model, List<KeyValue> keyValues) {
        if (instance == null) {
            instance = new GenericMapDialog();
            Bundle bundle = new Bundle();
            bundle.putString("model", new Gson().toJson(model));
            instance.mapInfo = keyValues;
            instance.setArguments(bundle);
        }
        return instance;
    }

}
