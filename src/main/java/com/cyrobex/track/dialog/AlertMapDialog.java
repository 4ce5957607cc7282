/*
 * Shows one alert full screen as a single map marker. The marker's info window gives the alert's
 * detail and date, or else its stored or geocoded address. newInstance stores the alert as JSON in
 * the arguments, and onCreateDialog reads it back and builds a full-screen dialog. onCreateView
 * themes the header, loads the map asynchronously, frames the alert's point and wires a button
 * that toggles hybrid and normal map types. A static instance makes newInstance return the same
 * dialog until onDismiss clears it.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.Alert;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.TrackOlapActivity;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.util.List;

public class AlertMapDialog extends DialogFragment implements GoogleMap.InfoWindowAdapter {

    /**
     * Shared across calls so that newInstance reuses a dialog that has not been dismissed. While
     * it is set, newInstance ignores the alert it is given.
     */
    private static AlertMapDialog instance = null;
    /**
     * Restored from the arguments in onCreateDialog; the view and info-window code read it after
     * that.
     */
    private Alert alert = null;

    private GoogleMap map;
    private TrackOlapActivity activity;
    private TrackApplication application;

    private Dialog dialog;

    private View iv_satelite_loc_container;
    private ImageView iv_satellite;

    /**
     * Asks the platform Geocoder for at most one result at the point and builds text from its
     * first address line and locality. It returns null when there is no result, and any exception,
     * such as a geocoder I/O failure, is printed and also gives null.
     */
    private String getAddress(Double lat, Double lng) {
        Geocoder geocoder = new Geocoder(getActivity());
        String addressText = null;
        try {

            List<Address> addressList = geocoder.getFromLocation(lat, lng, 1);

            Address address = (addressList.isEmpty()) ? null : addressList.get(0);
            if (address != null) {

                // For example, line "12 Park Rd" with locality "Town" gives "12 Park Rd, Town". A
                // null locality leaves the address line alone.
                addressText = address.getLocality() != null
                        ? address.getAddressLine(0) + ", " + address.getLocality()
                        : address.getAddressLine(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return addressText;
    }

    /**
     * On the first call the alert is stored as JSON under "alert" in the arguments. onCreateDialog
     * reads it from there, and arguments survive recreation of the fragment.
     */
    public static AlertMapDialog newInstance(Alert alert) {
        if (instance == null) {
            instance = new AlertMapDialog();
            Bundle bundle = new Bundle();
            Gson gson = new Gson();
            bundle.putString("alert", gson.toJson(alert));
            instance.setArguments(bundle);
        }
        return instance;
    }

    /**
     * Builds the info-window body, with the title, place icon and add-place views hidden each
     * time. An alert with detail shows that detail and its date. Otherwise the date is hidden and
     * the address comes from the geo data, or from a reverse geocode of its coordinates when no
     * address is stored.
     */
    private View prepareInfoView() {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.map_info_fixed_marker, null);

        TextView titleTv = (TextView) v.findViewById(R.id.title);
        TextView addressTv = (TextView) v.findViewById(R.id.address);
        TextView timeTv = (TextView) v.findViewById(R.id.tv_trip_marker_time);
        View tv_trip_marker_add_place = (View) v.findViewById(R.id.tv_trip_marker_add_place);
        ImageView iv_trip_marker_place = (ImageView) v.findViewById(R.id.iv_trip_marker_place);

        titleTv.setVisibility(View.GONE);
        iv_trip_marker_place.setVisibility(View.GONE);

        if (alert.getDetail() != null) {
            addressTv.setText(alert.getDetail());
            timeTv.setVisibility(View.VISIBLE);
            timeTv.setText(alert.getDate());
        } else {
            timeTv.setVisibility(View.GONE);
            // With neither detail nor geo data, the address view keeps the text from its layout.
            if (alert.getGeoData() != null) {
                if (alert.getGeoData().getAddress() != null) {

                    addressTv.setText(alert.getGeoData().getAddress());
                } else {
                    addressTv.setText(getAddress(alert.getGeoData().getLat(), alert.getGeoData().getLng()));
                }

            }

        }

        tv_trip_marker_add_place.setVisibility(View.GONE);

        return v;
    }

    @Override
    public View getInfoContents(Marker arg0) {
        return prepareInfoView();
    }

    /**
     * Returning null here makes the map wrap the view from getInfoContents in its default window
     * frame.
     */
    @Override
    public View getInfoWindow(Marker marker) {

        return null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The hosting activity must be a TrackOlapActivity and its application a TrackApplication,
        // or these casts throw.
        application = (TrackApplication) getActivity().getApplicationContext();
        activity = (TrackOlapActivity) getActivity();
        Bundle bundle = getArguments();

        Gson gson = new Gson();
        // onCreateDialog runs before onCreateView, so the alert is set before the view code reads
        // it.
        alert = gson.fromJson(bundle.getString("alert"), Alert.class);

        dialog = new Dialog(
                getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        // Full-screen theme without a title; a touch outside the content still cancels the dialog.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_map_alert, container,
                false);

        TextView title = (FontTextView) v.findViewById(R.id.title);

        // The title reads the "location" text for a plain position and the "alert details" text
        // when detail exists. Without geo data it keeps its layout text.
        if (alert != null && alert.getGeoData() != null) {
            if (alert.getDetail() == null) {
                title.setText(Utils.getLocaleValue(getActivity(), getActivity().getResources().getString(R.string.location)));
            } else {
                title.setText(Utils.getLocaleValue(getActivity(), getActivity().getResources().getString(R.string.alert_details)));
            }
        }


        RelativeLayout subContainer = (RelativeLayout) v.findViewById(R.id.sub_container);
        iv_satellite = (ImageView) v.findViewById(R.id.iv_satellite);

        v.findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        iv_satelite_loc_container = v.findViewById(R.id.iv_satelite_loc_container);

        // Header colors come from the app config. Color.parseColor throws on a color string it
        // cannot parse.
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), subContainer);
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), title);
        ImageView iv = (ImageView) v.findViewById(R.id.btnHome);
        iv.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));

        // The map fragment inflated from this dialog's layout lives in the child manager.
        SupportMapFragment mapFrag = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);

        // The callback runs after the map is ready, which is after onCreateView returns. Until
        // then map stays null, which the satellite button checks.
        mapFrag.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {

                map = googleMap;
                // The alert must have geo data by this point, since its coordinates place the only
                // marker.
                final LatLng latLng = new LatLng(alert.getGeoData().getLat(), alert.getGeoData().getLng());
                Marker marker = map.addMarker(new MarkerOptions().position(latLng));
                map.setInfoWindowAdapter(AlertMapDialog.this);

                map.getUiSettings().setCompassEnabled(true);
                map.getUiSettings().setMapToolbarEnabled(true);
                map.getUiSettings().setZoomControlsEnabled(true);
                map.getUiSettings().setZoomGesturesEnabled(true);
                map.getUiSettings().setCompassEnabled(true);
                map.getUiSettings().setMyLocationButtonEnabled(true);
                marker.showInfoWindow();
                // The activity field is typed TrackOlapActivity. Traffic is turned on only when it
                // is a BaseActivity or AssetDetailActivity whose customer setting allows it.
                if (activity instanceof BaseActivity) {
                    if (((BaseActivity) activity).customerShowTraffic()) {
                        map.setTrafficEnabled(true);
                    }
                } else if (activity instanceof AssetDetailActivity) {
                    if (((AssetDetailActivity) activity).customerShowTraffic()) {
                        map.setTrafficEnabled(true);
                    }
                }

                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(latLng);
                // Bounds of one point make the camera fit that point within the screen size, with
                // padding of 10% of the screen width. For a 1080-pixel-wide screen that is (10 *
                // 1080) / 100 = 108 pixels. Passing width and height explicitly lets the update
                // apply before the map view is laid out.
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels, (10 * getResources().getDisplayMetrics().widthPixels) / 100);

                map.moveCamera(cu);
            }
        });

        iv_satelite_loc_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before onMapReady has set the map are ignored.
                if (map == null) {
                    return;
                }
                // Any type other than hybrid switches to hybrid with a white icon and the selected
                // background; hybrid switches back to normal with a black icon.
                if (map.getMapType() != GoogleMap.MAP_TYPE_HYBRID) {
                    map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    iv_satellite.setColorFilter(Color.WHITE);
                    iv_satelite_loc_container.setBackgroundResource(R.drawable.bg_locator_selected);
                } else {
                    iv_satellite.setColorFilter(Color.BLACK);
                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    iv_satelite_loc_container.setBackgroundResource(R.drawable.bg_locator);
                }
            }
        });

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Looks up the map fragment by id and removes it through the activity's manager in a new
        // transaction. Any exception thrown along the way is caught and ignored.
        super.onDestroyView();
        try {
            Fragment fragment = (getFragmentManager()
                    .findFragmentById(R.id.map));
            FragmentManager mgr = getActivity()
                    .getSupportFragmentManager();
            FragmentTransaction transaction = mgr.beginTransaction();
            transaction.remove(fragment);
            transaction.commit();
        } catch (Exception e) {

        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing the static reference lets the next newInstance build a fresh dialog holding the
        // new alert.
        instance = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Stretches the window to fill the screen once the dialog exists. getDialog() is null when
        // the fragment shows no dialog.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }

    }

}
