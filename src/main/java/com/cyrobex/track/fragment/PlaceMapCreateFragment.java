/*
 * Lets a user create or edit a saved place by panning a map under a fixed center marker,
 * reverse-geocoding each new center and searching addresses. init reads an optional place id,
 * buildViews wires the search bar, map-type toggle, keyboard handling and the card that opens the
 * create dialog, and refreshFragment starts the map. Once the map is ready, create mode waits for
 * a device location and edit mode loads the place (request 5) before showing it. Each API call
 * goes out through process with a request type and comes back in onResponse under the same type (1
 * reverse, 3 delete, 4 search, 5 load).
 */
package com.cyrobex.track.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.helper.SoftKeyboard;
import com.cyrobex.track.model.Bounds;
import com.cyrobex.track.model.GeoFence;
import com.cyrobex.track.model.MapCoordinate;
import com.cyrobex.track.model.Place;
import com.cyrobex.track.model.Reverse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.PlaceSearchResponse;
import com.cyrobex.track.response.PlacesResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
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
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.List;

public class PlaceMapCreateFragment extends GenericFragment implements APICallBack {
    private ProgressBar pb_loader;
    /**
     * Always this fragment; passed to TrackAPIManager as the APICallBack so that responses arrive
     * in onResponse.
     */
    private PlaceMapCreateFragment instance;
    private SupportMapFragment mapFragment;
    private GoogleMap googleMap;
    private FontTextView tv_place_address;
    private FontBoldTextView tv_places_add;
    /**
     * The place being created or edited; buildViews gives it the argument id, request 5 replaces
     * it with the loaded place, and each reverse-geocode result overwrites its address.
     */
    private Place place;
    private RelativeLayout rl_search_top;
    private ImageView iv_place_marker, iv_satellite;
    private View iv_satelite_loc_container;
    private CardView cv_map_places;
    private Location location;
    /**
     * Map position last sent for reverse geocoding, or the loaded place's position; the create
     * dialog and sharePlace both read it, so it tracks the current map center once camera
     * listening is on.
     */
    private LatLng latLng;
    /**
     * Null means create mode; a non-null id switches onMapReady to loading and showing that place.
     */
    private String place_Id = null;
    private FontEditTextView et_search;
    private ImageView reset, search;
    /**
     * Mirrors the search box text on each change, and is set to null on reset and on pause, so
     * request 4 always searches what was last typed.
     */
    private String searchQuery = null;
    private LinearLayout ll_address;
    private ProgressBar search_loader;
    private SoftKeyboard softKeyboard;

    /**
     * Rectangle drawn by drawBounds for a search result; kept so that a new result or reset can
     * remove it.
     */
    private Polygon polygon;
    private PolygonOptions polygonOptions;

    @Override
    public void init(LayoutInflater inflater, ViewGroup container,
                     Bundle savedInstanceState) {
        // count is reset here, so each new view starts the location retry budget from zero.
        rootView = inflater.inflate(R.layout.fragment_create_places, container, false);
        instance = this;
        count = 0;
        Bundle bundle = getArguments();
        if (bundle != null) {
            place_Id = bundle.getString("placeId", null);
        }
    }


    @Override
    public Object getEntity(int requestType) {
        // Returns null for every request type.
        return null;
    }


