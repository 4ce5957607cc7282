/*
 * Lets the user draw a geofence on a Google map, either as a circle (a tapped centre plus a
 * seek-bar radius) or as a polygon (tapped markers reordered by ConvexHullSorting). It can also
 * search places to move the camera, hand the drawn shape to the host activity's add dialog, or
 * delete a stored fence. init reads the arguments first, buildViews wires the controls, and
 * refreshFragment loads the map asynchronously; only after onMapReady sets googleMap can the
 * drawing methods run, since each of them dereferences it. The handlers all share the fields
 * shape, circleLatLng, polygonMarkerList, polygonSortLatLng, circle and polygon, and every tap,
 * drag, reset or search rewrites them together. actionType 1 starts from the device location with
 * an empty map, while other values redraw the fence parsed from the "data" argument.
 */
package com.cyrobex.track.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.helper.ConvexHullSorting;
import com.cyrobex.track.model.Bounds;
import com.cyrobex.track.model.GeoFence;
import com.cyrobex.track.model.GeoTargetCircle;
import com.cyrobex.track.model.GeoTargetPolygon;
import com.cyrobex.track.model.GeoTargetResponse;
import com.cyrobex.track.model.MapCoordinate;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.PlaceSearchResponse;
import com.cyrobex.track.util.Utils;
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
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.gson.Gson;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * This instance is itself the map click and marker drag listener and the API callback;
 * initializeMap registers it with the map, and process passes it to TrackAPIManager.
 */
public class GeoFenceCreateFragment extends GenericFragment implements GoogleMap.OnMapClickListener, APICallBack, GoogleMap.OnMarkerDragListener {

    /**
     * Stays null until onMapReady, so reset, drawMarker, drawCircle and drawPolygon must not run
     * before the map is delivered.
     */
    private GoogleMap googleMap;
    private SupportMapFragment mapFragment;
    private LinearLayout ll_address, ll_btn, ll_circle_instr, ll_polygon_instr,ll_radius_show;
    private FontEditTextView et_search;
    private ImageView search, searchReset, iv_help,iv_satellite;
    private ProgressBar search_loader;
    public static final String CIRCLE = "CIRCLE";
    public static final String POLYGON = "POLYGON";
    /**
     * Centre of the circle the user placed in this session; null when none is placed, in which
     * case sendRequest falls back to the stored circle for actionType 2.
     */
    private LatLng circleLatLng = null;
    /**
     * Markers currently standing for polygon vertices; after drawPolygon or drawViewUpdate each
     * marker in it carries itself as its tag.
     */
    private List<Marker> polygonMarkerList = null;
    /**
     * Vertices in the order produced by ConvexHullSorting, or in stored order when redrawn from a
     * saved fence; sendRequest sends exactly this list.
     */
    private List<LatLng> polygonSortLatLng = null;
    private Button btn_add, btn_reset, btn_circle, btn_polygon;
    private PolygonOptions polygonOptions;
    private Polygon polygon;
    private GeoTargetCircle geoTargetCircle = null;
    private GeoTargetPolygon geoTargetPolygon = null;
    /**
     * Seek bar maximum; the progress value goes straight into CircleOptions.radius, so the slider
     * covers 0 to 2000 metres.
     */
    private static int MAX_RADIUS = 2000;
    /**
     * Starting radius of the seek bar, and also the smallest radius sendRequest accepts (progress
     * of at least 50).
     */
    private static int PROGRESS = 50;
    private SeekBar seekBarRadius;
    private TextView tv_current_radius;
    private Circle circle;
    /**
     * The fence passed in through the "data" argument, or an empty object when there is none;
     * edits copy its title and id, and geoFenceDelete deletes it.
     */
    private GeoTargetResponse geoTargetResponse = null;
    /**
     * Read from the "type" argument with default 1; value 1 takes the create path, and other
     * values take the edit path that draws the stored fence.
     */
    private int actionType;
    /**
     * Reference to this fragment for use inside anonymous callbacks, where plain this would name
     * the callback object.
     */
    private GeoFenceCreateFragment instance;
    /**
     * Kept equal to the search box text by the TextWatcher, because the search request reads this
     * field rather than the view.
     */
    private String searchQuery = null;
    /**
     * CIRCLE, POLYGON or null; map taps, drags and the clear button do nothing while it is null.
     */
    private String shape = null;
    private RelativeLayout rl_search_top;
    private View iv_satelite_loc_container;

