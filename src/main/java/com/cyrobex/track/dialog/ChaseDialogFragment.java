/*
 * Shows a full-screen map dialog with a route from the user's own device location to a tracked
 * asset, and keeps both ends of the route current. Fused location fixes fill mCurrentLocation. The
 * map becoming ready, the first fix, a move of over 10 metres, or a changed asset position from
 * updatedLiveData each call process. The direction response arrives in onResponse, which draws the
 * user marker, the asset marker and a gray route. A black overlay line is swept along that route
 * every two seconds by a Handler loop. A changed asset position also slides the asset marker with
 * a five-second ValueAnimator. onResume and onPause start and stop location updates and the sweep,
 * and onDismiss and onDestroy both call clearData to release them and remove the map objects.
 */
package com.cyrobex.track.dialog;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.content.pm.PackageManager;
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
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnBitMapData;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.fragment.asset.AssetLiveFragment;
import com.cyrobex.track.helper.BitMapAsyncTask;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.response.AssetDirectionResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.TrackOlapActivity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.SquareCap;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.maps.android.ui.IconGenerator;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives direction results in onResponse as an APICallBack, and a downloaded asset photo in
 * getImageBitMap as an OnBitMapData. onCreateDialog casts the host activity to both
 * TrackOlapActivity and AssetDetailActivity, so the host must be an instance of both.
 */
public class ChaseDialogFragment extends DialogFragment implements APICallBack, OnBitMapData {

    private Dialog dialog;
    private TrackApplication application;
    private TrackOlapActivity activity;
    /**
     * Set to this in onCreateDialog and handed to the API manager and BitMapAsyncTask as their
     * callback target, so it is null until the dialog is created.
     */
    private ChaseDialogFragment instance;
    /**
     * Decoded from the JSON in the arguments. deviceMarkerUpdate replaces it with each live update
     * that arrives while an asset marker exists.
     */
    private Asset asset = null;
    private GoogleMap googleMap;
    private RelativeLayout rl_satelite_loc;
    private ImageView iv_satellite;
    private RelativeLayout rl_all_view;
    private ProgressBar pb_loader;
    private CardView cv_bottom_view;
    private FontTextView tv_distance;
    private FontTextView tv_time;

    /**
     * Last accepted user fix. Null means no fix yet. resetMap also sets it back to null, so the
     * next location result is handled as a first fix and starts a new route request.
     */
    private Location mCurrentLocation = null;
    private Marker deviceMarker = null;
    private Marker currentMarker = null;
    /**
     * Kept between setCurrentDeviceLocation and the asynchronous getImageBitMap, which sets its
     * icon once the photo arrives. resetMap clears it, so a photo that arrives late adds no
     * marker.
     */
    private MarkerOptions markerOption = null;

    /**
     * polyLine1 holds the whole route in gray, and polyline2 holds a black copy that
     * animatePolyline grows from the start. drawRoute creates and replaces the two as a pair.
     */
    private Polyline polyLine1 = null;
    private Polyline polyline2 = null;
    /**
     * Bounds of the last drawn route; showDevice reuses them to refit the camera.
     */
    private LatLngBounds boundsMap = null;
    /**
     * True only until the first route is drawn. drawRoute therefore fits the camera to the route
     * once, and later route refreshes leave the user's zoom and pan alone.
     */
    private boolean resetPolyline = true;
    private AssetDetailActivity assetDetailActivity;
    private AssetLiveFragment assetLiveFragment;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * the sweep loop runs on that thread.
     */
    private Handler mHandlerAnimate = new Handler();
    /**
     * The asset-marker slide that is running, kept so that a newer slide can cancel it before
     * starting.
     */
    private ValueAnimator deviceMarkerAnimator = null;

    /**
     * Repeats the route sweep every 2000 ms. That is the same length as the animator in
     * animatePolyline, so each sweep starts as the previous one ends.
     */
    private  Runnable mStatusCheckerAnimate = new Runnable() {
        @Override
        public void run() {
            try {
                animatePolyline();
            } finally {
                // Reposting in finally keeps the loop alive even if animatePolyline throws.
                // Removing first leaves exactly one pending post, whoever called run.
                mHandlerAnimate.removeCallbacks(mStatusCheckerAnimate);
                mHandlerAnimate.postDelayed(mStatusCheckerAnimate, 2000L);
            }
        }
    };