    @Override
    public void buildViews() {
        // Built before any response arrives, so the card click and the reverse-geocode handler
        // always have a Place to write into; in edit mode request 5 replaces it.
        place = new Place();
        place.setId(place_Id);
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        tv_place_address = (FontTextView) findViewById(R.id.tv_places_address);
        rl_search_top = (RelativeLayout) findViewById(R.id.rl_search_top);
        cv_map_places = (CardView) findViewById(R.id.cv_map_places);
        iv_place_marker = (ImageView) findViewById(R.id.iv_place_marker);
        tv_places_add = (FontBoldTextView) findViewById(R.id.tv_places_add);
        iv_satelite_loc_container = findViewById(R.id.iv_satelite_loc_container);
        ll_address = (LinearLayout) findViewById(R.id.ll_address);
        search_loader = (ProgressBar) findViewById(R.id.search_loader);

        iv_satellite = (ImageView) findViewById(R.id.iv_satellite);
        iv_satelite_loc_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps until onMapReady has set googleMap.
                if (googleMap == null) {
                    return;
                }
                // Any map type other than satellite, not only normal, switches to satellite; the
                // icon tint and background show which mode is active.
                if (googleMap.getMapType() != GoogleMap.MAP_TYPE_SATELLITE) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    iv_satellite.setColorFilter(Color.WHITE);
                    iv_satelite_loc_container.setBackgroundResource(R.drawable.bg_locator_selected);
                } else {
                    iv_satellite.setColorFilter(Color.BLACK);
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    iv_satelite_loc_container.setBackgroundResource(R.drawable.bg_locator);
                }
            }
        });

        et_search = (FontEditTextView) findViewById(R.id.et_search);
        search = (ImageView) findViewById(R.id.search);
        reset = (ImageView) findViewById(R.id.reset);

        et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        et_search.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Only onTextChanged records the text; the other two callbacks are intentionally
                // empty.
                searchQuery = s.toString();
            }
        });


        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Undoes a search: clears the text, the result list and the bounds rectangle, then
                // recenters at zoom 15 on the device location in create mode or on the place's
                // stored coordinates in edit mode.
                et_search.setText("");
                searchQuery = null;
                ll_address.removeAllViews();
                // Dropping the options and removing the drawn polygon keeps a later drawBounds
                // from stacking rectangles.
                polygonOptions=null;
                if(polygon!=null){
                    polygon.remove();
                }
                if (place_Id == null) {
                    // getLastKnownLocation also writes the location field, so this updates the
                    // shared value as well.
                    location = getLastKnownLocation();
                    if (location != null) {
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(),
                                location.getLongitude()), 15));
                    }
                } else {
                    if (place != null && place.getLat() != null && place.getLng() != null) {
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(place.getLat(),
                                place.getLng()), 15));
                    }
                }
                // Swaps the reset icon back to the search icon, the reverse of what a submitted
                // search does.
                reset.setVisibility(View.GONE);
                search.setVisibility(View.VISIBLE);
            }
        });

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Returns true for the search action so the event is consumed; the keyboard is
                // hidden even when the query is empty and no request is sent.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // A null or empty query sends nothing and leaves the icons as they are.
                    if (searchQuery != null && searchQuery.length() > 0) {
                        process(4);
                        reset.setVisibility(View.VISIBLE);
                        search.setVisibility(View.GONE);
                    }
                    InputMethodManager imm = (InputMethodManager) baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });


        RelativeLayout softKeyBoardContainer = (RelativeLayout) findViewById(R.id.rl_main);
        InputMethodManager im = (InputMethodManager) baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        softKeyboard = new SoftKeyboard(softKeyBoardContainer, im);
        // While the keyboard is up, the card and center marker are hidden so they don't cover the
        // search results; each change is posted to the UI thread because it touches views.
        softKeyboard.setSoftKeyboardCallback(new SoftKeyboard.SoftKeyboardChanged() {

            @Override
            public void onSoftKeyboardHide() {
                baseActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        cv_map_places.setVisibility(View.VISIBLE);
                        iv_place_marker.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onSoftKeyboardShow() {
                baseActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        cv_map_places.setVisibility(View.GONE);
                        iv_place_marker.setVisibility(View.GONE);
                    }
                });
            }
        });

        cv_map_places.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the create or update dialog with the current center and the place being
                // edited.
                baseActivity.showPlaceCreateDialog(latLng, place, 0);
            }
        });
    }

    /**
     * Runs the location retries on the thread that created the fragment.
     */
    private Handler mHandler = new Handler();
    private int count = 0;

    /**
     * Polls for a device location once a second. startRepeatingTask runs it at once with count 1,
     * and while location stays null it reposts itself through count 10, so at most 11 tries over
     * about 10 seconds. After that, or as soon as a location exists, it stops and falls back to
     * the customer's configured coordinates if both are set, then loads the map only if some
     * location was found.
     */
    Runnable locationRetryTask = new Runnable() {
        public void run() {
            try {
                count++;
                location = getLastKnownLocation();
            } finally {
                // The finally block decides on rescheduling even if the lookup throws, so an
                // exception still counts as a failed try.
                if (location == null && count <= 10) {
                    mHandler.postDelayed(locationRetryTask, 1000);
                } else {
                    stopRepeatingTask();
                    if (app.getConfig().getCustomer().getLat() != null && app.getConfig().getCustomer().getLng() != null && location == null) {
                        location = new Location("google");
                        location.setLatitude(app.getConfig().getCustomer().getLat());
                        location.setLongitude(app.getConfig().getCustomer().getLng());
                    }
                    if (location != null) {
                        loadMap();
                    }
                }
            }
        }
    };

    void startRepeatingTask() {
        // The first try runs at once on the calling thread rather than through the handler.
        locationRetryTask.run();
    }

    void stopRepeatingTask() {
        // Removes any pending retry; onPause calls it so that polling doesn't continue off screen.
        mHandler.removeCallbacks(locationRetryTask);
    }

    /**
     * Create-mode entry once a location exists: shows the add button and search bar, hides the
     * loader, centers at zoom 15 and then starts reverse geocoding on camera moves.
     */
    private void loadMap() {
        tv_places_add.setVisibility(View.VISIBLE);
        rl_search_top.setVisibility(View.VISIBLE);
        tv_places_add.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.add_place)));
        pb_loader.setVisibility(View.GONE);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(),
                location.getLongitude()), 15));
        handleLocationMap();
    }

    public void handleLocationMap() {
        // Each camera move, whether from a user pan or from moveCamera, reverse-geocodes the new
        // center, so the address line follows what sits under the fixed marker.
        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

            @Override
            public void onCameraChange(CameraPosition position) {
                reverseAPi(position.target.latitude, position.target.longitude);
            }
        });
    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int requestType) {
        // Loaders and progress are hidden for every response before Utils.handleResponse decides
        // whether to process it, so a failed request doesn't leave a spinner running.
        Utils.hideProgress(baseActivity);
        search_loader.setVisibility(View.GONE);
        pb_loader.setVisibility(View.GONE);
        if (Utils.handleResponse(this, error, response, baseActivity, requestType)) {
            switch (requestType) {
                case 1:
                    // Reverse result: shows the address and stores it on the place that the create
                    // dialog receives.
                    Reverse reverse = (Reverse) response;
                    iv_place_marker.setVisibility(View.VISIBLE);
                    cv_map_places.setVisibility(View.VISIBLE);
                    tv_place_address.setText(reverse.getAddress());
                    place.setAddress(reverse.getAddress());
                    break;
                case 5:
                    PlacesResponse placesResponse = (PlacesResponse) response;
                    // Null, missing or empty data leaves the map without a place; only the first
                    // entry is used.
                    if (placesResponse != null && placesResponse.getData() != null && !placesResponse.getData().isEmpty()) {
                        place = placesResponse.getData().get(0);
                        showDetails(place);
                    }
                    break;
                case 3:
                    // After a delete, reopens the current channel's menu item, which leaves this
                    // screen.
                    baseActivity.onMenuItemSelected(baseActivity.getCurrentChannel());
                    break;
                case 4:
                    PlaceSearchResponse placeSearchResponse = (PlaceSearchResponse) response;
                    // Search results hide the card and marker; picking a result or a single match
                    // shows them again through the reverse-geocode response.
                    showSearchData(placeSearchResponse.getGeoFence());
                    cv_map_places.setVisibility(View.GONE);
                    iv_place_marker.setVisibility(View.GONE);
                    break;
            }
        }
    }

    private void reverseAPi(Double lat, Double lng) {
        // Shows a fetching label until the type 1 response replaces it with the address.
        tv_place_address.setText(Utils.getLocaleValue(getActivity(), getResources().getString(R.string.feteching)));
        // latLng is set before process(1) because that request reads its coordinates from this
        // field.
        latLng = new LatLng(lat, lng);
        process(1);
    }

    /**
     * Shows a loaded place in one of three ways: a point centers the map and stays editable; a
     * polygon with at least one coordinate is drawn read-only with the search bar, marker and card
     * hidden; with neither, it shows the marker and card over the current view.
     */
    private void showDetails(Place place) {
        if (place != null && googleMap != null) {
            // Clears every marker and shape, including earlier polygons, before drawing this
            // place.
            googleMap.clear();
            place_Id = place.getId();
            boolean edit = true;
            if (place.getLat() != null && place.getLng() != null) {
                latLng = new LatLng(place.getLat(), place.getLng());
                CameraUpdate center = CameraUpdateFactory.newLatLngZoom(latLng, 15);
                googleMap.moveCamera(center);
                iv_place_marker.setVisibility(View.VISIBLE);
                cv_map_places.setVisibility(View.VISIBLE);
            } else {
                if (place.getPolygon() != null && place.getPolygon().getCoordinate() != null && !place.getPolygon().getCoordinate().isEmpty()) {
                    // A polygon place can't be moved with the center marker, so edit is turned off
                    // and the update controls below stay hidden.
                    edit = false;
                    drawPolygon(place.getPolygon().getCoordinate());
                    rl_search_top.setVisibility(View.GONE);
                    iv_place_marker.setVisibility(View.GONE);
                    cv_map_places.setVisibility(View.GONE);
                }else{
                    iv_place_marker.setVisibility(View.VISIBLE);
                    cv_map_places.setVisibility(View.VISIBLE);
                }
            }

            if (place.getAddress() != null && place.getAddress().length() > 0) {
                // Reads the field rather than the parameter; the one caller passes the field
                // itself, so both point to the same Place.
                tv_place_address.setText(this.place.getAddress());
            } else {
                tv_place_address.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.no_address_found)));
            }

            // Update controls and camera-driven reverse geocoding are turned on only when the
            // place_update permission resolves to VISIBLE and the place isn't a polygon.
            if (Utils.getPermissionVisibility(baseActivity, getResources().getString(R.string.place_update)) == View.VISIBLE && edit == true) {
                tv_places_add.setVisibility(View.VISIBLE);
                rl_search_top.setVisibility(View.VISIBLE);
                tv_places_add.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.update_place)));
                handleLocationMap();
            } else {
                tv_places_add.setVisibility(View.GONE);
                rl_search_top.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Chooses by result count: more than one fills a tappable list, exactly one is applied at
     * once, and zero or null hides the list.
     */
    private void showSearchData(List<GeoFence> geoFences) {
        ll_address.removeAllViews();
        if (geoFences != null) {
            if (geoFences.size() > 1) {
                ll_address.setVisibility(View.VISIBLE);
                for (final GeoFence geoFence : geoFences) {
                    // Results without geo data are skipped and get no row.
                    if (geoFence.getGeoData() == null) {
                        continue;
                    }
                    // Each row's click copies the address into the search box with the cursor at
                    // the end, reverse-geocodes its point, outlines its bounds, then clears the
                    // list.
                    View view = LayoutInflater.from(baseActivity).inflate(R.layout.place_search_item, null);
                    RelativeLayout rl_conatiner = (RelativeLayout) view.findViewById(R.id.rl_conatiner);
                    FontTextView tv_title = (FontTextView) view.findViewById(R.id.tv_title);
                    tv_title.setText(geoFence.getGeoData().getAddress());
                    rl_conatiner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            et_search.setText(geoFence.getGeoData().getAddress());
                            et_search.setSelection(et_search.getText().length());
                            reset.setVisibility(View.VISIBLE);
                            search.setVisibility(View.GONE);
                            reverseAPi(geoFence.getGeoData().getLat(), geoFence.getGeoData().getLng());
                            drawBounds(geoFence.getBound());
                            ll_address.removeAllViews();
                            cv_map_places.setVisibility(View.VISIBLE);
                            iv_place_marker.setVisibility(View.VISIBLE);
                        }
                    });
                    ll_address.addView(view);
                }
            } else if (geoFences.size() == 1) {

                // With a single match, a missing point shows a no-place toast but its bounds are
                // still drawn if present.
                if (geoFences.get(0).getGeoData() != null) {
                    reverseAPi(geoFences.get(0).getGeoData().getLat(), geoFences.get(0).getGeoData().getLng());
                } else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.no_place_found)), Toast.LENGTH_SHORT);
                }
                if (geoFences.get(0).getBound() != null) {
                    drawBounds(geoFences.get(0).getBound());
                } else {
                    // With no bounds, the camera instead centers on the point at zoom 15, when one
                    // exists.
                    if(geoFences.get(0).getGeoData()!=null){
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(geoFences.get(0).getGeoData().getLat(),
                                geoFences.get(0).getGeoData().getLng()), 15));
                    }
                }
            } else {
                ll_address.setVisibility(View.GONE);
            }
        } else {
            ll_address.setVisibility(View.GONE);
        }
    }


    @Override
    public void refreshFragment() {
        // Takes a fresh location first so onMapReady can skip the retry loop when one is already
        // known.
        location = getLastKnownLocation();
        initilizeMap();
    }

    private void initilizeMap() {
        // The SupportMapFragment is looked up only while no map has been received; a later call
        // reuses the held instance.
        if (googleMap == null) {
            mapFragment = (SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.map_places);
        }
        getChildFragmentManager().beginTransaction().replace(R.id.map_places, mapFragment).commit();

        mapFragment.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(GoogleMap google) {
                // The map arrives asynchronously, so every googleMap use elsewhere is only reached
                // after this assignment.
                googleMap = google;
                googleMap.getUiSettings().setZoomGesturesEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                googleMap.setMyLocationEnabled(true);
                // Traffic is enabled only when the customer setting asks for it.
                if(baseActivity.customerShowTraffic()){
                    googleMap.setTrafficEnabled(true);
                }

                // Move the my-location button to the bottom of the map
                View mapView = mapFragment.getView();
                if (mapView!= null && mapView.findViewById(Integer.parseInt("1")) != null) {
                    View locationButton = ((View) mapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
                    RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
                    // Clearing the top rule before adding the bottom one stops the two from
                    // conflicting; setMargins takes left, top, right, bottom, so the button sits
                    // 30 px from the right and 60 px from the bottom.
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    rlp.setMargins(0, 0, 30, 60);
                }

                // Create mode needs a location before centering; edit mode centers from the loaded
                // place instead.
                if (place_Id == null) {
                    if (isAvailable() && googleMap != null) {
                        if (location == null) {
                            startRepeatingTask();
                        } else {
                            loadMap();
                        }
                    }
                } else {
                    // In edit mode the place is fetched first, and without update permission every
                    // gesture and control is turned off so the map is view-only.
                    process(5);
                    if (Utils.getPermissionVisibility(baseActivity, getResources().getString(R.string.place_update)) == View.GONE) {
                        googleMap.getUiSettings().setZoomGesturesEnabled(false);
                        googleMap.getUiSettings().setScrollGesturesEnabled(false);
                        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                        googleMap.getUiSettings().setCompassEnabled(false);
                        googleMap.getUiSettings().setRotateGesturesEnabled(false);
                        googleMap.getUiSettings().setTiltGesturesEnabled(false);
                        googleMap.getUiSettings().setZoomControlsEnabled(false);
                    }

                }
            }
        });
    }

    @Override
    public void process(int requestType) {
        // Each request passes its type through unchanged so that onResponse can branch on it;
        // unknown types do nothing.
        switch (requestType) {
            case 5:
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().getPlace(this.instance, app.getCurrentUser(), place_Id, requestType);
                break;
            case 3:
                Utils.showProgress(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.loading)), false, baseActivity);
                // Delete and reverse use endpoints taken from the configured URL map, while load
                // and search go through dedicated TrackAPIManager methods.
                TrackAPIManager.getInstance().placeDelete(this.instance, app.getConfig().getUrls().get("place/delete"), app.getCurrentUser(), place_Id, requestType);
                break;
            case 1:
                // Reads latLng, so reverseAPi must set it before calling this.
                TrackAPIManager.getInstance().placeReverse(this.instance, app.getConfig().getUrls().get("reverse"), app.getCurrentUser(), latLng.latitude, latLng.longitude, requestType);
                break;
            case 4:
                search_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().getAddress(this.instance, app.getCurrentUser(), searchQuery, requestType);
                break;
        }
    }

    /**
     * Asks every enabled provider for its last fix and keeps the one with the smallest accuracy
     * value, meaning the tightest radius; for example, fixes of 20 m and 5 m yield the 5 m fix.
     * Providers with no fix are skipped, and with none at all the result is null.
     */
    private Location getLastKnownLocation() {
        LocationManager mLocationManager = (LocationManager) baseActivity.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = mLocationManager.getProviders(true);
        // Writes the shared location field as it goes, so callers see it change even before the
        // return.
        location = null;
        for (String provider : providers) {
            Location l = mLocationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            if (location == null || l.getAccuracy() < location.getAccuracy()) {
                location = l;
            }
        }
        return location;
    }

    public void placeDelete() {
        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
            @Override
            public void onYes() {
                // Only a confirmed yes sends the delete; no does nothing.
                process(3);
            }

            @Override
            public void onNo() {

            }
        }, Utils.getLocaleValue(getActivity(), getResources().getString(R.string.are_sure)), Utils.getLocaleValue(getActivity(), getResources().getString(R.string.confirm_delete)) + " " + place.getTitle(), null).show(getActivity().getSupportFragmentManager(), Utils.getLocaleValue(getActivity(), getResources().getString(R.string.confirm)));
    }

    public void sharePlace() {
        // Does nothing until a position is known; otherwise shares a plain-text map link for the
        // current point through the system chooser.
        if (latLng != null) {
            String uri = "http://maps.google.com/maps?q=loc:" + latLng.latitude + "," + latLng.longitude;
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, uri);
            startActivity(Intent.createChooser(sendIntent, Utils.getLocaleValue(baseActivity, getResources().getString(R.string.share_via))));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because the keyboard helper exists only after buildViews has run.
        if (softKeyboard != null) {
            softKeyboard.unRegisterSoftKeyboardCallback();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the search on pause so a returning user starts with an empty box and no stale
        // query.
        et_search.setText("");
        searchQuery = null;
        stopRepeatingTask();
    }

    private void drawMarker(LatLng point) {
        // Draggable markers using the select_marker icon mark each polygon vertex.
        googleMap.addMarker(new MarkerOptions()
                .position(point)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.select_marker))
                .draggable(true));
    }

    /**
     * Adds one marker per vertex, draws the filled polygon and fits the camera to all vertices;
     * the builder needs at least one point, which showDetails checks before calling.
     */
    private void drawPolygon(List<MapCoordinate> mapCoordinates) {
        PolygonOptions rectOptions = new PolygonOptions();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (MapCoordinate coordinate : mapCoordinates) {
            LatLng place = new LatLng(coordinate.getLatitude(), coordinate.getLongitude());
            drawMarker(place);
            rectOptions.add(place);
            builder.include(place);
        }
        LatLngBounds bounds = builder.build();
        rectOptions.strokeColor(Color.BLUE);
        rectOptions.fillColor(Color.parseColor("#00b6c6"));
        rectOptions.strokeWidth(2);
        // The returned Polygon isn't stored, so reset and drawBounds leave it; only
        // googleMap.clear removes it.
        googleMap.addPolygon(rectOptions);
        int width = getResources().getDisplayMetrics().widthPixels;
        // Padding is 10% of screen width in pixels with integer division; for example, 1080 px
        // gives 108 px.
        int padding = (width * 10) / 100;
        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
    }

    /**
     * Replaces any earlier search rectangle, then draws the box given by two corners and fits the
     * camera to a slightly widened version of it; a null bounds only removes the old one.
     */
    private void drawBounds(Bounds northsouthlatlng) {
        if (polygon != null) {
            polygon.remove();
        }

        if (polygonOptions != null) {
            polygonOptions = null;
        }
        if (northsouthlatlng != null) {
            // Corners go in ring order northeast, southeast, southwest, northwest, combining the
            // two latitudes with the two longitudes.
            polygonOptions = new PolygonOptions()
                    .add(new LatLng(northsouthlatlng.getNortheast().getLat(), northsouthlatlng.getNortheast().getLng()))
                    .add(new LatLng(northsouthlatlng.getSouthwest().getLat(), northsouthlatlng.getNortheast().getLng()))
                    .add(new LatLng(northsouthlatlng.getSouthwest().getLat(), northsouthlatlng.getSouthwest().getLng()))
                    .add(new LatLng(northsouthlatlng.getNortheast().getLat(), northsouthlatlng.getSouthwest().getLng()))
                    .strokeWidth(2)
                    .strokeColor(Color.BLUE)
                    .fillColor(Color.parseColor("#00b6c6"));

            polygon = googleMap.addPolygon(polygonOptions);

            int width = getResources().getDisplayMetrics().widthPixels;
            int padding = (width * 10) / 100;

            // The camera fits the widened bounds rather than the exact rectangle, so the box edges
            // don't touch the screen edge.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(getLatLngBounds(northsouthlatlng), padding));
        }
    }

    /**
     * Builds the box from its two corners, then extends it outward by offsetting each corner
     * diagonally.
     */
    private LatLngBounds getLatLngBounds(Bounds northsouthlatlng) {
        List<LatLng> list = new ArrayList<LatLng>();
        list.add(new LatLng(northsouthlatlng.getNortheast().getLat(), northsouthlatlng.getNortheast().getLng()));
        list.add(new LatLng(northsouthlatlng.getSouthwest().getLat(), northsouthlatlng.getSouthwest().getLng()));

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng latLng : list) {
            builder.include(latLng);
        }

        LatLngBounds latLngBounds = builder.build();

        //Build the bounds to be wider than the area with padding
        LatLng northeast = SphericalUtil.computeOffset(latLngBounds.northeast, (Math.sqrt(2.0) * 104.52), 45);
        LatLng southwest = SphericalUtil.computeOffset(latLngBounds.southwest, (Math.sqrt(2.0) * 104.52), 225);
        // The builder still holds the original corners, so adding the offset points only makes the
        // bounds larger.
        builder.include(northeast);
        builder.include(southwest);
        latLngBounds = builder.build();
        return latLngBounds;
    }


}
