/*
 * Keeps one asset list that both the bottom-sheet adapter and the map markers read. Every load,
 * whether from a refresh, the repeating poll or a filter change, goes through process. onResponse
 * then replaces the list, updates the empty-state text and redraws the markers. The map arrives
 * asynchronously, so drawMarkers does nothing until googleMap is set, and the getMapAsync callback
 * draws whatever list is already loaded. The poll runs on the main-thread handler between onResume
 * and onPause.
 */
package com.cyrobex.track.fragment.asset;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnAssetFilterClose;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.AssetFilter;
import com.cyrobex.track.dialog.VehicleFilterDialog;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.model.AssetGroupResponse;
import com.cyrobex.track.model.ClusterView;
import com.cyrobex.track.response.DeviceListResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The fleet screen of the channels vehicles (asset type VEHICLE) and assets (ASSET): the account's
 * assets from `assets` as markers on the map, clustered when the user's cluster view for that type
 * is on, and as a list in the bottom sheet, loaded again every TrackApplication.heartbeat ms while
 * shown. The filter opens VehicleFilterDialog (search text and asset groups). A row or a marker
 * opens AssetDetailActivity for result (BaseActivity.DEVICE_DETAIL), whose answer BaseActivity
 * handles.
 */
public class VehicleFragment extends GenericFragment implements APICallBack, OnAssetFilterClose {