    /**
     * The asset travels as JSON in the arguments bundle. assetLiveFragment is assigned directly to
     * the field instead of going through the arguments.
     */
    public static ChaseDialogFragment newInstance(Asset asset, AssetLiveFragment assetLiveFragment) {
        ChaseDialogFragment f = new ChaseDialogFragment();
        f.assetLiveFragment = assetLiveFragment;

        Bundle args = new Bundle();
        args.putString("asset", new Gson().toJson(asset));
        f.setArguments(args);

        return f;
    }

    /**
     * Adds the dialog with commitAllowingStateLoss, so showing it after the activity has saved its
     * state does not throw. An IllegalStateException from the transaction is swallowed, and the
     * dialog stays unshown.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Reads back the JSON written by newInstance. Gson returns null for a missing string,
        // which leaves asset null; the map and location callbacks check for that before requesting
        // a route.
        String assetJSON = getArguments().getString("asset", null);
        asset = new Gson().fromJson(assetJSON, Asset.class);

        activity = (TrackOlapActivity) getActivity();
        assetDetailActivity = (AssetDetailActivity) getActivity();
        application =
                (TrackApplication) getActivity().getApplication();

        // A full-screen dialog without a title bar. The window animation style applies when it
        // opens and closes.
        dialog =
                new Dialog(getActivity(),
                        android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams params =
                dialog.getWindow().getAttributes();
        params.windowAnimations = R.style.CalenderAnimation;
        dialog.setCanceledOnTouchOutside(true);
        instance = this;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_chase, container,
                false);

        RelativeLayout rl_sub_container = view.findViewById(R.id.sub_container);
        rl_satelite_loc = view.findViewById(R.id.rl_satelite_loc);
        iv_satellite = view.findViewById(R.id.iv_satellite);
        rl_all_view = view.findViewById(R.id.rl_all_view);
        pb_loader = view.findViewById(R.id.pb_loader);
        cv_bottom_view = view.findViewById(R.id.cv_bottom_view);
        tv_distance = view.findViewById(R.id.tv_distance);
        ImageView imageView = view.findViewById(R.id.iv_time);
        imageView.setColorFilter(Color.BLACK);
        tv_time = view.findViewById(R.id.tv_time);


        // Header colours and the title are applied only when the application has a config; without
        // one, the layout's defaults stay.
        if (application.getConfig() != null) {

            Utils.setBackground(application.getConfig().getUi().getColors()
                    .getHeader().getBg(), rl_sub_container);

            ImageView btn_home = (ImageView) view
                    .findViewById(R.id.btnHome);

            btn_home.setColorFilter(Color.parseColor(application.getConfig()
                    .getUi().getColors().getHeader().getSlider()));

            TextView title = (FontTextView) view.findViewById(R.id.title);
            title.setText(Utils.getLocaleValue(assetDetailActivity, getResources().
                    getString(R.string.chase_details)));

            Utils.setTextColor(application.getConfig().getUi().getColors()
                    .getHeader().getTitle(), title);
        }

        View header_home_logo = view
                .findViewById(R.id.header_home_logo);
        // The header logo works as the close button.
        header_home_logo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });
        SupportMapFragment supportMapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map_dialog);
        // Map readiness and the first location fix can arrive in either order, and each requests a
        // route when the other is already present. A request made before the map is ready still
        // hides the loader but draws nothing, because onResponse needs googleMap, so this call
        // repeats the request.
        supportMapFragment.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(GoogleMap googleMap) {
                ChaseDialogFragment.this.googleMap = googleMap;
                if (mCurrentLocation != null && asset != null && asset.getId() != null) {
                    process(0);
                }
            }
        });
        // Toggles between the satellite and normal map types, and switches the button tint and
        // background to match. Taps before the map is ready do nothing.
        rl_satelite_loc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (googleMap == null) {
                    return;
                }
                if (googleMap.getMapType() != GoogleMap.MAP_TYPE_SATELLITE) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    iv_satellite.setColorFilter(Color.WHITE);
                    rl_satelite_loc.setBackgroundResource(R.drawable.bg_locator_selected);
                } else {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    iv_satellite.setColorFilter(Color.BLACK);
                    rl_satelite_loc.setBackgroundResource(R.drawable.bg_locator);
                }
            }
        });

        rl_all_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDevice();
            }
        });

        // Starts location updates as soon as the views exist, so the first fix can land before or
        // after the map is ready.
        locationInit();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Runs each time the dialog becomes visible. If the host activity reports it is not loaded,
     * the dialog dismisses itself; otherwise the window is stretched to fill the screen, which
     * needs the dialog window to exist already.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (activity.loaded()) {
            Dialog dialog = getDialog();
            if (dialog != null) {
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
        } else
            dismiss();
    }


    /**
     * Set before the asynchronous settings check, so repeated start calls while it is true do
     * nothing. It is cleared when removal of updates completes or when location settings cannot be
     * changed.
     */
    private boolean mRequestingLocationUpdates;

