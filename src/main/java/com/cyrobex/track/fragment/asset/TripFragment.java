/*
 * Shows a paged list of trips that can be narrowed by a date range and by a set of vehicles picked
 * in a bottom sheet, and opens a trip on the map when it is tapped. Each filter change goes
 * through getTrips or closeBottomSheet, which reset the page index and call process(0). process
 * sends the trips request or the vehicle-list request, and onResponse receives both, telling them
 * apart by the code 0 or 1. Both requests share the loading flag, and reloadPending holds back a
 * page-0 request while a later page is still out. Scrolling either list to its end asks for the
 * next page of that list.
 */
package com.cyrobex.track.fragment.asset;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.R;
import com.cyrobex.track.adapter.AssetChooserAdapter;
import com.cyrobex.track.adapter.TripListAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnDateFilter;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.helper.DatePickerHelper;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.Trip;
import com.cyrobex.track.response.DeviceListResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.TripResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The class serves as its own API callback, list scroll listener, trip click listener and date
 * filter target, so one instance is handed to the API manager, the adapter and the date picker.
 */
public class TripFragment extends GenericFragment implements APICallBack, AbsListView.OnScrollListener, TripListAdapter.OnItemClickListener, OnDateFilter {

    private SwipeRefreshLayout swipe_refresh_layout;
    private FontTextView error_message;
    private View error_layout;
    private StickyListHeadersListView rv_list;
    private TripListAdapter tripListAdapter;
    /**
     * Set to this in init and passed wherever a listener is needed, including the date picker and
     * the vehicle-list request.
     */
    private TripFragment instance;
    private ProgressBar progressBar;
    private Long fromDateMilisec, toDateMilisec;
    private Calendar fromDate, toDate;
    /**
     * pn is the trip page index sent with each trips request, and total is the count sent with it.
     * total is not reassigned in this class, so onScroll always takes its paging branch.
     */
    private int pn = 0, total = 20;
    private FontTextView tv_date_filter;
    /**
     * loading is shared by the trip list and the vehicle list. process sets it and any response
     * clears it, so a pending request of one kind blocks scroll paging of both. Once a pull sets
     * isFromPullToRefresh, it stays set until refreshFragment or refreshFragmentNoChange clears
     * it.
     */
    private boolean loading = true, hasNext = false, isFromPullToRefresh;
    /**
     * Set when a new page 0 is wanted while a later trip page is still pending; process and
     * onResponse act on it.
     */
    private boolean reloadPending = false;
    private List<Trip> trips = new ArrayList<>();
    private boolean resetDate = false;
    private RelativeLayout rl_reff_date_filter;

    private RelativeLayout rl_reff_selector;
    private FontTextView tv_device_selected_name;
    private ImageView iv_reset_filter;
    private AppBarLayout appbar;
    private View view_overlay;
    private LinearLayout ll_bottom_sheet;
    private AssetChooserAdapter mAdapter;
    /**
     * refreshComplete is cleared by refreshFragmentNoChange and set again only by a successful
     * page-0 trips response.
     */
    private boolean isBottomSheetVisible = false, refreshComplete = true;
    /**
     * Ids of the vehicles the trips request is limited to; an empty list means no vehicle filter.
     */
    private List<String> deviceIds = new ArrayList<>();
    List<Asset> assets = new ArrayList<>();
    private FontTextView tv_select_device;
    /**
     * Page index and page size for the vehicle list; pn_device goes back to 0 when getTrips
     * reloads the vehicles.
     */
    private int pn_device = 0, pt_device = 20;
    public boolean selectTodayDate = false;
    public int filter_type = 7;

