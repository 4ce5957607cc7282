/*
 * Shows a dashboard of labelled value rows for all assets or for a chosen subset, with a bottom
 * sheet for picking assets. Requests are routed by tag: process(1) loads the selectable assets
 * into myAssets, and process(0) fetches dashboard data for the ids in deviceIds, where an empty
 * list means no filter. The sheet edits pending choices held in the adapter's asset_temp_list.
 * closeBottomSheet either commits them into each Asset's selected flag and deviceIds and reloads,
 * or restores the flags from deviceIds. onResponse updates the selection label and rebuilds one
 * row per data entry, each with horizontally laid-out cells.
 */
package com.cyrobex.track.fragment.asset;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrobex.track.R;
import com.cyrobex.track.adapter.AssetChooserAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.response.DashboardResponse;
import com.cyrobex.track.response.DeviceListResponse;
import com.cyrobex.track.response.DifferentEntity;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DashboardFragment extends GenericFragment implements APICallBack {

    private AssetChooserAdapter mAdapter;
    private FontTextView tv_device_selected_name;
    private DashboardFragment instance;
    private View view_overlay;
    private ProgressBar pb;
    private AppBarLayout appbar;
    private LinearLayout ll_bottom_sheet;
    private RelativeLayout rl_reff_selector;
    /**
     * Ids sent with the dashboard request; empty means no filter, and closeBottomSheet empties it
     * when every asset is chosen.
     */
    private List<String> deviceIds = new ArrayList<>();
    /**
     * True from opening the sheet until its exit animation ends.
     */
    private boolean isBottomSheetVisible = false;
    /**
     * Backs AssetChooserAdapter; replaced in place whenever an asset response arrives with pn at
     * 0.
     */
    private List<Asset> myAssets = new ArrayList<>();
    private LinearLayout dashboard_data_container;
    /**
     * Only compared with 0 in onResponse and reset by refreshFragment, so each asset response
     * replaces the list.
     */
    private int pn = 0;

    /**
     * Adds one cell per entity to the row's child container; returns without building when the
     * fragment has no context.
     */
    private void buildChildItems(LinearLayout ll_child_container, List<DifferentEntity> list, View view_row_item) {
        if(getContext() == null) return;
        for (DifferentEntity entity : list) {
            View linearLayout = LayoutInflater.from(getContext())
                    .inflate(R.layout.dashboard_row_child_item, ll_child_container, false);
            // Minimum width is dm.widthPixels divided by 3.8 and rounded: 1080 gives 284.2,
            // rounded to 284, so roughly four cells fit across before scrolling.
            linearLayout.setMinimumWidth(Math.round((float) (dm.widthPixels / 3.8)));
            ((TextView) linearLayout.findViewById(R.id.dashboard_item_value)).setText(entity.getValue().toString());
            ((TextView) linearLayout.findViewById(R.id.dashboard_item_labelBottom)).setText(entity.getLabelBottom().toString());
            ((TextView) linearLayout.findViewById(R.id.dashboard_item_labelBottom)).setTextColor(TrackApplication.secondary);
            ((TextView) linearLayout.findViewById(R.id.dashboard_label_top)).setText(entity.getLabelTop().toString());
            ((TextView) linearLayout.findViewById(R.id.dashboard_label_top)).setTextColor(TrackApplication.secondary);
            // Cells are appended in list order, so the entity order decides their left-to-right
            // order.
            ll_child_container.addView(linearLayout);
        }
    }

    /**
     * Clears earlier rows first so repeated responses don't stack; rows follow the map's iteration
     * order.
     */
    private void buildDashboard(DashboardResponse resp) {
        dashboard_data_container.removeAllViews();
        for (Map.Entry<String, List<DifferentEntity>> entry : resp.getData().entrySet()) {
            buildDashboardRow(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Inflates one row titled with the entry key, fills its cells from the list, then adds it to
     * the container.
     */
    private void buildDashboardRow(String key, List<DifferentEntity> list) {
        if(getContext()==null) return;
        View relativeLayout = LayoutInflater.from(getContext())
                .inflate(R.layout.dashboard_row_container, dashboard_data_container, false);
        ((TextView) relativeLayout.findViewById(R.id.dashboard_item_label)).setText(key);
        ((TextView) relativeLayout.findViewById(R.id.dashboard_item_label)).setTextColor(TrackApplication.secondary);
        buildChildItems((LinearLayout) relativeLayout.findViewById(R.id.dashboard_child_container), list, relativeLayout);
        ((HorizontalScrollView) relativeLayout.findViewById(R.id.h_s_view)).setHorizontalScrollBarEnabled(false);
        // Added only after its cells are built, so the row enters the container complete.
        dashboard_data_container.addView(relativeLayout);
    }

    @Override
    public void buildViews() {
        // Starts with no filter, so the first dashboard request covers all assets.
        deviceIds.clear();
        FontTextView tv_clear = (FontTextView) findViewById(R.id.tv_clear);
        final FontTextView tv_select_device = rootView.findViewById(R.id.tv_select_device);
        ll_bottom_sheet = rootView.findViewById(R.id.ll_bottom_sheet);
        appbar = rootView.findViewById(R.id.appbar);
        tv_device_selected_name = rootView.findViewById(R.id.tv_device_selected_name);
        dashboard_data_container = (LinearLayout) findViewById(R.id.dashboard_data_container);
        rl_reff_selector = (RelativeLayout) findViewById(R.id.rl_reff_selector);
        view_overlay = rootView.findViewById(R.id.view_overlay);
        pb = rootView.findViewById(R.id.pb);
        TextView tv_selected = rootView.findViewById(R.id.tv_selected);
        tv_select_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_overlay.setVisibility(View.VISIBLE);
                ll_bottom_sheet.setVisibility(View.VISIBLE);
                isBottomSheetVisible = true;
                appbar.setExpanded(true);
                Animation a1 = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_in_fast_up);
                a1.setInterpolator(new LinearInterpolator());
                // Pending choices from an earlier open are discarded, so only the assets'
                // committed flags remain when the sheet opens.
                mAdapter.asset_temp_list.clear();
                mAdapter.notifyDataSetChanged();
                ll_bottom_sheet.startAnimation(a1);
            }
        });

        tv_selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tv_selected control commits the pending choices.
                closeBottomSheet(true);
            }
        });

        RecyclerView rv_layout = rootView.findViewById(R.id.rv_layout);
        rv_layout.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new AssetChooserAdapter(myAssets, baseActivity);
        rv_layout.setAdapter(mAdapter);
        rv_layout.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Copies pending choices onto the assets as the list scrolls; assets with no
                // pending entry keep their flag.
                for (Asset asset : myAssets) {
                    if (mAdapter.asset_temp_list.get(asset.getId()) != null) {
                        asset.setSelected(mAdapter.asset_temp_list.get(asset.getId()));
                    }
                }
            }
        });
        rootView.findViewById(R.id.iv_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.onBackPressed();
            }
        });

        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears committed flags, ids and pending choices, but sends no request; the
                // dashboard keeps its previous data until the sheet is saved or the fragment
                // refreshed.
                for (Asset asset : myAssets) {
                    if (asset.isSelected()) {
                        asset.setSelected(false);
                    }
                }
                deviceIds.clear();
                mAdapter.asset_temp_list.clear();
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * save true commits the pending choices and reloads; false discards them. deviceIds is rebuilt
     * at once, while hiding the sheet, the request and the flag restore wait for the exit
     * animation to end.
     */
    public void closeBottomSheet(final boolean save) {

        if (save) {
            deviceIds.clear();
            // Pending entries override the flags first, then deviceIds is rebuilt from the flags,
            // so assets not touched in the sheet keep their earlier state.
            for (Asset device : myAssets) {
                if (mAdapter.asset_temp_list.get(device.getId()) != null) {
                    device.setSelected(mAdapter.asset_temp_list.get(device.getId()));
                }
            }
            for (Asset device : myAssets) {
                if (device.isSelected()) {
                    deviceIds.add(device.getId());
                }
            }
        }

        Animation a1 = AnimationUtils.loadAnimation(getActivity(), R.anim.exit_in_down);
        a1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view_overlay.setVisibility(View.GONE);
                ll_bottom_sheet.setVisibility(View.GONE);
                isBottomSheetVisible = false;
                if(save){
                    // Choosing every asset is sent as an empty list, the same as no filter: with 5
                    // assets all chosen, size 5 equals 5 and the list is cleared, so the label
                    // later reads all_asset.
                    if(deviceIds.size()  == myAssets.size()){
                        deviceIds.clear();
                    }
                    process(0);
                }else{
                    // On cancel, assets with a pending entry get their flag back from deviceIds;
                    // with no committed ids they are all unselected.
                    if(deviceIds.size()  == 0){
                        for (Asset device : myAssets) {
                            if (mAdapter.asset_temp_list.get(device.getId()) != null) {
                                device.setSelected(false);
                            }
                        }
                    } else {
                        for (Asset device : myAssets) {
                            if (mAdapter.asset_temp_list.get(device.getId()) != null) {
                                device.setSelected(deviceIds.contains(device.getId()));
                            }
                        }
                    }
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        ll_bottom_sheet.startAnimation(a1);
    }

    @Override
    public Object getEntity(int position) {
        return null;
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
    }

    /**
     * Stays true during the exit animation, since the flag is cleared only when the animation
     * ends.
     */
    public boolean isBottomSheetOpened() {
        return isBottomSheetVisible;
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onResponse(GenericResponse r, APIError error, int tag) {
        // Hidden for every response of either tag, before the response is checked.
        pb.setVisibility(View.GONE);
        if (Utils.handleResponse(this, error, r, baseActivity, tag)) {
            switch (tag) {
                // tag 1 is the asset list requested by process(1).
                case 1: {
                    if (Utils.handleResponse(this, error, r, baseActivity, tag)) {
                        DeviceListResponse response = (DeviceListResponse) r;
                        List<Asset> allAsset = response.getData();
                        if (pn == 0) {
                            myAssets.clear();
                            // The selector row appears only when more than one asset comes back;
                            // nothing here hides it again.
                            if (allAsset != null && allAsset.size() > 1) {
                                rl_reff_selector.setVisibility(View.VISIBLE);
                            }
                        }
                        // A null asset list leaves myAssets empty on a first page rather than
                        // failing.
                        if (allAsset != null) myAssets.addAll(allAsset);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;
                case 0: {
                    // No ids means all assets; one id shows that asset's title and leaves the
                    // label unchanged if the id is not in myAssets; more shows the count, so 3 ids
                    // give "3" followed by the assets_selected text.
                    if (deviceIds.size() == 0) {
                        tv_device_selected_name.setLocaleText(getResources().getString(R.string.all_asset));
                    } else if (deviceIds.size() == 1) {
                        for (Asset asset : myAssets) {
                            if (asset.getId().equals(deviceIds.get(0))) {
                                tv_device_selected_name.setText(asset.getTitle() + " " + Utils.getLocaleValue(baseActivity, getResources().getString(R.string.is_selected)));
                                break;
                            }
                        }
                    } else {
                        tv_device_selected_name.setText(deviceIds.size() + " " + Utils.getLocaleValue(baseActivity, getResources().getString(R.string.assets_selected)));
                    }
                    // Rows are rebuilt after the label, from the same response.
                    buildDashboard((DashboardResponse) r);
                }
                break;
            }
        }
    }

    @Override
    public void process(int tag) {
        switch (tag) {
            case 0: {
                pb.setVisibility(View.VISIBLE);
                // instance and this are the same fragment; the committed deviceIds go with the
                // request.
                TrackAPIManager.getInstance().dashboard(instance, app.getConfig().getUrls().get("dashboard"), app.getCurrentUser(), deviceIds);
            }
            break;
            case 1: {
                List<String> categories = new ArrayList<>();
                // Only the VEHICLE and ASSET categories are requested; the tag is passed along so
                // the response reaches case 1 in onResponse.
                categories.add("VEHICLE");
                categories.add("ASSET");
                TrackAPIManager.getInstance().assetTitles(this, app.getCurrentUser(), categories, tag);
            }
            break;
        }
    }

    @Override
    public void refreshFragment() {
        // Drops the selection and reloads both the asset list from page 0 and the dashboard for
        // all assets; onResponse tells the two responses apart by tag.
        deviceIds.clear();
        pn = 0;
        process(1);
        process(0);
    }

    public void refreshFragmentNoChange() {
        // Reloads the dashboard with the current deviceIds, keeping the asset list and the
        // selection.
        process(0);
    }
}