    private FusedLocationProviderClient mFusedLocationClient;

    private SettingsClient mSettingsClient;

    private LocationCallback mLocationCallback;

    private LocationRequest mLocationRequest;

    private LocationSettingsRequest mLocationSettingsRequest;

    /**
     * Preferred fix interval. The fastest interval is half of this, so fixes are accepted at most
     * once every 1000 ms.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 2000;

    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;

    /**
     * Order matters here. The request must exist before buildLocationSettingsRequest reads it, and
     * the callback, the request and the settings request must all exist before
     * startUpdatesLocHandler uses them.
     */
    private void locationInit() {
        mRequestingLocationUpdates = false;
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(assetDetailActivity);
        mSettingsClient = LocationServices.getSettingsClient(assetDetailActivity);
        createLocationCallback();
        createLocationRequest();
        buildLocationSettingsRequest();
        startUpdatesLocHandler();
    }

    /**
     * Called from locationInit and from onResume. The flag turns the later call into a no-op while
     * updates are already requested.
     */
    public void startUpdatesLocHandler() {
        if (!mRequestingLocationUpdates) {
            mRequestingLocationUpdates = true;
            startLocationUpdates();
        }
    }

    /**
     * Clears any pending post, then runs one sweep immediately on the calling thread; run then
     * posts the next sweep 2000 ms later.
     */
    private void startRepeatingPAnimate() {
        removeCallBackPAnimate();
        mStatusCheckerAnimate.run();
    }

