/*
 * Lists the trips of the asset shown by AssetDetailActivity, twenty per page, with an optional
 * date range. getTrips resets paging and clears the shared trips list, process sends the request
 * for page pn, and onResponse either replaces or appends the results. onScroll moves to the next
 * page when the last row is visible and the response reported more pages. The loading flag allows
 * one request at a time, and reloadPending lets a reload that comes mid-request restart from page
 * 0 once the pending response returns. Date filters set the millisecond bounds sent with each
 * request, then reload from the first page.
 */
package com.cyrobex.track.fragment.asset;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.adapter.TripListAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnDateFilter;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.helper.DatePickerHelper;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.Trip;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.TripResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class AssetTripFragment extends GenericFragment implements APICallBack, TripListAdapter.OnItemClickListener, AbsListView.OnScrollListener, OnDateFilter {

    private View error_layout;
    /**
     * Shared with TripListAdapter, which is built over this same list, so it is changed in place
     * and followed by notifyDataSetChanged rather than reassigned.
     */
    private List<Trip> trips = new ArrayList<>();

    private FontTextView error_message, tv_date_filter;
    private StickyListHeadersListView rv_list;
    private ProgressBar progressBar;
    private AssetDetailActivity baseActivity;
    private SwipeRefreshLayout swipe_refresh_layout;
    /**
     * True only when the reload came from the swipe gesture, in which case onResponse skips the
     * slide-in animation.
     */
    private boolean isFromPullToRefresh;
    private RelativeLayout rl_reff_date_filter;
    private AssetTripFragment instance;
    /**
     * Stored and handed back to DatePickerHelper; the trip request itself carries only
     * fromDateMilisec and toDateMilisec.
     */
    public int filter_type = 7;
    private Calendar fromDate, toDate;
    /**
     * Null when no custom range is set; both are passed as they are to the trips request.
     */
    private Long fromDateMilisec, toDateMilisec;
    private ImageView iv_reset_filter;

    @Override
    public void buildViews() {
        // Each view build starts without a custom range, matching the filter row hidden below.
        fromDateMilisec = null;
        toDateMilisec = null;
        tv_date_filter = rootView.findViewById(R.id.tv_date_filter);
        rl_reff_date_filter = rootView.findViewById(R.id.rl_reff_date_filter);
        rl_reff_date_filter.setVisibility(View.GONE);
        iv_reset_filter = rootView.findViewById(R.id.iv_reset_filter);
        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);
        progressBar = (ProgressBar) findViewById(R.id.trip_progressbar);
        error_layout  = findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);
        error_message = (FontTextView) findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);
        rv_list = (StickyListHeadersListView) findViewById(R.id.rv_list);
        tripListAdapter = new TripListAdapter(trips,false,app);
        tripListAdapter.setOnItemClickListener(this);
        // instance is assigned in init, so this relies on init having run before buildViews.
        rv_list.setOnScrollListener(instance);
        rv_list.setAdapter(tripListAdapter);
        tripListAdapter.notifyDataSetChanged();

        rv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Set before getTrips so the first-page response skips the entry animation while
                // the swipe spinner is showing.
                isFromPullToRefresh = true;
                getTrips();
            }
        });

        iv_reset_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the millisecond bounds; fromDate and toDate keep the last custom
                // range for getFromDate and getToDate.
                fromDateMilisec = null;
                toDateMilisec = null;
                rl_reff_date_filter.setVisibility(View.GONE);
                getTrips();
            }
        });

        tv_date_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this fragment as the OnDateFilter together with the current filter_type.
                new DatePickerHelper(baseActivity, TrackApplication.background, true, instance, filter_type);
            }
        });
    }

    private void showError(String message) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(message);
        error_message.setTextColor(TrackApplication.primary);
    }

    /**
     * Resets to page 0 and empties the list before the request, so the progress bar shows over an
     * empty list and no stale page stays visible.
     */
    public void getTrips(){
        pn = 0;
        hasNext = false;
        trips.clear();
        tripListAdapter.notifyDataSetChanged();
        error_layout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        if (loading) {
            // A request is still pending; its response is dropped and page 0 is requested then.
            reloadPending = true;
            return;
        }
        process(0);
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        baseActivity = (AssetDetailActivity) getActivity();
        rootView = inflater.inflate(R.layout.fragment_trip_listing,container,false);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Set by process and cleared at the end of onResponse; while true, onScroll requests nothing
     * and getTrips defers its reload.
     */
    private boolean loading = false;
    private boolean hasNext = false;
    private boolean reloadPending = false;
    /**
     * Page index sent with each request; onScroll increments it and a failed later page decrements
     * it again.
     */
    private int pn = 0;
    /**
     * Page size sent as the count of each request.
     */
    private int total = 20;

    private TripListAdapter tripListAdapter;

    @Override
    public void onItemClick(Trip trip) {
        // Opens the trip on the map only when the asset_trip_view permission resolves to VISIBLE;
        // other taps do nothing.
        if (Utils.getPermissionVisibility(baseActivity, this.getResources().getString(R.string.asset_trip_view)) == View.VISIBLE) {
            baseActivity.showMap(trip);
        }
    }

    /**
     * First-page responses replace the list, and later pages are appended. Every handled response,
     * including an error, hides both progress indicators.
     */
    @Override
    public void onResponse(GenericResponse r, APIError error, int tag) {
        // Checked first so the dropped response neither hides the progress bar nor touches the
        // list; process sets loading again, so the flag stays true until the fresh page-0
        // response.
        if (reloadPending) {
            reloadPending = false;
            process(0);
            return;
        }
        progressBar.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        // pn is 0 for a first page set by getTrips, so this branch replaces the list instead of
        // appending.
        if (pn == 0) {
            if (Utils.handleResponse(this, error, r, baseActivity, false, tag)) {
                TripResponse response = (TripResponse) r;
                if (response.getData() != null && response.getData().size() > 0) {
                    trips.clear();
                    trips.addAll(response.getData());
                    tripListAdapter.notifyDataSetChanged();
                    // hasNext comes from isHm and gates the next-page request in onScroll.
                    hasNext = response.isHm();

                    if (!isFromPullToRefresh && getActivity()!=null) {
                        Animation a1 = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_in_up);
                        rv_list.startAnimation(a1);
                    }
                    tripListAdapter.notifyDataSetChanged();
                } else {
                    // An empty first page shows the response's getEd text when it is non-empty,
                    // otherwise the localized no_trip string.
                    if(trips.isEmpty()){
                        String ed = r.getEd();
                        showError(Utils.isNotEmpty(ed) ? ed : Utils.getLocaleValue(baseActivity, getResources().getString(R.string.no_trip)));
                    }
                }
            }
        } else {
            if (Utils.handleResponse(this, error, r, baseActivity, tag)) {
                TripResponse response = (TripResponse) r;
                if (response.getData() != null && !response.getData().isEmpty()) {
                    trips.addAll(response.getData());
                    tripListAdapter.notifyDataSetChanged();
                    hasNext = response.isHm();
                }

            } else {
                // Rolls back the increment made in onScroll so the next scroll to the end requests
                // the same page again.
                pn = pn - 1;
            }
        }
        // Cleared after every handled response, failures included, so scrolling can request the next page
        // again.
        loading = false;
    }

    @Override
    public void process(int type) {
        loading = true;
        // The URL is the config's trips entry; the asset id is null when the activity has no
        // asset.
        TrackAPIManager.getInstance().trips(this, app.getConfig().getUrls().get("trips"), app.getCurrentUser(), pn, total, baseActivity.getAsset()!=null?baseActivity.getAsset().getId():null, fromDateMilisec, toDateMilisec);
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void refreshFragment() {
        // Cleared so the first page plays the entry animation.
        isFromPullToRefresh = false;
        getTrips();
    }

    public void refreshFragmentNoData(){
        // Reloads only when nothing is listed and no request is in flight, so it never interrupts
        // one.
        if(trips.size() <= 0 && !loading){
            refreshFragment();
        }
    }

    @Override
    public Object getEntity(int position) {
        return null;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!loading) {
            // A total of exactly two items never triggers a page request.
            if (totalItemCount == 2) return;
            if (hasNext) {
                // Fetches only when the last item is visible: with 20 items, first visible 12 and
                // 8 visible, 20 > 20 is false and page pn+1 is requested; with first visible 10 it
                // returns.
                if (totalItemCount > (firstVisibleItem + visibleItemCount)) {
                    return;
                }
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
    }

    @Override
    public void applyDateFilter(int filter_type) {
        // A preset type drops any custom range and hides its label; fromDate and toDate are left
        // at the last custom range.
        this.filter_type  = filter_type;
        fromDateMilisec = null;
        toDateMilisec = null;
        rl_reff_date_filter.setVisibility(View.GONE);
        getTrips();
    }

    @Override
    public void applyDateFilter(Calendar fromDate, Calendar toDate, String from, String to, int filter_type, KeyValue keyValue) {
        this.fromDate = fromDate;
        this.toDate= toDate;
        // Converted to epoch milliseconds, the form the trips request takes.
        this.fromDateMilisec = fromDate.getTimeInMillis();
        this.toDateMilisec = toDate.getTimeInMillis();
        rl_reff_date_filter.setVisibility(View.VISIBLE);
        // Label is the from text, a dash, the to text, then the text for filter_type.
        tv_date_filter.setText(from + " - " + to + Utils.getTypeText(baseActivity,filter_type));
        this.filter_type = filter_type;
        getTrips();
    }

    @Override
    public void applyDateFilter(Calendar fromDate, Calendar toDate, String fromLabel, String toLabel, String dbLabelFrom, String dbLabelTo, boolean when_not_label, boolean when_not_label_2, int filter_type, KeyValue keyValue) {

    }

    @Override
    public void applyDateFilter(Calendar fromDate, Calendar toDate, String labelName, LinkedHashMap<String, Object> dataAdditional) {

    }

    @Override
    public Calendar getFromDate() {
        // Start of the last custom range; null until one is chosen, and not cleared by a reset or
        // a preset.
        return fromDate;
    }

    @Override
    public Calendar getToDate() {
        return toDate;
    }
}