    /**
     * reset clears the whole map and sets circleLatLng to null, so the marker and the centre must
     * be set after it; in the other order the new centre would be lost at once.
     */
    private void drawCircle(LatLng latLng, float radius) {
        reset();
        drawMarker(latLng);
        this.circleLatLng = latLng;
        // googleMap.clear removes the overlay but leaves the old Circle reference behind, so the
        // field is dropped here before the new circle is stored.
        if (circle != null) {
            circle.remove();
            circle = null;
        }
        circle = googleMap.addCircle(new CircleOptions()
                .center(latLng)
                .radius(radius)
                .strokeWidth(2)
                .strokeColor(Color.BLUE)
                .fillColor(Color.parseColor("#00b6c6")));

        ll_circle_instr.setVisibility(View.GONE);
        // In edit mode without the update permission, the help icon and radius panel stay hidden
        // so that only the shape is shown.
        if (actionType == 2 && Utils.getPermissionVisibility(baseActivity, getResources().getString(R.string.geofence_update)) == View.GONE) {
            iv_help.setVisibility(View.GONE);
            ll_radius_show.setVisibility(View.GONE);
        } else {
            iv_help.setVisibility(View.VISIBLE);
            ll_radius_show.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void buildViews() {
        // Looks up every control from rootView; the click handlers wired below read these fields,
        // so all lookups come first.
        rl_search_top = findViewById(R.id.rl_search_top);
        ll_address = findViewById(R.id.ll_address);
        et_search = findViewById(R.id.et_search);
        search = findViewById(R.id.search);
        searchReset = findViewById(R.id.reset);
        search_loader = findViewById(R.id.search_loader);
        ll_btn = findViewById(R.id.ll_btn);
        iv_help = findViewById(R.id.iv_help);
        btn_add = findViewById(R.id.btn_add);
        btn_reset = findViewById(R.id.btn_clear);
        ll_circle_instr = findViewById(R.id.ll_circle_instr);
        ll_polygon_instr = findViewById(R.id.ll_polygon_instr);
        btn_circle = findViewById(R.id.btn_circle);
        btn_polygon = findViewById(R.id.btn_polygon);
        seekBarRadius = findViewById(R.id.skbar_radius);
        tv_current_radius = findViewById(R.id.tv_current_radius);
        ll_radius_show = findViewById(R.id.ll_radius_show);
        iv_satelite_loc_container = findViewById(R.id.iv_satelite_loc_container);
        iv_satellite = findViewById(R.id.iv_satellite);

        // With max 2000 and progress 50, the slider opens at a 50 m radius.
        seekBarRadius.setMax(MAX_RADIUS);
        seekBarRadius.setProgress(PROGRESS);
        seekBarRadius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
                // Only an existing circle is resized, and the label is skipped too; for example,
                // sliding to 300 with a circle on the map sets its radius to 300 m and the label
                // to the localized radius text followed by 300.
                if(circle != null) {
                    circle.setRadius(seekBar.getProgress());
                    tv_current_radius.setText(Utils.getLocaleValue(baseActivity,getResources().getString(R.string.radius)) + " " + seekBar.getProgress());
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Closing the polygon instructions brings the help icon back so they can be reopened.
        findViewById(R.id.tv_polygon_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ll_polygon_instr.setVisibility(View.GONE);
                iv_help.setVisibility(View.VISIBLE);
            }
        });

        iv_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reopens the instructions for the active tool; a null shape falls through to the
                // polygon panel.
                if (shape != null && shape.equalsIgnoreCase(CIRCLE))
                    ll_circle_instr.setVisibility(View.VISIBLE);
                else
                    ll_polygon_instr.setVisibility(View.VISIBLE);
                iv_help.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.tv_circle_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ll_circle_instr.setVisibility(View.GONE);
                iv_help.setVisibility(View.VISIBLE);
            }
        });

        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All validation and the hand-off to the add dialog happen in sendRequest.
                sendRequest();
            }
        });
        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only once a tool is chosen: it clears the search text, the map and both
                // shape references, then either recentres on the device (create) or redraws the
                // stored fence (edit).
                if(shape != null){
                    et_search.setText("");
                    reset();
                    invisibleAll();
                    resetShape();
                    searchReset.setVisibility(View.GONE);
                    search.setVisibility(View.VISIBLE);
                    if (actionType == 1) {
                        Location location = getLastKnownLocation();
                        if (location != null) {
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15));
                        }
                    } else {
                        drawViewUpdate();
                    }
                }
            }
        });

        et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchQuery = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the clear button, this runs whatever the shape and also drops the query
                // and the result list before the same recentre-or-redraw step.
                et_search.setText("");
                searchQuery = null;
                ll_address.removeAllViews();
                reset();
                invisibleAll();
                resetShape();
                if (actionType == 1) {
                    Location location = getLastKnownLocation();
                    if (location != null) {
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15));
                    }
                } else {
                    drawViewUpdate();
                }
                searchReset.setVisibility(View.GONE);
                search.setVisibility(View.VISIBLE);
            }
        });
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search key is consumed; other editor actions return false so the text
                // field keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (searchQuery != null && searchQuery.length() > 0) {
                        // clearSearch wipes any drawn circle or polygon, so the user must confirm
                        // first when one is on the map; choosing No leaves both the map and the
                        // query untouched.
                        if (circle != null || polygon != null) {
                            ConfirmDialogCallBack confirmDialogCallBack = new ConfirmDialogCallBack() {
                                @Override
                                public void onYes() {
                                    reset();
                                    clearSearch();
                                }

                                @Override
                                public void onNo() {
                                }
                            };
                            ConfirmDialog dialog = ConfirmDialog.newInstance(confirmDialogCallBack, Utils.getLocaleValue(getActivity(), getResources().getString(R.string.are_sure)), Utils.getLocaleValue(baseActivity, getResources().getString(R.string.geo_fence_clear_search)), null);
                            dialog.show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(getActivity(), getResources().getString(R.string.confirm)));
                        } else {
                            // process(1) starts the place search, and the search icon is swapped
                            // for the reset icon so the results can be dismissed.
                            process(1);
                            searchReset.setVisibility(View.VISIBLE);
                            search.setVisibility(View.GONE);
                        }
                    }
                    // The keyboard is hidden on every search action, even when the query is empty
                    // and nothing is sent.
                    InputMethodManager imm = (InputMethodManager) baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Switching to the circle tool wipes the map and panels, then puts the slider and its label
     * back to the starting radius of 50.
     */
    private void selectCircle() {
        invisibleAll();
        reset();
        seekBarRadius.setProgress(PROGRESS);
        tv_current_radius.setText(Utils.getLocaleValue(baseActivity,getResources().getString(R.string.radius)) + " " + PROGRESS);

        shape = CIRCLE;
        btn_circle.setTextColor(getResources().getColor(R.color.caldroid_darker_gray));
        btn_polygon.setTextColor(TrackApplication.buttonText);
        ll_circle_instr.setVisibility(View.VISIBLE);
        // googleMap.clear in reset has already removed the overlay; this only drops the stale
        // reference.
        if (polygon != null) {
            polygon.remove();
            polygon = null;
        }
    }

    /**
     * Same as selectCircle for the polygon tool, except that the slider is left as it is.
     */
    private void selectPolygon() {

        invisibleAll();
        reset();
        shape = POLYGON;
        btn_polygon.setTextColor(getResources().getColor(R.color.caldroid_darker_gray));
        btn_circle.setTextColor(TrackApplication.buttonText);
        ll_polygon_instr.setVisibility(View.VISIBLE);
        if (circle != null) {
            circle.remove();
            circle = null;
        }
    }

    /**
     * Removes every overlay and marker and empties both vertex lists, but leaves the circle and
     * polygon fields set; resetShape clears those.
     */
    private void reset() {
        googleMap.clear();
        polygonSortLatLng.clear();
        polygonMarkerList.clear();
        circleLatLng = null;
    }

    /**
     * Removes the two shape overlays and nulls their references; drawCircle, selectCircle and
     * selectPolygon do the same for a single shape.
     */
    private void resetShape() {
        if (circle != null) {
            circle.remove();
            circle = null;
        }
        if (polygon != null) {
            polygon.remove();
            polygon = null;
        }
    }

    /**
     * Hides help, action buttons, both instruction panels and the radius panel; callers show again
     * only what their state needs.
     */
    private void invisibleAll() {
        iv_help.setVisibility(View.GONE);
        btn_add.setVisibility(View.GONE);
        btn_reset.setVisibility(View.GONE);
        ll_circle_instr.setVisibility(View.GONE);
        ll_polygon_instr.setVisibility(View.GONE);
        ll_radius_show.setVisibility(View.GONE);
    }

    /**
     * Builds a new GeoTargetResponse from what is on the map. In edit mode the stored fence's
     * title and id are copied, so the dialog works on the same fence.
     */
    private void sendRequest() {
        geoTargetCircle = null;
        geoTargetPolygon = null;
        GeoTargetResponse geoTargetResponse = new GeoTargetResponse();
        if (actionType == 2 && this.geoTargetResponse != null) {
            geoTargetResponse.setTitle(this.geoTargetResponse.getTitle());
            geoTargetResponse.setId(this.geoTargetResponse.getId());
        }
        if (shape != null) {
            if (shape.equals(CIRCLE)) {
                if (circleLatLng != null) {
                    // The radius comes from the slider's current progress, not from the circle
                    // overlay.
                    geoTargetCircle = new GeoTargetCircle(new MapCoordinate(circleLatLng), seekBarRadius.getProgress());
                } else if (actionType == 2) {
                    if (this.geoTargetResponse != null) {
                        LatLng latLng = new LatLng(this.geoTargetResponse.getCircle().getCenter().getLatitude(), this.geoTargetResponse.getCircle().getCenter().getLongitude());
                        geoTargetCircle = new GeoTargetCircle(new MapCoordinate(latLng), this.geoTargetResponse.getCircle().getRadius());
                    }
                }
            } else {
                // Any non-null shape other than CIRCLE is handled as a polygon here.
                List<MapCoordinate> coordinateList = new ArrayList<>();
                if (polygonSortLatLng != null && polygonSortLatLng.size() > 0) {
                    for (LatLng llg : polygonSortLatLng) {
                        coordinateList.add(new MapCoordinate(llg));
                    }
                } else if (actionType == 2 && this.geoTargetResponse != null) {
                    // In edit mode with no new vertices drawn, the stored coordinates are sent
                    // again.
                    coordinateList.addAll(this.geoTargetResponse.getPolygon().getCoordinate());
                }
                geoTargetPolygon = new GeoTargetPolygon(coordinateList);
            }
        }
        geoTargetResponse.setCircle(geoTargetCircle);
        geoTargetResponse.setPolygon(geoTargetPolygon);
        geoTargetResponse.setType(shape);

        // A circle needs progress of at least 50 and a centre; for example, progress 30 shows the
        // minimum-radius toast even when a centre exists, and this check also applies when the
        // stored radius is reused.
        if (shape != null) {
            if (shape.equals(CIRCLE)) {
                if (seekBarRadius.getProgress() >= 50) {
                    if (geoTargetResponse.getCircle() != null && geoTargetResponse.getCircle() != null && geoTargetResponse.getCircle().getCenter() != null) {
                        baseActivity.showAddGeoFenceDialog(geoTargetResponse, false);
                    } else {
                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,getResources().getString(R.string.circle_position)), 0);
                    }
                } else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,getResources().getString(R.string.min_radius)), 0);
                }
            } else if (shape.equals(POLYGON)) {
                // After only two taps drawPolygon has not run, so in create mode polygonSortLatLng
                // is empty, the list has size 0, and the toast asking for more points is shown.
                if (geoTargetResponse.getPolygon().getCoordinate().size() >= 3) {
                    baseActivity.showAddGeoFenceDialog(geoTargetResponse, false);
                } else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,getResources().getString(R.string.more_than_three)), 0);
                }
            }
        }
    }


    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_geo_fence_create, container, false);
        instance = this;

        geoTargetResponse = new GeoTargetResponse();
        polygonMarkerList = new ArrayList<>();
        polygonSortLatLng = new ArrayList<>();
        Bundle bundle = getArguments();
        if (bundle != null) {
            actionType = bundle.getInt("type", 1);
            // The "data" argument is JSON for a GeoTargetResponse, parsed with Gson.
            String data = bundle.getString("data", null);
            if (data != null) {
                geoTargetResponse = new Gson().fromJson(data, GeoTargetResponse.class);
                if (geoTargetResponse != null) {
                    // Taking the stored type as shape means the edit screen opens with that tool
                    // already active.
                    shape = geoTargetResponse.getType();
                    if (shape != null) {
                        if (shape.equals(CIRCLE)) {
                            // Keeps the stored circle when the type is CIRCLE. drawViewUpdate
                            // reads the radius from geoTargetResponse itself.
                            geoTargetCircle = geoTargetResponse.getCircle();
                        } else {
                            // Any stored type other than CIRCLE is kept as a polygon.
                            geoTargetPolygon = geoTargetResponse.getPolygon();
                        }
                    }
                }
            }
        }


    }

    @Override
    public Object getEntity(int entityId) {
        return null;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (shape != null) {
            btn_add.setVisibility(View.VISIBLE);
            btn_reset.setVisibility(View.VISIBLE);
            if (shape.equals(POLYGON)) {
                polygonMarkerList.add(drawMarker(latLng));
                if (polygonMarkerList.size() >= 3) {
                    drawPolygon();
                }
            } else {
                drawCircle(latLng, seekBarRadius.getProgress());
            }
        }

    }

    /**
     * Markers are draggable so that onMarkerDragStart and onMarkerDragEnd receive them; the marker
     * is returned so callers can keep it in polygonMarkerList.
     */
    private Marker drawMarker(LatLng latLng) {
        return googleMap.addMarker(new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.select_marker)).draggable(true));

    }

    /**
     * Vertex positions are read before reset, because reset empties polygonMarkerList. The
     * hull-sorted copy then becomes both the polygon outline and the list sent by sendRequest, and
     * new markers are drawn in that order.
     */
    private void drawPolygon() {
        List<LatLng> points = new ArrayList<>();
        for (Marker m : polygonMarkerList) {
            points.add(m.getPosition());
            m.remove();
        }
        reset();
        ArrayList<LatLng> pointsCopy = new ArrayList<LatLng>(points);
        polygonSortLatLng = new ConvexHullSorting().convexHullSorting(pointsCopy);
        if (polygon != null) {
            polygon.remove();
            polygon = null;
        }
        // Fresh options each time, so vertices from an earlier outline are not carried over.
        polygonOptions = new PolygonOptions();
        for (LatLng latlng : polygonSortLatLng) {
            Marker marker = drawMarker(latlng);
            // A marker tagged with itself is what onMarkerDragStart compares against to find the
            // dragged vertex.
            marker.setTag(marker);
            polygonMarkerList.add(marker);
            polygonOptions.add(latlng);
        }
        polygonOptions.strokeColor(Color.BLUE);
        polygonOptions.fillColor(Color.parseColor("#00b6c6"));
        polygonOptions.strokeWidth(2);
        polygon = googleMap.addPolygon(polygonOptions);
    }

    @Override
    public void onPause() {
        super.onPause();
        et_search.setText("");
    }

    @Override
    public void onRequestTimeOut() {
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int WHICH_API) {
        search_loader.setVisibility(View.GONE);
        if (Utils.handleResponse(this, error, response, baseActivity, WHICH_API)) {
            switch (WHICH_API) {
                case 1:
                    PlaceSearchResponse placeSearchResponse = (PlaceSearchResponse) response;
                    showSearchData(placeSearchResponse.getGeoFence());
                    break;
                case 0:
                    baseActivity.onMenuItemSelected(baseActivity.getCurrentChannel());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * More than one result builds a tappable list, exactly one moves the camera straight away, and
     * zero or null hides the list.
     */
    private void showSearchData(List<GeoFence> response) {

        ll_address.removeAllViews();
        if (response != null) {
            if (response.size() > 1) {
                ll_address.setVisibility(View.VISIBLE);
                for (final GeoFence pa : response) {
                    // Results without geo data get no row because their address and position
                    // cannot be read.
                    if (pa.getGeoData() == null) {
                        continue;
                    }
                    View view = LayoutInflater.from(baseActivity).inflate(R.layout.place_search_item, null);
                    RelativeLayout rl_contairer = view.findViewById(R.id.rl_conatiner);
                    FontTextView tv_title = view.findViewById(R.id.tv_title);
                    tv_title.setText(pa.getGeoData().getAddress());
                    rl_contairer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            et_search.setText(pa.getGeoData().getAddress());
                            et_search.setSelection(et_search.getText().length());
                            searchReset.setVisibility(View.VISIBLE);
                            search.setVisibility(View.GONE);
                            // Padding is 10% of the screen width; a 1080 px wide screen gives 108
                            // px.
                            int padding = (getResources().getDisplayMetrics().widthPixels * 10) / 100;
                            // A result's bounds are preferred for framing; otherwise the camera
                            // centres on its point at zoom 15.
                            if (pa.getBound() != null) {
                                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(getLatLngBounds(pa.getBound()), padding);
                                googleMap.moveCamera(cameraUpdate);
                            } else {
                                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(pa.getGeoData().getLat(), pa.getGeoData().getLng()), 15));
                            }
                            // The list is emptied once a place is chosen so it no longer covers
                            // the map.
                            ll_address.removeAllViews();
                        }
                    });

                    ll_address.addView(view);

                }
            } else if (response.size() == 1) {
                // The camera first moves to the point and then, if bounds exist, moves again to
                // fit them, so the bounds framing is the one left. A result without geo data still
                // shows the no-place toast before any bounds move.
                if (response.get(0).getGeoData() != null) {
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(response.get(0).getGeoData().getLat(), response.get(0).getGeoData().getLng()), 15);
                    googleMap.moveCamera(cameraUpdate);
                } else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.no_place_found)), 0);
                }


                if (response.get(0).getBound() != null) {
                    int padding = (getResources().getDisplayMetrics().widthPixels * 10) / 100;
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(getLatLngBounds(response.get(0).getBound()), padding);
                    googleMap.moveCamera(cameraUpdate);
                } else if (response.get(0).getGeoData() != null) {
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(response.get(0).getGeoData().getLat(), response.get(0).getGeoData().getLng()), 15);
                    googleMap.moveCamera(cameraUpdate);
                }
            } else {
                ll_address.setVisibility(View.GONE);
            }

        } else {
            ll_address.setVisibility(View.GONE);
        }
    }

    @Override
    public void process(int WHICH_API) {
        switch (WHICH_API) {
            case 1:
                search_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().getAddress(instance, app.getCurrentUser(), searchQuery, WHICH_API);
                break;
            case 0:
                TrackAPIManager.getInstance().geoDelete(instance, app.getConfig().getUrls().get("geo/delete"), app.getCurrentUser(), ((GeoTargetResponse) valueMap.get(WHICH_API)).getId(), WHICH_API);
                break;
            default:
                break;
        }
    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        if (shape != null) {
            if (shape.equals(POLYGON)) {

                // A new marker is added at the drop point only when the dragged marker is not a
                // listed vertex, and from three markers on the polygon is rebuilt.
                if (!polygonMarkerList.contains(marker)) {
                    Marker m = drawMarker(marker.getPosition());
                    polygonMarkerList.add(m);
                }
                if (polygonMarkerList.size() >= 3) {
                    drawPolygon();
                }
            } else {
                // In circle mode, dropping the centre marker redraws the circle at the drop point
                // at the current slider radius.
                drawCircle(marker.getPosition(), seekBarRadius.getProgress());
            }
        }
    }

    @Override
    public void onMarkerDragStart(Marker marker) {

        if (polygonMarkerList != null && polygonMarkerList.size() > 0) {
            for (Marker m : polygonMarkerList) {
                if (m.getTag() != null && m.getTag().equals(marker.getTag())) {
                    m.setPosition(marker.getPosition());
                }
            }
        }
    }

    @Override
    protected void refreshFragment() {
        ll_btn.setVisibility(View.VISIBLE);
        rl_search_top.setVisibility(View.VISIBLE);
        if (actionType == 1) {
            btn_add.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.add)));
            btn_add.setVisibility(View.GONE);
            btn_reset.setVisibility(View.GONE);
        } else {
            if(shape.equals(CIRCLE)){
                btn_circle.setTextColor(getResources().getColor(R.color.caldroid_darker_gray));
                btn_polygon.setTextColor(TrackApplication.buttonText);
            }else{
                btn_polygon.setTextColor(getResources().getColor(R.color.caldroid_darker_gray));
                btn_circle.setTextColor(TrackApplication.buttonText);
            }
            btn_add.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.update)));
        }
        tv_current_radius.setText(Utils.getLocaleValue(baseActivity,getResources().getString(R.string.radius)) + PROGRESS);
        initializeMap(getLastKnownLocation());
        // Runs after initializeMap has only queued the asynchronous map request, so edit mode
        // without the update permission hides every editing control while the map is still
        // loading.
        if (actionType == 2 && Utils.getPermissionVisibility(baseActivity, getResources().getString(R.string.geofence_update)) == View.GONE){
            ll_btn.setVisibility(View.GONE);
            rl_search_top.setVisibility(View.GONE);
            iv_help.setVisibility(View.GONE);
            ll_circle_instr.setVisibility(View.GONE);
            ll_polygon_instr.setVisibility(View.GONE);
            ll_radius_show.setVisibility(View.GONE);
        }
    }

    /**
     * The tool buttons get their click handlers only inside the camera-change callback, so taps on
     * them do nothing until the map reports its first camera change; each later change sets the
     * same handlers again.
     */
    public void handleLocationMap() {

        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

                btn_circle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectCircle();
                    }
                });
                btn_polygon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectPolygon();
                    }
                });

            }
        });
    }

    @SuppressLint("MissingPermission")
    private Location getLastKnownLocation() {
        LocationManager mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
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


    /**
     * The map fragment is looked up only while googleMap is null and reused on later refreshes. It
     * is then placed in the container, and everything that needs the map waits for onMapReady.
     */
    private void initializeMap(final Location location) {
        if (googleMap == null) {
            mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_geo_fence);
        }
        getChildFragmentManager().beginTransaction().replace(R.id.map_geo_fence, mapFragment).commit();
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap1) {
                googleMap = googleMap1;
                // The traffic layer is shown only when the host activity asks for it.
                if (baseActivity.customerShowTraffic())
                    googleMap.setTrafficEnabled(true);
                // Adds 65 dp of padding at the top and bottom of the map; at density 3.0 that is
                // 195 px on each edge.
                googleMap.setPadding(0, (int) (65 * getResources().getDisplayMetrics().density), 0, (int) (65 * getResources().getDisplayMetrics().density));
                View locationButton = mapFragment.getView();
                // Finds the view with id parsed from "1" inside the map fragment's view, then the
                // view with id "2" under its parent, and re-anchors that second view to the
                // parent's bottom with 20 px right and 90 px bottom margins.
                if (locationButton != null && locationButton.findViewById(Integer.parseInt("1")) != null) {
                    View location = ((View) locationButton.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) location.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    layoutParams.setMargins(0, 0, 20, 90);
                }

                // Camera placement and the stored-shape redraw happen before the listeners below
                // are attached.
                mapReady(location);
                // Taps and drags are enabled for edit mode with the update permission (my-location
                // layer off) and for create mode (layer on); in any other case no listener is set
                // and the map stays view-only.
                if (actionType == 2 && Utils.getPermissionVisibility(baseActivity, getResources().getString(R.string.geofence_update)) == View.VISIBLE) {
                    googleMap.setOnMapClickListener(instance);
                    googleMap.setOnMarkerDragListener(instance);
                    googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                    googleMap.setMyLocationEnabled(false);
                } else if (actionType == 1) {
                    googleMap.setOnMapClickListener(instance);
                    googleMap.setOnMarkerDragListener(instance);
                    googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                    googleMap.setMyLocationEnabled(true);

                }

                // Toggles between satellite and normal map types, tinting the icon and swapping
                // the background to show which one is active.
                iv_satelite_loc_container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (googleMap.getMapType() != com.google.android.gms.maps.GoogleMap.MAP_TYPE_SATELLITE) {
                            googleMap.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_SATELLITE);
                            iv_satellite.setColorFilter(Color.WHITE);
                            iv_satelite_loc_container.setBackgroundResource(R.drawable.bg_locator_selected);
                        } else {
                            iv_satellite.setColorFilter(Color.BLACK);
                            googleMap.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_NORMAL);
                            iv_satelite_loc_container.setBackgroundResource(R.drawable.bg_locator);
                        }
                    }
                });

            }
        });
    }


    /**
     * Runs only while the fragment is available and the map is set. Create mode centres on the
     * last known location at zoom 15 when there is one; otherwise the map is cleared and the
     * stored fence is drawn.
     */
    private void mapReady(final Location location) {
        if (isAvailable() && googleMap != null) {
            handleLocationMap();
            if (actionType == 1) {
                if (location != null) {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15));
                }
            } else {
                reset();
                drawViewUpdate();
            }
        }
    }

    /**
     * Draws the fence held in geoTargetResponse and shows the add and clear buttons; the edit path
     * and both reset handlers use it to restore the saved shape.
     */
    private void drawViewUpdate() {
        btn_add.setVisibility(View.VISIBLE);
        btn_reset.setVisibility(View.VISIBLE);
        iv_help.setVisibility(View.VISIBLE);
        if (actionType == 2 && Utils.getPermissionVisibility(baseActivity, getResources().getString(R.string.geofence_update)) == View.GONE) {
            iv_help.setVisibility(View.GONE);
        } else {
            iv_help.setVisibility(View.VISIBLE);
        }
        if (geoTargetResponse.getType() != null && geoTargetResponse != null) {
            if (geoTargetResponse.getType().equals(CIRCLE) && geoTargetResponse.getCircle() != null) {
                shape = CIRCLE;
                btn_circle.setTextColor(getResources().getColor(R.color.caldroid_darker_gray));
                btn_polygon.setTextColor(TrackApplication.buttonText);
                if (actionType == 2 && Utils.getPermissionVisibility(baseActivity, getResources().getString(R.string.geofence_update)) == View.GONE) {
                    ll_radius_show.setVisibility(View.VISIBLE);
                } else {
                    ll_radius_show.setVisibility(View.VISIBLE);
                }
                ll_circle_instr.setVisibility(View.GONE);
                // The circle branch selects the circle tool, centres on the stored centre at zoom
                // 15 and sets the slider to the radius cast to int, so 250.7 becomes 250, while
                // drawCircle gets the uncast radius.
                LatLng latLng = new LatLng(geoTargetResponse.getCircle().getCenter().getLatitude(),
                        geoTargetResponse.getCircle().getCenter().getLongitude());
                CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latLng, 15);
                googleMap.moveCamera(cu);
                seekBarRadius.setProgress((int) geoTargetResponse.getCircle().getRadius());
                tv_current_radius.setText(Utils.getLocaleValue(baseActivity,getResources().getString(R.string.radius)) + " " + geoTargetResponse.getCircle().getRadius());
                drawCircle(latLng, geoTargetResponse.getCircle().getRadius());


            } else {
                // Each stored vertex is added to the builder so the camera can fit the whole
                // polygon with 10% width padding.
                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                if (geoTargetResponse.getPolygon() != null) {
                    shape = POLYGON;
                    btn_polygon.setTextColor(getResources().getColor(R.color.caldroid_darker_gray));
                    btn_circle.setTextColor(TrackApplication.buttonText);
                    for (MapCoordinate mapCoordinate : geoTargetResponse.getPolygon().getCoordinate()) {
                        LatLng latlng = new LatLng(mapCoordinate.getLatitude(), mapCoordinate.getLongitude());
                        Marker marker = drawMarker(latlng);
                        marker.setTag(marker);
                        // Stored vertices are kept in their saved order and are not hull-sorted
                        // again, and each marker is tagged with itself as in drawPolygon.
                        polygonSortLatLng.add(latlng);
                        polygonMarkerList.add(marker);
                        builder.include(latlng);
                    }
                }
                polygonOptions = new PolygonOptions().addAll(polygonSortLatLng).strokeColor(Color.BLUE).fillColor(Color.parseColor("#00b6c6")).strokeWidth(2);
                polygon = googleMap.addPolygon(polygonOptions);
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), (getResources().getDisplayMetrics().widthPixels * 10) / 100);
                googleMap.moveCamera(cu);
            }
        }
    }


    /**
     * Runs after the user confirms a search over a drawn shape: it removes the shapes, starts the
     * place search, and shows the add and clear buttons again.
     */
    private void clearSearch() {
        resetShape();
        invisibleAll();
        process(1);
        searchReset.setVisibility(View.VISIBLE);
        search.setVisibility(View.GONE);
        btn_add.setVisibility(View.VISIBLE);
        btn_reset.setVisibility(View.VISIBLE);
    }

    /**
     * Builds bounds from the result's northeast and southwest corners, then enlarges them with two
     * offset points.
     */
    private LatLngBounds getLatLngBounds(Bounds bounds) {
        List<LatLng> latLngList = new ArrayList<>();
        latLngList.add(new LatLng(bounds.getNortheast().getLat(), bounds.getNortheast().getLng()));
        latLngList.add(new LatLng(bounds.getSouthwest().getLat(), bounds.getSouthwest().getLng()));

        LatLngBounds.Builder returnBldr = new LatLngBounds.Builder();
        for (LatLng locPair : latLngList) {
            returnBldr.include(locPair);
        }
        LatLngBounds builtBounds = returnBldr.build();
        //Push the northeast and southwest corners outward diagonally to enlarge the bounds
        LatLng ptOneX = SphericalUtil.computeOffset(builtBounds.northeast, 104.52 * Math.sqrt(2.0), 45);
        // 104.52 × √2 ≈ 147.8 m at heading 45 moves the northeast corner about 104.5 m north and
        // 104.5 m east; heading 225 moves the southwest corner the same distances south and west.
        LatLng ptTwoX = SphericalUtil.computeOffset(builtBounds.southwest, 104.52 * Math.sqrt(2.0), 225);

        //Add these two new points to LatLngBounds
        returnBldr.include(ptOneX);
        returnBldr.include(ptTwoX);
        // The builder still holds the original corners, and the offset points lie outside them, so
        // the result is the enlarged box.
        return returnBldr.build();

    }

    /**
     * Asks for confirmation, showing the fence title between curly quotes built with
     * Html.fromHtml. On Yes it shows progress, stores the fence in valueMap under key 0 and calls
     * process(0); the result comes back through onResponse case 0.
     */
    public void geoFenceDelete() {
        ConfirmDialogCallBack confirmDialogCallBack = new ConfirmDialogCallBack() {
            @Override
            public void onYes() {

                Utils.showProgress(Utils.getLocaleValue(getActivity(), getResources().getString(R.string.loading)), false, getActivity());
                valueMap.put(0, geoTargetResponse);
                process(0);
            }

            @Override
            public void onNo() {
            }
        };
        ConfirmDialog dialog = ConfirmDialog.newInstance(confirmDialogCallBack, Utils.getLocaleValue(getActivity(), getResources().getString(R.string.are_sure)), Utils.getLocaleValue(baseActivity, getResources().getString(R.string.confirm_delete)) + Html.fromHtml("&ldquo;" + geoTargetResponse.getTitle() + "&rdquo;") + ".", null);
        dialog.show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(getActivity(), getResources().getString(R.string.confirm)));

    }
}