    /**
     * The flag is cleared only in the completion listener, once the fused client has removed the
     * callback. That listener is tied to the activity.
     */
    private void stopLocationUpdates() {
        if (!mRequestingLocationUpdates) {
            return;
        }

        mFusedLocationClient.removeLocationUpdates(mLocationCallback)
                .addOnCompleteListener(assetDetailActivity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        mRequestingLocationUpdates = false;
                    }
                });
    }

    /**
     * The first result is accepted as it is. After that, a result only replaces mCurrentLocation,
     * moves the green marker and requests a new route when it passes the distance check. Each
     * accepted fix also needs a non-null asset with an id before process is called, because
     * process dereferences both.
     */
    private void createLocationCallback() {
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);

                if (mCurrentLocation == null) {
                    mCurrentLocation = locationResult.getLastLocation();
                    if (mCurrentLocation != null && asset !=null && asset.getId()!=null) {
                        process(0);
                    }
                } else {
                    // Only refresh the route once the user has moved more than 10 metres.
                    if (mCurrentLocation.distanceTo(locationResult.getLastLocation()) > 10) {
                        mCurrentLocation = locationResult.getLastLocation();
                        if (currentMarker != null)
                            currentMarker.setPosition(toLatLng(mCurrentLocation));
                        if (mCurrentLocation != null && asset !=null && asset.getId()!=null) {
                            process(0);
                        }
                    }
                }
            }
        };
    }

    /**
     * Asks for high-accuracy fixes every 2000 ms, accepting them as often as every 1000 ms, and
     * only after at least 1 metre of movement. The 10 metre check in the callback filters them
     * further.
     */
    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setSmallestDisplacement(1);
    }

    /**
     * Wraps the request, so the settings check in startLocationUpdates tests exactly the accuracy
     * it asks for.
     */
    private void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
    }

    /**
     * Checks that the device location settings satisfy the request before registering the
     * callback. Both listeners are scoped to the activity, so they are dropped if the activity
     * stops first.
     */
    private void startLocationUpdates() {
        mSettingsClient
                .checkLocationSettings(mLocationSettingsRequest)
                .addOnSuccessListener(assetDetailActivity, new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        // Returns without registering for updates when neither fine nor coarse
                        // location permission is granted.
                        if (ContextCompat.checkSelfPermission(assetDetailActivity, Manifest.permission.ACCESS_FINE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED &&
                                ContextCompat.checkSelfPermission(assetDetailActivity,
                                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        // Looper.myLooper() is the looper of the thread running this listener, so
                        // location results arrive on that same thread.
                        mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                                mLocationCallback, Looper.myLooper());
                    }
                })
                .addOnFailureListener(assetDetailActivity, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // A settings failure arrives as an ApiException, and its status code
                        // chooses the handling.
                        int statusCode = ((ApiException) e).getStatusCode();
                        switch (statusCode) {
                            // The system shows a dialog asking the user to change the settings.
                            // Its result goes to the host activity under REQUEST_CHECK_SETTINGS,
                            // and the flag stays true.
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                try {
                                    ResolvableApiException rae = (ResolvableApiException) e;
                                    rae.startResolutionForResult(assetDetailActivity, REQUEST_CHECK_SETTINGS);
                                } catch (IntentSender.SendIntentException sie) {
                                }
                                break;
                            // When the settings cannot be changed, the flag is cleared so that a
                            // later startUpdatesLocHandler call, such as the one in onResume,
                            // tries again.
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                mRequestingLocationUpdates = false;
                        }
                    }
                });
    }

    /**
     * Request code passed to startResolutionForResult; the host activity receives it together with
     * the settings dialog's result.
     */
    private static final int REQUEST_CHECK_SETTINGS = 1;

    /**
     * Builds the asset marker at the asset's reported position, centred on that point and flat
     * against the map. An employee with a thumb gets its marker later, from getImageBitMap, once
     * BitMapAsyncTask loads the image. An employee without a thumb gets a generic user icon under
     * a coloured title label. Other asset types get a tinted type icon, or no marker at all when
     * colour or type is missing.
     */
    private void setCurrentDeviceLocation() {
        if (isAvailable()) {
            if (asset != null && asset.getGeoData() != null) {
                LatLng latLng = new LatLng(asset.getGeoData().getLat(),
                        asset.getGeoData().getLng());
                markerOption = new MarkerOptions();
                markerOption.position(latLng);
                markerOption.anchor(0.5f, 0.5f);
                markerOption.flat(true);
                // This employee check is case-sensitive, unlike the one in changeBitmapColor.
                if (asset.getAssetType().equals("EMPLOYEE")) {
                    if (asset.getThumb() != null) {
                        new BitMapAsyncTask(instance).execute(asset.getThumb());
                    } else {
                        IconGenerator iconGenerator = new IconGenerator(assetDetailActivity);
                        final View clusterView = LayoutInflater.from(
                                assetDetailActivity).inflate(R.layout.custom_marker,
                                null);
                        ImageView imgMarker = clusterView
                                .findViewById(R.id.iv_marker);
                        FontTextView tvVehicleNumber = clusterView
                                .findViewById(R.id.tv_veh_number);
                        if (asset.getColor() != null) {
                            tvVehicleNumber.setBackgroundColor(Color.parseColor(asset.getColor()));
                            // Chooses white or black label text against the asset colour, so the
                            // title stays readable.
                            if (Utils.isColorDark(Color.parseColor(asset.getColor()))) {
                                tvVehicleNumber.setTextColor(getResources().getColor(R.color.white));
                            } else {
                                tvVehicleNumber.setTextColor(getResources().getColor(R.color.black));
                            }
                        }
                        if (asset.getTitle() != null) {
                            tvVehicleNumber.setText(asset.getTitle());
                        }
                        // The bundled user image is scaled to the square emp_icon_size and placed
                        // in the label layout. IconGenerator then renders that whole layout into
                        // the marker bitmap, with no bubble background.
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.user);
                        Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap,
                                getResources().getDimensionPixelSize(R.dimen.emp_icon_size), getResources().getDimensionPixelSize(R.dimen.emp_icon_size), true);

                        imgMarker.setImageBitmap(bitmapResized);
                        iconGenerator.setContentView(clusterView);
                        iconGenerator.setBackground(null);
                        markerOption.icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon()));
                        deviceMarker = googleMap.addMarker(markerOption);
                    }
                } else {
                    if (asset.getColor() != null && asset.getType() != null) {
                        markerOption.icon(BitmapDescriptorFactory.fromBitmap(
                                changeBitmapColor(Color.parseColor(asset.getColor()), asset.getType())));
                        deviceMarker = googleMap.addMarker(markerOption);
                    }
                }
            }
        }
    }

    /**
     * Acts only when an asset marker exists. If the new position differs in latitude or longitude,
     * it requests a fresh route from the user's fix and slides the marker from the old position to
     * the new one. Whenever a marker exists, asset is then replaced by the update; without a
     * marker, asset keeps its earlier value.
     */
    private void deviceMarkerUpdate(Asset assetUp) {
        if(deviceMarker!=null){
            if (asset != null) {
                if(asset.getGeoData().getLng() != assetUp.getGeoData().getLng() || asset.getGeoData().getLat() != assetUp.getGeoData().getLat()){
                    // The provider string is only a label. These Location objects just carry the
                    // coordinates used for the bearing and the slide.
                    Location locationCurrent = new Location("google");
                    locationCurrent.setLatitude(asset.getGeoData().getLat());
                    locationCurrent.setLongitude(asset.getGeoData().getLng());

                    Location locationNew = new Location("google");
                    locationNew.setLatitude(assetUp.getGeoData().getLat());
                    locationNew.setLongitude(assetUp.getGeoData().getLng());

                    if(mCurrentLocation!=null && asset !=null && asset.getId()!=null) {
                        process(0);
                    }
                    animateDeviceMarker(locationCurrent,locationNew);
                }
            }
            asset = assetUp;
        }
    }

    /**
     * Requests directions from the user's current fix to the asset, by id. pAPIId comes back as
     * the process argument of onResponse. Callers check that mCurrentLocation, asset and the asset
     * id are non-null first, because this method dereferences them.
     */
    @Override
    public void process(int pAPIId) {
        TrackAPIManager
                .getInstance()
                .getAssetDirection(instance,
                        application.getCurrentUser(),
                        mCurrentLocation.getLatitude(),
                        mCurrentLocation.getLongitude(),
                        asset.getId(),
                        pAPIId);
    }

    /**
     * Hides the loader on every response. On success with a map, if no route lines exist yet (the
     * first response after a start or reset), it also draws the user and asset markers before the
     * route. On failure it clears the whole map and calls resetMap, which nulls mCurrentLocation,
     * so the next fix counts as a first fix and retries the request.
     */
    @Override
    public void onResponse(GenericResponse pResponse, APIError pError,
                           int process) {
        pb_loader.setVisibility(View.GONE);

        boolean success = Utils.handleResponse(this,
                pError, pResponse, activity, process);
        if (success && googleMap != null) {
            AssetDirectionResponse response = (AssetDirectionResponse) pResponse;
            if (polyLine1 == null && polyline2 == null) {
                drawCurrentMarker(mCurrentLocation);
                setCurrentDeviceLocation();
            }
            drawRoute(response);
        } else {
            if (googleMap != null) {
                googleMap.clear();
                resetMap();
            }
        }
    }

    /**
     * Checked before markers are built, so nothing is added once the fragment is detached.
     */
    @Override
    public boolean isAvailable() {
        return isAdded();
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onLogOut(int logOutCode) {

    }

    @Override
    public Object getEntity(int process) {
        return null;
    }

    @Override
    public void onRequestTimeOut() {

    }

    /**
     * Updates the device marker with fresh live data.
     */
    public void updatedLiveData(Asset result) {
        deviceMarkerUpdate(result);
    }

    /**
     * Adds the green user marker only once. Later fixes move this marker from the location
     * callback instead of replacing it.
     */
    private void drawCurrentMarker(Location result) {
        if (googleMap != null && result != null) {
            if (currentMarker == null) {

                currentMarker = googleMap.addMarker(new MarkerOptions()
                        .position(toLatLng(result))
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
            }
        }
    }

    /**
     * Replaces both route lines, rebuilds the route from the response path and restarts the sweep.
     * It then shows or hides the distance and time card.
     */
    private void drawRoute(AssetDirectionResponse pData) {

        if (polyLine1 != null && polyline2 != null) {
            polyLine1.remove();
            polyLine1 = null;
            polyline2.remove();
            polyline2 = null;
        }
        if (pData != null && googleMap != null) {
            rl_all_view.setVisibility(View.VISIBLE);

            // Each path point goes into both the line and the bounds. An empty path makes
            // LatLngBounds.Builder.build() throw IllegalStateException.
            List<LatLng> ptsLine = new ArrayList<LatLng>();
            LatLngBounds.Builder bld = new LatLngBounds.Builder();
            for (AssetDirectionResponse.RouteData route : pData.getPath()) {
                LatLng latLng = new LatLng(route.getLat(), route.getLng());
                ptsLine.add(latLng);
                bld.include(latLng);
            }
            boundsMap = bld.build();
            // Integer math: for example, a 1080 px wide screen gives 1080 * 10 / 100 = 108 px of
            // padding.
            int padding = (assetDetailActivity).getResources().getDisplayMetrics().widthPixels * 10 / 100; // offset from edges of the map in pixels
            if (resetPolyline) {
                resetPolyline = false;
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(boundsMap, padding);
                googleMap.animateCamera(cu);
            }
            PolylineOptions polyOptions = new PolylineOptions();
            polyOptions.color(Color.GRAY);
            polyOptions.width(8);
            polyOptions.startCap(new SquareCap());
            polyOptions.endCap(new SquareCap());
            polyOptions.jointType(JointType.ROUND);
            polyOptions.addAll(ptsLine);

            // The black line starts with no points; animatePolyline fills it with a growing prefix
            // of the gray line's points.
            PolylineOptions polyOptions2 = new PolylineOptions();
            polyOptions2.width(8);
            polyOptions2.color(Color.BLACK);
            polyOptions2.startCap(new SquareCap());
            polyOptions2.endCap(new SquareCap());
            polyOptions2.jointType(JointType.ROUND);

            polyLine1 = googleMap.addPolyline(polyOptions);
            polyline2 = googleMap.addPolyline(polyOptions2);

            // Restarts the sweep, so the new route animates from its first point.
            startRepeatingPAnimate();
        }

        // When both values are present, the card is shown, and 150 px of bottom map padding keeps
        // the camera and map controls clear of it. This padding stays in force for later camera
        // moves, including showDevice.
        if (pData.getDistance() != null && pData.getTime() != null) {
            cv_bottom_view.setVisibility(View.VISIBLE);
            tv_distance.setText(pData.getDistance());
            tv_time.setText(pData.getTime());
            int bottom = 150;
            googleMap.setPadding(0, 0, 0, bottom);
        } else {
            cv_bottom_view.setVisibility(View.GONE);
        }
    }

    /**
     * Runs one 2000 ms linear sweep from 0 to 100 percent. On each frame the black line is set to
     * that share of the gray line's points: for example, 50 points at 40 percent gives 50 * 0.40 =
     * 20, so points 0 to 19 are shown. Frames change nothing while either line is missing, such as
     * before the first route or after a reset.
     */
    private void animatePolyline() {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 100);
        valueAnimator.setDuration(2000L);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                if (polyLine1 != null && polyline2 != null) {
                    List<LatLng> polyLineList = polyLine1.getPoints();
                    float percantageCompletion = (int) valueAnimator.getAnimatedValue();
                    int newPoints = (int) (polyLineList.size() * (percantageCompletion / 100.0f));
                    List<LatLng> p = polyLineList.subList(0, newPoints);
                    polyline2.setPoints(p);
                }
            }
        });
        valueAnimator.start();
    }

    /**
     * Completes an employee marker once BitMapAsyncTask delivers the photo. It returns early if
     * the fragment is detached, the bitmap is missing, resetMap has cleared markerOption, or the
     * map is not ready, so a late photo adds nothing.
     */
    @Override
    public void getImageBitMap(Bitmap bitmap) {
        if (!isAvailable() || bitmap == null || markerOption == null || googleMap == null) {
            return;
        }
        IconGenerator iconGenerator = new IconGenerator(assetDetailActivity);
        final View clusterView = LayoutInflater.from(
                assetDetailActivity).inflate(R.layout.custom_marker,
                null);
        ImageView imgMarker = clusterView
                .findViewById(R.id.iv_marker);
        FontTextView tvVehicleNumber = clusterView
                .findViewById(R.id.tv_veh_number);
        if (asset.getColor() != null) {
            tvVehicleNumber.setBackgroundColor(Color.parseColor(asset.getColor()));
            if (Utils.isColorDark(Color.parseColor(asset.getColor()))) {
                tvVehicleNumber.setTextColor(getResources().getColor(R.color.white));
            } else {
                tvVehicleNumber.setTextColor(getResources().getColor(R.color.black));
            }
        }
        if (asset.getTitle() != null) {
            tvVehicleNumber.setText(asset.getTitle());
        }
        // Scales the photo to the square emp_icon_size and crops it with Utils.getCroppedBitmap
        // before placing it in the label layout, which IconGenerator renders without a background.
        Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap,
                getResources().getDimensionPixelSize(R.dimen.emp_icon_size), getResources().getDimensionPixelSize(R.dimen.emp_icon_size), true);

        imgMarker.setImageBitmap(Utils.getCroppedBitmap(bitmapResized));
        iconGenerator.setContentView(clusterView);
        iconGenerator.setBackground(null);
        markerOption.icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon()));
        deviceMarker = googleMap.addMarker(markerOption);
    }

    /**
     * Picks the personal device marker for the ASSET or EMPLOYEE types, ignoring case, and
     * otherwise the vehicle image for vehicleType. The decoded image is copied into a mutable
     * ARGB_8888 bitmap and redrawn through a SRC_IN colour filter. That filter tints its visible
     * pixels with color while following their alpha.
     */
    private Bitmap changeBitmapColor(int color, String vehicleType) {
        int drawableID = 0;
        if (asset.getAssetType().equalsIgnoreCase("ASSET") ||
                asset.getAssetType().equalsIgnoreCase("EMPLOYEE")) {
            drawableID = R.drawable.prsnl_dvc_marker;
        } else {
            drawableID = Utils.getVehicleImgType(vehicleType);
        }
        Bitmap sourceBitmap = BitmapFactory.decodeResource(getResources(), drawableID);
        Bitmap resultBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        ColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
        paint.setColorFilter(filter);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(resultBitmap, 0, 0, paint);
        return resultBitmap;
    }

    /**
     * Slides the asset marker toward endLocation over 5000 ms, starting from where the marker is
     * now rather than from startLocation. An update that arrives mid-slide therefore continues
     * from the current spot without a jump. The bearing is still computed from startLocation to
     * endLocation, and it is applied to every asset type except EMPLOYEE. A slide already running
     * is cancelled first, so the earlier animator stops moving the marker. Exceptions inside a
     * frame are swallowed.
     */
    public void animateDeviceMarker(Location startLocation, Location endLocation) {
        if(deviceMarker!=null){
            final LatLngInterpolator latLngInterpolator = new LatLngInterpolator.LinearFixed();
            ValueAnimator valueAnimator = new ValueAnimator();
            final LatLng startPosition = deviceMarker.getPosition();
            final float bearingValue = getBearing(toLatLng(startLocation), toLatLng(endLocation));


            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    try {
                        if(deviceMarker==null) return;
                        float v = valueAnimator.getAnimatedFraction();
                        LatLng newPosition = latLngInterpolator.interpolate(v, startPosition, toLatLng(endLocation));
                        if(!asset.getAssetType().equals("EMPLOYEE"))
                            deviceMarker.setRotation(bearingValue);
                        deviceMarker.setPosition(newPosition);
                        deviceMarker.hideInfoWindow();
                    } catch (Exception ex) {

                    }
                }
            });
            valueAnimator.setFloatValues(0, 1); // Ignored.
            valueAnimator.setDuration(5000);
            if (deviceMarkerAnimator != null) {
                deviceMarkerAnimator.cancel();
            }
            deviceMarkerAnimator = valueAnimator;
            valueAnimator.start();
        }
    }

    /**
     * Returns a bearing in degrees, clockwise from north, with the branch chosen by which way
     * latitude and longitude change. From (0,0) to (1,1) the result is atan(1) = 45; from (1,0) to
     * (0,1) it is 90 - 45 + 90 = 135; from (1,1) to (0,0) it is 45 + 180 = 225; from (0,1) to
     * (1,0) it is 90 - 45 + 270 = 315. Due east at equal latitude divides by zero, giving
     * infinity; atan turns that into 90, and the second branch returns 90.
     */
    private float getBearing(LatLng startPosition, LatLng endPosition) {
        double deltaLat = Math.abs(startPosition.latitude - endPosition.latitude);
        double deltaLong = Math.abs(startPosition.longitude - endPosition.longitude);

        if (startPosition.latitude < endPosition.latitude && startPosition.longitude < endPosition.longitude) {
            return (float) (Math.toDegrees(Math.atan(deltaLong / deltaLat)));
        } else if (startPosition.latitude >= endPosition.latitude && startPosition.longitude < endPosition.longitude) {
            return (float) (90 - Math.toDegrees(Math.atan(deltaLong / deltaLat)) + 90);
        } else if (startPosition.latitude >= endPosition.latitude && startPosition.longitude >= endPosition.longitude) {
            return (float) (Math.toDegrees(Math.atan(deltaLong / deltaLat)) + 180);
        } else if (startPosition.latitude < endPosition.latitude && startPosition.longitude >= endPosition.longitude) {
            return (float) (90 - Math.toDegrees(Math.atan(deltaLong / deltaLat)) + 270);
        }
        return -1;
    }

    /**
     * Maps a fraction from 0 to 1 onto a point between a and b.
     */
    private interface LatLngInterpolator {
        LatLng interpolate(float fraction, LatLng a, LatLng b);

        /**
         * Latitude moves linearly. For longitude, a delta above 180 is wrapped: from 170 to -170,
         * the delta -340 becomes -340 + 360 = 20, so the halfway point is 180 rather than 0.
         * LatLng brings any longitude past 180 back into range.
         */
        class LinearFixed implements LatLngInterpolator {
            @Override
            public LatLng interpolate(float fraction, LatLng a, LatLng b) {
                double lat = (b.latitude - a.latitude) * fraction + a.latitude;
                double lngDelta = b.longitude - a.longitude;
                // Take the shortest path across the 180th meridian.
                if (Math.abs(lngDelta) > 180) {
                    lngDelta -= Math.signum(lngDelta) * 360;
                }
                double lng = lngDelta * fraction + a.longitude;
                return new LatLng(lat, lng);
            }
        }

        /**
         * Plain linear interpolation in both coordinates with no wrapping, so going from 170 to
         * -170 it passes through 0.
         */
        class Linear implements LatLngInterpolator {
            @Override
            public LatLng interpolate(float fraction, LatLng a, LatLng b) {
                double lat = (b.latitude - a.latitude) * fraction + a.latitude;
                double lng = (b.longitude - a.longitude) * fraction + a.longitude;
                return new LatLng(lat, lng);
            }
        }
    }

    /**
     * Snaps the camera back to the route bounds without animation, using the same 10 percent width
     * padding as the first fit. It does nothing until a route has been drawn.
     */
    public void showDevice() {
        if (polyLine1 != null && polyline2 != null && boundsMap != null && googleMap != null) {
            int padding = (assetDetailActivity).getResources().getDisplayMetrics().widthPixels * 10 / 100; // offset from edges of the map in pixels
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(boundsMap, padding);
            googleMap.moveCamera(cu);
        }
    }

    /**
     * Releases everything the dialog started, and runs from both onDismiss and onDestroy. Its
     * steps first check the request flag or for null references, so a second run has little left
     * to do. The map is reset and the newFragment field on assetLiveFragment is cleared only when
     * assetLiveFragment is set.
     */
    private void clearData() {
        stopLocationUpdates();

        if(assetLiveFragment != null) {
            assetLiveFragment.newFragment = null;
            resetMap();
        }
        removeCallBackPAnimate();
    }

    /**
     * Cancels only the next pending sweep post. An animator that is already running keeps going
     * until its 2000 ms end.
     */
    private void removeCallBackPAnimate(){
        if (mHandlerAnimate != null) {
            mHandlerAnimate.removeCallbacks(mStatusCheckerAnimate);
        }
    }

    /**
     * Removes the route lines and markers from the map and drops their references, while googleMap
     * itself stays set. Nulling mCurrentLocation and markerOption makes the next fix restart the
     * route request and a late photo add nothing.
     */
    private void resetMap(){
        boundsMap = null;
        mCurrentLocation = null;
        if (polyLine1 != null) {
            polyLine1.remove();
            polyLine1 = null;
        }
        if (polyline2 != null) {
            polyline2.remove();
            polyline2 = null;
        }

        markerOption = null;

        if (deviceMarker != null) {
            deviceMarker.remove();
            deviceMarker = null;
        }
        if (currentMarker != null) {
            currentMarker.remove();
            currentMarker = null;
        }
        removeCallBackPAnimate();
    }
    /**
     * Copies only latitude and longitude; the other fields of the Location are dropped.
     */
    private static LatLng toLatLng(Location mCurrentLocation) {
        return new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
    }



    /**
     * Restarts location updates and the sweep whenever the dialog comes back to the foreground.
     * The sweep runs even before a route exists, because animatePolyline skips frames while the
     * lines are missing.
     */
    @Override
    public void onResume() {
        super.onResume();
        startUpdatesLocHandler();
        startRepeatingPAnimate();
    }

    /**
     * Pauses both, so no fixes or sweeps run while the dialog is in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopLocationUpdates();
        removeCallBackPAnimate();
    }
    /**
     * After clearData, removes the map child fragment through the activity's fragment manager. Any
     * exception during this teardown is caught, so destruction continues.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        clearData();
        try {
            Fragment fragment = getFragmentManager().findFragmentById(R.id.map_dialog);
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.remove(fragment);
            ft.commit();
            ft.commitAllowingStateLoss();

        } catch (Exception ex) {

        }
    }

    /**
     * Dismissing releases location updates, markers and the sweep straight away, without waiting
     * for onDestroy.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        clearData();
    }
}