    /**
     * Read from the "assetType" argument in init and passed with each assets request; "ASSET"
     * selects the asset cluster setting, and any other value, null included, selects the vehicle
     * one.
     */
    private String assetType;
    private GoogleMap googleMap;
    /**
     * Null when clustering is off; drawMarkers uses this null check to choose between cluster
     * items and plain tagged markers.
     */
    private ClusterManager<ClusterView> clusterManager;
    private BottomSheetBehavior<View> bottomSheet;
    /**
     * Cleared and refilled in place on each successful response, so the adapter and drawMarkers
     * always read the same list object.
     */
    private final List<Asset> assets = new ArrayList<>();
    private AssetListAdapter adapter;
    private TextView tv_no_data, tv_filter;
    private ProgressBar pb;
    /**
     * Filter state set only by onClose: query and groupIds go into the request, while groups only
     * supplies the count shown in the filter label.
     */
    private String query;
    private List<String> groupIds = new ArrayList<>();
    private List<AssetGroupResponse> groups = new ArrayList<>();
    /**
     * Set once the camera has been fitted to the assets, so later redraws leave the camera alone.
     */
    private boolean cameraSet;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Each run reloads and then reposts itself, so the chain continues until onPause removes the
     * pending post.
     */
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            process(0);
            handler.postDelayed(this, TrackApplication.heartbeat);
        }
    };

    /**
     * The asset type travels in the arguments bundle, which init reads back.
     */
    public static VehicleFragment newInstance(String assetType) {
        VehicleFragment fragment = new VehicleFragment();
        Bundle bundle = new Bundle();
        bundle.putString("assetType", assetType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_vehicle, container, false);
        assetType = getArguments() != null ? getArguments().getString("assetType") : null;
    }

    @Override
    public void buildViews() {
        tv_no_data = findViewById(R.id.tv_no_data);
        tv_filter = findViewById(R.id.tv_filter);
        pb = findViewById(R.id.pb_assets);
        findViewByIdOnClick(R.id.rl_filter);
        bottomSheet = BottomSheetBehavior.from(findViewById(R.id.ll_bottom_sheet));
        ListView lv_assets = findViewById(R.id.lv_assets);
        adapter = new AssetListAdapter();
        lv_assets.setAdapter(adapter);
        lv_assets.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes assets directly, the same list the adapter shows.
                openAsset(assets.get(position).getId());
            }
        });
        // Before any filter is chosen, the label shows only the localized search hint.
        showFilter();

        // Reuses a map fragment already attached to the container; only when there is none is a
        // new one put in its place.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_assets);
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            getChildFragmentManager().beginTransaction().replace(R.id.map_assets, mapFragment).commit();
        }
        mapFragment.getMapAsync(map -> {
            googleMap = map;
            googleMap.setTrafficEnabled(baseActivity.customerShowTraffic());
            boolean cluster = "ASSET".equals(assetType) ? app.isAssetClusterView() : app.isVehicleClusterView();
            if (cluster) {
                clusterManager = new ClusterManager<>(baseActivity, googleMap);
                // Returning true consumes the click, so the cluster manager does not apply its
                // default handling.
                clusterManager.setOnClusterItemClickListener(item -> {
                    openAsset(item.getAsset().getId());
                    return true;
                });
                clusterManager.setOnClusterClickListener(c -> {
                    // Zooms two levels in around the cluster, for example from zoom 10 to 12, so
                    // the cluster can split up at the next camera idle.
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(c.getPosition(), googleMap.getCameraPosition().zoom + 2));
                    return true;
                });
                // The cluster manager must receive camera-idle events to re-cluster after a zoom,
                // and marker clicks to reach the item and cluster listeners set above.
                googleMap.setOnCameraIdleListener(clusterManager);
                googleMap.setOnMarkerClickListener(clusterManager);
            } else {
                googleMap.setOnMarkerClickListener(marker -> {
                    // The tag holds the asset id that drawMarkers stored on each plain marker.
                    openAsset((String) marker.getTag());
                    return true;
                });
            }
            // Draws the list if a response arrived before the map; with no assets yet, nothing is
            // added.
            drawMarkers();
        });
    }

    @Override
    protected void refreshFragment() {
        process(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first poll runs one heartbeat after resuming, not immediately.
        handler.postDelayed(poll, TrackApplication.heartbeat);
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(poll);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rl_filter) {
            // The dialog gets copies of the lists, so the fragment's filter only changes when
            // onClose assigns the result.
            new VehicleFilterDialog(baseActivity, this, query, new ArrayList<>(groupIds), new ArrayList<>(groups)).show();
        }
    }

    /** Applied from VehicleFilterDialog: the search text and the chosen groups. */
    @Override
    public void onClose(AssetFilter assetFilter) {
        // The new filter replaces the old one completely; the label is updated and the list
        // reloaded with it.
        query = assetFilter.getQuery();
        groupIds = assetFilter.getIds();
        groups = assetFilter.getAssetGroupResponses();
        showFilter();
        process(0);
    }

    public void closeBottomSheet() {
        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    private void showFilter() {
        // For example, query "van" with two groups chosen gives "van (2 " followed by the
        // localized groups word and ")".
        String text = Utils.isNotEmpty(query) ? query : Utils.getLocaleValue(baseActivity, getResources().getString(R.string.search_filter));
        if (!groups.isEmpty()) {
            text += " (" + groups.size() + " " + Utils.getLocaleValue(baseActivity, getResources().getString(R.string.groups)) + ")";
        }
        tv_filter.setText(text);
    }

    private void openAsset(String assetId) {
        Intent intent = new Intent(baseActivity, AssetDetailActivity.class);
        intent.putExtra("data", assetId);
        intent.putExtra("tabSelected", 0);
        baseActivity.startActivityForResult(intent, BaseActivity.DEVICE_DETAIL);
    }

    private void drawMarkers() {
        if (googleMap == null) {
            return;
        }
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        boolean any = false;
        if (clusterManager != null) {
            // Old items are removed before the new ones are added. With clustering only the
            // cluster items are cleared; otherwise every marker on the map is.
            clusterManager.clearItems();
        } else {
            googleMap.clear();
        }
        for (Asset asset : assets) {
            // Assets without geo data still appear in the list but get no marker and do not count
            // toward the camera bounds.
            if (asset.getGeoData() == null) {
                continue;
            }
            LatLng latLng = new LatLng(asset.getGeoData().getLat(), asset.getGeoData().getLng());
            if (clusterManager != null) {
                clusterManager.addItem(new ClusterView(asset));
            } else {
                Marker marker = googleMap.addMarker(new MarkerOptions().position(latLng).title(asset.getTitle()).snippet(asset.getNumber()));
                marker.setTag(asset.getId());
            }
            bounds.include(latLng);
            any = true;
        }
        if (clusterManager != null) {
            // Renders the items added above; without this call, newly added cluster items are not
            // shown.
            clusterManager.cluster();
        }
        // The camera fits the assets once; later reloads leave it where the user put it.
        if (any && !cameraSet) {
            // Runs only when at least one asset has a position, because the bounds builder needs
            // at least one point.
            cameraSet = true;
            // Fits all placed assets, with padding of five times DP_10.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), baseActivity.DP_10 * 5));
        }
    }

    @Override
    public void process(int tag) {
        // Nothing is requested and the spinner is not shown when isAvailable is false.
        if (!isAvailable()) {
            return;
        }
        pb.setVisibility(View.VISIBLE);
        // The request carries the type, the tag, the search text and the group ids, and it reports
        // back to onResponse on this fragment.
        TrackAPIManager.getInstance().assets(this, app.getCurrentUser(), assetType, tag, 0, 500, query, groupIds, true, null);
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int tag) {
        // The spinner is hidden whether the call succeeded or failed.
        pb.setVisibility(View.GONE);
        if (Utils.handleResponse(this, error, response, baseActivity, false, tag)) {
            DeviceListResponse deviceListResponse = (DeviceListResponse) response;
            // The response replaces the list rather than adding to it.
            assets.clear();
            assets.addAll(deviceListResponse.getData());
            adapter.notifyDataSetChanged();
            // The response's text is set as the empty-state message, but it is visible only when
            // the list is empty.
            tv_no_data.setText(response.getEd());
            tv_no_data.setVisibility(assets.isEmpty() ? View.VISIBLE : View.GONE);
            drawMarkers();
        }
    }

    @Override
    public Object getEntity(int tag) {
        return null;
    }

    @Override
    public void onRequestTimeOut() {
    }

    @Override
    public void onNetworkErrorClose() {
    }

    /** The rows of the bottom sheet: title, number and where the asset is. */
    private class AssetListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return assets.size();
        }

        @Override
        public Asset getItem(int position) {
            return assets.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row only when there is no recycled view to reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(baseActivity).inflate(R.layout.item_fleet_asset, parent, false);
            }
            Asset asset = getItem(position);
            ((TextView) convertView.findViewById(R.id.tv_title)).setText(asset.getTitle());
            ((TextView) convertView.findViewById(R.id.tv_number)).setText(asset.getNumber());
            TextView tv_address = convertView.findViewById(R.id.tv_address);
            // Prefers the place title over the plain address. An asset without geo data gets null
            // here, which hides the address line.
            String address = asset.getGeoData() == null ? null
                    : Utils.isNotEmpty(asset.getGeoData().getPlaceTitle()) ? asset.getGeoData().getPlaceTitle() : asset.getGeoData().getAddress();
            tv_address.setText(address);
            tv_address.setVisibility(Utils.isNotEmpty(address) ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