    private void showError(String errorMessage) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(errorMessage);
    }

    @Override
    public void applyDateFilter(Calendar fromDate, Calendar toDate, String fromDateVal, String toDateVal, int filterType, KeyValue keyValue) {
        // Clearing resetDate makes getFromDate and getToDate report this range again.
        resetDate = false;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.filter_type = filterType;
        // Widens the range to whole days: a from date of 3 March 14:25:10 becomes 00:00:00, and a
        // to date of 5 March 09:00:00 becomes 23:59:59. Milliseconds are left as they were.
        if (fromDate != null && toDate != null) {
            fromDate.set(Calendar.HOUR_OF_DAY, 0);
            fromDate.set(Calendar.MINUTE, 0);
            fromDate.set(Calendar.SECOND, 0);
            toDate.set(Calendar.HOUR_OF_DAY, 23);
            toDate.set(Calendar.MINUTE, 59);
            toDate.set(Calendar.SECOND, 59);
        }
        // The trips request takes the range as epoch milliseconds.
        fromDateMilisec = fromDate.getTimeInMillis();
        toDateMilisec = toDate.getTimeInMillis();
        rl_reff_date_filter.setVisibility(View.VISIBLE);
        tv_date_filter.setText(fromDateVal + " - " + toDateVal + Utils.getTypeText(baseActivity, filterType));
        // getTrips also clears deviceIds, so applying a date range drops any vehicle selection
        // from the request.
        getTrips();
    }

    @Override
    public void applyDateFilter(Calendar fromDate, Calendar toDate, String fromDateStr, LinkedHashMap<String, Object> extraLableAndValues) {

    }

    @Override
    public Object getEntity(int result) {
        return null;
    }

    @Override
    public void applyDateFilter(Calendar fromDate, Calendar toDate, String fromDateVal, String toDateVal, String startDate, String endDate, boolean isStartTime, boolean isEndTime, int filterType, KeyValue keyValue) {


    }

    @Override
    public void applyDateFilter(int index) {
        // Switches to a preset filter index with no explicit range. Both bounds become null, so
        // the trips request carries no dates.
        this.filter_type = index;
        fromDateMilisec = null;
        toDateMilisec = null;
        rl_reff_date_filter.setVisibility(View.GONE);
        getTrips();
    }

    @Override
    public void buildViews() {

        // Each view build starts with filter type 7, no vehicle filter and no date range.
        filter_type = 7;
        deviceIds.clear();

        fromDateMilisec = null;
        toDateMilisec = null;
        FontTextView tv_clear = findViewById(R.id.tv_clear);

        tv_date_filter = rootView.findViewById(R.id.tv_date_filter);
        rl_reff_date_filter = rootView.findViewById(R.id.rl_reff_date_filter);
        rl_reff_date_filter.setVisibility(View.GONE);
        iv_reset_filter = rootView.findViewById(R.id.iv_reset_filter);
        tv_select_device = rootView.findViewById(R.id.tv_select_device);
        tv_device_selected_name = rootView.findViewById(R.id.tv_device_selected_name);
        ll_bottom_sheet = rootView.findViewById(R.id.ll_bottom_sheet);
        view_overlay = rootView.findViewById(R.id.view_overlay);

        swipe_refresh_layout = findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);
        rl_reff_selector = findViewById(R.id.rl_reff_selector);
        error_layout = findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);

        appbar = rootView.findViewById(R.id.appbar);

        error_message = findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);

        progressBar = findViewById(R.id.trip_progressbar);
        rv_list = findViewById(R.id.rv_list);

        // Every later change to trips is followed by notifyDataSetChanged on this adapter.
        tripListAdapter = new TripListAdapter(trips, true, app);
        rv_list.setAdapter(tripListAdapter);
        tripListAdapter.notifyDataSetChanged();

        rv_list.setOnScrollListener(instance);

        tripListAdapter.setOnItemClickListener(this);

        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull keeps the vehicle list as loaded, because getTrips skips process(1) while
                // isFromPullToRefresh is set. The page-0 response also skips the entry animation.
                isFromPullToRefresh = true;
                getTrips();
            }
        });


        tv_select_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view_overlay.setVisibility(View.VISIBLE);
                ll_bottom_sheet.setVisibility(View.VISIBLE);
                isBottomSheetVisible = true;
                appbar.setExpanded(true);
                Animation animEnter = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_in_fast_up);
                animEnter.setInterpolator(new LinearInterpolator());
                // Opening the sheet discards pending choices, so it starts from the assets'
                // current selection marks.
                mAdapter.asset_temp_list.clear();
                mAdapter.notifyDataSetChanged();
                ll_bottom_sheet.startAnimation(animEnter);
            }
        });

        TextView tv_selected = rootView.findViewById(R.id.tv_selected);
        tv_selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeBottomSheet(true);
            }
        });


        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        RecyclerView rv_recyclerview = (RecyclerView) rootView.findViewById(R.id.rv_layout);
        rv_recyclerview.setLayoutManager(mLayoutManager);
        mAdapter = new AssetChooserAdapter(assets, baseActivity);
        rv_recyclerview.setAdapter(mAdapter);

        rv_recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // On every scroll, pending choices from asset_temp_list are written into the
                // assets' selection marks before paging is checked.
                for (Asset staff : assets) {
                    if (mAdapter.asset_temp_list.get(staff.getId()) != null) {
                        staff.setSelected(mAdapter.asset_temp_list.get(staff.getId()));
                    }
                }
                // Only downward scrolls page. With 6 rows shown from position 14 and 20 items
                // loaded, 6 + 14 >= 20, so pn_device goes up by one and the next vehicle page is
                // requested.
                if (dy > 0) {
                    int visibleItemCount = mLayoutManager.getChildCount();
                    int totalItemCount = mLayoutManager.getItemCount();
                    int pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (!loading) {
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = true;
                            pn_device = pn_device + 1;
                            process(1);
                        }
                    }
                }
            }

        });

        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (Asset asset : assets) {
                    if (asset.isSelected()) {
                        asset.setSelected(false);
                    }
                }
                // Drops pending choices. Closing with confirm rebuilds the device filter from the
                // selection marks.
                mAdapter.asset_temp_list.clear();
                mAdapter.notifyDataSetChanged();

            }
        });

        iv_reset_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While resetDate is set, getFromDate and getToDate return null. Both bounds are
                // cleared, so page 0 is requested without dates.
                resetDate = true;
                fromDateMilisec = null;
                toDateMilisec = null;
                rl_reff_date_filter.setVisibility(View.GONE);
                getTrips();
                selectTodayDate = true;
            }
        });

        tv_date_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The helper receives this fragment as its OnDateFilter, together with the current
                // filter_type.
                DatePickerHelper datePickerHelper = new DatePickerHelper(baseActivity, TrackApplication.background, true, instance, filter_type);
            }
        });

        rootView.findViewById(R.id.iv_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.onBackPressed();
            }
        });
    }

    /**
     * With isCloseBTNClick true, pending choices are committed and deviceIds is rebuilt from every
     * asset marked selected. With false, the sheet only closes, and if no vehicle filter is
     * active, the assets with pending entries are unmarked again.
     */
    public void closeBottomSheet(boolean isCloseBTNClick) {

        if (isCloseBTNClick) {
            deviceIds.clear();
            for (Asset asset : assets) {
                if (mAdapter.asset_temp_list.get(asset.getId()) != null) {
                    asset.setSelected(mAdapter.asset_temp_list.get(asset.getId()));
                }
            }

            for (Asset asset : assets) {
                if (asset.isSelected()) {
                    deviceIds.add(asset.getId());
                }
            }

        }


        // The list state changes in onAnimationEnd, so the new request goes out only after the
        // sheet has slid down.
        Animation animExit = AnimationUtils.loadAnimation(getActivity(), R.anim.exit_in_down);
        animExit.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view_overlay.setVisibility(View.GONE);
                ll_bottom_sheet.setVisibility(View.GONE);
                isBottomSheetVisible = false;
                if (isCloseBTNClick) {

                    // all devices selected means no device filter
                    if (deviceIds.size() == assets.size()) {
                        deviceIds.clear();
                    }

                    // Confirming restarts the trips list at page 0 with the new deviceIds by
                    // calling process(0) directly; calling getTrips here would clear deviceIds.
                    // Example: with 5 loaded assets all selected, deviceIds ends up empty, so the
                    // request and the label cover all vehicles.
                    trips.clear();

                    // As in getTrips, a later page that is still pending holds this page-0 request
                    // back until its response arrives.
                    if (loading && pn > 0) {
                        reloadPending = true;
                    }
                    pn = 0;
                    hasNext = false;
                    tripListAdapter.notifyDataSetChanged();
                    error_layout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    process(0);
                } else {
                    if (deviceIds.size() == 0) {
                        for (Asset asset : assets) {
                            if (mAdapter.asset_temp_list.get(asset.getId()) != null) {
                                asset.setSelected(false);
                            }
                        }
                    }

                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        ll_bottom_sheet.startAnimation(animExit);
    }

    @Override
    public Calendar getFromDate() {

        // Returns null after the reset icon is tapped, until a new range is applied.
        if (!resetDate) {
            return fromDate;
        } else {
            return null;
        }

    }

    @Override
    public Calendar getToDate() {
        if (!resetDate) {
            return toDate;
        } else {
            return null;
        }

    }

    public void getTrips() {
        if (loading && pn > 0) {
            // A next-page request is still pending; its response is dropped and page 0 is requested then.
            reloadPending = true;
        }
        pn = 0;
        hasNext = false;
        trips.clear();
        // deviceIds is cleared too, so each getTrips call requests trips for all vehicles.
        // closeBottomSheet and refreshFragmentNoChange call process(0) directly and keep
        // deviceIds.
        deviceIds.clear();
        tripListAdapter.notifyDataSetChanged();
        error_layout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        process(0);

        // The vehicle list restarts at page 0 unless the pull flag is set. The flag can still be
        // true from an earlier pull when a filter calls getTrips.
        if (!isFromPullToRefresh) {
            pn_device = 0;
            process(1);
        }
    }

    @Override
    public void init(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        // Inflated without a parent; buildViews then looks up its views in this layout.
        rootView = layoutInflater.inflate(R.layout.fragment_trip_listing, null);
    }

    @Override
    public void onItemClick(Trip trip) {
        // The map opens only when Utils.getPermissionVisibility returns 0 for the asset_trip_view
        // string; otherwise the tap does nothing.
        if (Utils.getPermissionVisibility(baseActivity, getResources().getString(R.string.asset_trip_view)) == 0) {
            baseActivity.showMap(trip);
        }
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int rt) {
        // The first response after a held-back reload sends the page-0 request that was held back.
        if (reloadPending) {
            reloadPending = false;
            process(0);
            // A vehicle-list response is still handled below.
            if (rt == 0) {
                return;
            }
        }
        // Runs for every handled response of either kind, including failures.
        progressBar.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        loading = false;
        // rt tells the two requests apart: 0 for trips and 1 for the vehicle list, the same codes
        // that process takes.
        if (rt == 0) {
            // Page 0 replaces the list and updates the vehicle label; later pages append to the
            // list.
            if (this.pn == 0) {
                if (Utils.handleResponse(this, error, response, baseActivity, false, rt)) {
                    // Label examples: no ids give the all-vehicles text, one id gives that asset's
                    // title, and 3 ids give "3" followed by the vehicles-selected text. If the
                    // single id matches no loaded asset, the label stays as it was.
                    if (deviceIds.size() == 0) {
                        tv_device_selected_name.setLocaleText(getResources().getString(R.string.all_vehicles));
                    } else if (deviceIds.size() == 1) {
                        for (Asset asset : assets) {
                            if (asset.getId().equals(deviceIds.get(0))) {
                                tv_device_selected_name.setText(asset.getTitle() + " " + Utils.getLocaleValue(baseActivity, getResources().getString(R.string.is_selected)));
                                break;
                            }
                        }
                    } else {
                        tv_device_selected_name.setText(deviceIds.size() + " " + Utils.getLocaleValue(baseActivity, getResources().getString(R.string.vehicles_selected)));

                    }
                    TripResponse tripResponse = (TripResponse) response;
                    refreshComplete = true;
                    // hasNext comes from the response's isHm flag, and onScroll checks it before
                    // paging.
                    if (tripResponse.getData() != null && tripResponse.getData().size() > 0) {
                        trips.clear();
                        trips.addAll(tripResponse.getData());
                        tripListAdapter.notifyDataSetChanged();
                        hasNext = tripResponse.isHm();
                        if (!isFromPullToRefresh) {
                            if (getActivity() != null) {
                                Animation animEnter = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_in_up);
                                rv_list.startAnimation(animEnter);
                            }
                        }
                        tripListAdapter.notifyDataSetChanged();
                    } else {
                        // With an empty page 0, the message shows only when trips is already
                        // empty, so a refreshFragmentNoChange reload keeps its old rows on screen.
                        if (trips.isEmpty()) {
                            String emptyMessage = response.getEd();
                            if (!Utils.isNotEmpty(emptyMessage)) {
                                emptyMessage = Utils.getLocaleValue(baseActivity, getResources().getString(R.string.no_trip));
                            }
                            showError(emptyMessage);
                        }
                    }
                }
            } else {
                if (Utils.handleResponse(this, error, response, baseActivity, rt)) {
                    TripResponse tripResponse = (TripResponse) response;
                    if (tripResponse.getData() != null && !tripResponse.getData().isEmpty()) {
                        trips.addAll(tripResponse.getData());
                        tripListAdapter.notifyDataSetChanged();
                        hasNext = tripResponse.isHm();
                    }
                } else {
                    // A failed later page rolls pn back, so the next scroll asks for the same page
                    // again. If page 3 fails, pn becomes 2, and the next scroll requests page 3
                    // again.
                    pn = pn - 1;
                }
            }
        } else if (rt == 1) {
            loading = false;
            if (Utils.handleResponse(this, error, response, baseActivity, rt)) {
                DeviceListResponse deviceListResponse = (DeviceListResponse) response;
                List<Asset> assetList = deviceListResponse.getData();
                // Page 0 of the vehicle list replaces the loaded assets. The selector row is shown
                // once that page holds more than one asset, and it is not hidden again here.
                if (pn_device == 0) {
                    assets.clear();
                    if (assetList != null && assetList.size() > 1) {
                        rl_reff_selector.setVisibility(View.VISIBLE);
                    }
                }
                if (assetList != null) {
                    assets.addAll(assetList);
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Asks for the next trip page when nothing is loading, the last response said more remain,
        // and the last row is in view. With first row 15, 5 rows visible and 20 items, 20 <= 20,
        // so pn goes up by one.
        if ((!loading) && (totalItemCount != 2) && hasNext == true && totalItemCount <= (firstVisibleItem + visibleItemCount)) {
            if (total == 20) {
                progressBar.setVisibility(View.VISIBLE);
                loading = true;
                pn = pn + 1;
                process(0);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void process(int pt) {
        // Set for both request kinds, including a held-back page 0 that sends nothing.
        loading = true;
        switch (pt) {
            case 0:
                if (reloadPending) {
                    // Page 0 is requested from onResponse once the pending request has returned.
                    break;
                }
                // Sends the current pn, total, deviceIds and date bounds; the bounds are null when
                // no range is set.
                TrackAPIManager.getInstance().trips(this, app.getConfig().getUrls().get("trips"), app.getCurrentUser(), pn, total, deviceIds, fromDateMilisec, toDateMilisec);
                break;
            case 1:
                // Requests a page of VEHICLE assets for the current user, with pn_device and
                // pt_device as the paging values.
                TrackAPIManager.getInstance().assets(instance, app.getCurrentUser(), "VEHICLE", pt, pn_device, pt_device, null, null, false, null);
                break;
        }


    }


    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void refreshFragment() {
        // Clears the pull flag first, so getTrips also reloads the vehicle list.
        isFromPullToRefresh = false;
        getTrips();
    }

    /**
     * Requests page 0 again without clearing the list, and the page-0 response replaces the
     * list. refreshComplete allows only one such reload until page 0 succeeds.
     */
    public void refreshFragmentNoChange() {
        // Unlike getTrips, this keeps trips and deviceIds, and a set reloadPending still holds the
        // request back in process.
        if (refreshComplete) {
            refreshComplete = false;
            isFromPullToRefresh = false;
            pn = 0;
            tripListAdapter.notifyDataSetChanged();
            error_layout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            process(0);
        }
    }

    public boolean isBottomSheetOpened() {
        // isBottomSheetVisible is set by the open click and cleared at the end of the exit
        // animation, so it stays true while the sheet slides down.
        return isBottomSheetVisible;
    }

}
