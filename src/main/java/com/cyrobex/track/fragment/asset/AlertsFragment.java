/*
 * Shows a paged list of alerts for the current user and lets the list be narrowed by asset, date
 * range and alert type. Every filter change goes through the same restart: the page number drops
 * to 0, the list is emptied, and process(0) sends an alerts request carrying deviceIds, the two
 * millisecond bounds and alertTypeList. onResponse then replaces the list on page 0 or appends on
 * later pages, which onScroll asks for when the last row shows and the server reports more. A
 * separate process(1) call fills the asset chooser in the bottom sheet, whose pending picks live
 * in the chooser adapter until closeBottomSheet copies them into deviceIds. A next-page request
 * can still be in flight when a filter changes, so dropPendingPage and reloadPending hold back the
 * new page-0 request until that reply returns and is thrown away.
 */
package com.cyrobex.track.fragment.asset;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.R;
import com.cyrobex.track.adapter.AlertAdapter;
import com.cyrobex.track.adapter.AssetChooserAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnDateFilter;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.helper.DatePickerHelper;
import com.cyrobex.track.model.Alert;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.response.AlertListResponse;
import com.cyrobex.track.response.DeviceListResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontLightTextView;
import com.cyrobex.track.views.FontTextView;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Acts as its own API callback, list scroll listener and date-filter target, so the same object
 * receives alert pages, asset lists and picked date ranges.
 */
public class AlertsFragment extends GenericFragment implements APICallBack, AbsListView.OnScrollListener, OnDateFilter {
    private ListView listView;
    private AlertAdapter myAlertAdapter;
    private AssetChooserAdapter mAdapter;
    /**
     * Zero-based alert page requested last; a failed next page rolls it back by one so the same
     * page is asked for again.
     */
    private int pn = 0;
    /**
     * Page size sent with every alerts request; onScroll only asks for another page while it
     * equals 20.
     */
    private int total = 20;
    /**
     * Starts true so onScroll asks for no page before the first reply; process sets it and
     * onResponse clears it.
     */
    private boolean loading = true;
    /**
     * Taken from the response's isHm flag; next pages are requested only while it is true.
     */
    private boolean hasNext = false;
    /**
     * True while a next-page reply is still owed and must be discarded; process(0) sends nothing
     * until onResponse sees that reply.
     */
    private boolean reloadPending = false;
    private List<Alert> alerts = new ArrayList<Alert>();
    private AlertsFragment instance;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipe_refresh_layout;
    private View error_layout;
    private FontTextView error_message;
    private Calendar fromDate, toDate;
    /**
     * Bounds sent with the alerts request; null on both means no date filter.
     */
    private Long fromDateMilisec, toDateMilisec;
    /**
     * Set by pull-to-refresh so the entry animation of the list is skipped; refreshFragment and
     * refreshFragmentNoChange clear it again.
     */
    private boolean isFromPullToRefresh;
    private FlowLayout flowLayout;
    private LinearLayout ll_bottom_sheet;
    private boolean isBottomSheetVisible = false;
    private View view_overlay;
    private FontTextView tv_select_device,tv_device_selected_name;
    /**
     * Asset ids sent as the asset filter; an empty list means all assets.
     */
    private List<String> deviceIds = new ArrayList<String>();
    private FontTextView tv_date_filter;
    private RelativeLayout rl_reff_date_filter;
    private AppBarLayout appbar;
    private List<Asset> myAssets = new ArrayList<>();
    private int pt_device = 20;
    private int pn_device = 0;
    private RelativeLayout rl_reff_selector;
    /**
     * Alert filter keys chosen in the filter dialog, sent with every alerts request and shown as
     * removable tags.
     */
    private List<String> alertTypeList = new ArrayList<>();
    private Dialog dialogFilter;
    private ImageView iv_reset_filter,iv_filter_reset;
    /**
     * Makes getFromDate and getToDate report null after the date tag is reset, until a new range
     * with dates is applied.
     */
    private boolean resetDate = false;
    public int filter_type = 7;
    public boolean selectTodayDate = false;

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so listeners written as anonymous classes can pass the fragment itself, since this
        // inside them refers to the listener.
        instance = this;
        rootView = inflater.inflate(R.layout.fragment_alert, null);
    }

    private void showError(String message){
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(message);
    }

    @Override
    public void applyDateFilter(Calendar fromDate, Calendar toDate,String from,String to, int type , KeyValue keyValue) {
        resetDate = false;
        this.fromDate = fromDate;
        this.toDate = toDate;
        filter_type = type;
        // The range is widened to whole days: from 00:00:00 of the first day to 23:59:59 of the
        // last, so picking the same day for both ends still covers that full day.
        if(fromDate!=null && toDate!=null){
            fromDate.set(Calendar.HOUR_OF_DAY,0);
            fromDate.set(Calendar.MINUTE,0);
            fromDate.set(Calendar.SECOND,0);
            toDate.set(Calendar.HOUR_OF_DAY,23);
            toDate.set(Calendar.MINUTE,59);
            toDate.set(Calendar.SECOND,59);
        }
        // The milliseconds are read after the time fields are set, so the request uses the
        // full-day bounds.
        fromDateMilisec = fromDate.getTimeInMillis();
        toDateMilisec = toDate.getTimeInMillis();
        rl_reff_date_filter.setVisibility(View.VISIBLE);
        // The tag shows the two date strings joined by a dash, followed by the text for the filter
        // type.
        tv_date_filter.setText(from + " - " + to+ Utils.getTypeText(baseActivity,type));
        // Restarts paging from page 0 with the new bounds; the asset and type filters stay as they
        // are.
        getAlerts();

    }

    @Override
    public void applyDateFilter(int type) {
        // Type-only filter: both bounds become null, so the request carries no date range and the
        // date tag is hidden.
        filter_type = type;
        fromDateMilisec = null;
        toDateMilisec = null;
        rl_reff_date_filter.setVisibility(View.GONE);
        getAlerts();
    }

    @Override
    public void applyDateFilter(Calendar startCal, Calendar endCal, String startDate, LinkedHashMap<String, Object> times) {

    }

    @Override
    public void applyDateFilter(Calendar startCal, Calendar endCal, String startDate, String endDate, String startTime, String endTime, boolean allDay, boolean isFirst, int typ, KeyValue keyValue) {

    }

    @Override
    public void buildViews() {
        // Each time the views are built, the filters start over: the default type, no assets and
        // no dates.
        filter_type = 7;
        deviceIds.clear();
        fromDateMilisec = null;
        toDateMilisec = null;
        TextView tv_clear = (FontTextView) findViewById(R.id.tv_clear);
        iv_filter_reset = (ImageView) rootView.findViewById(R.id.iv_filter_reset);
        iv_filter_reset.setVisibility(View.GONE);
        tv_date_filter = (FontTextView) rootView.findViewById(R.id.tv_date_filter);
        rl_reff_date_filter = (RelativeLayout) rootView.findViewById(R.id.rl_reff_date_filter);
        rl_reff_date_filter.setVisibility(View.GONE);
        flowLayout = (FlowLayout) findViewById(R.id.ll_filter_list);
        flowLayout.setVisibility(View.GONE);
        iv_reset_filter = (ImageView) rootView.findViewById(R.id.iv_reset_filter);
        tv_select_device = (FontTextView) rootView.findViewById(R.id.tv_select_device);
        tv_device_selected_name = (FontTextView) rootView.findViewById(R.id.tv_device_selected_name);
        ll_bottom_sheet = (LinearLayout) rootView.findViewById(R.id.ll_bottom_sheet);
        view_overlay = rootView.findViewById(R.id.view_overlay);
        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary,TrackApplication.background);
        rl_reff_selector = (RelativeLayout) findViewById(R.id.rl_reff_selector);
        error_layout = findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);
        appbar = (AppBarLayout) rootView.findViewById(R.id.appbar);
        error_message = (FontTextView) findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);
        progressBar = (ProgressBar) findViewById(R.id.alerts_progressbar);
        listView = (ListView) findViewById(R.id.alerts_listView);
        // The adapter is built over the alerts list, and every change to that list in this class
        // is followed by notifyDataSetChanged.
        myAlertAdapter = new AlertAdapter(alerts, baseActivity);
        listView.setAdapter(myAlertAdapter);
        myAlertAdapter.notifyDataSetChanged();
        listView.setOnScrollListener(instance);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    final int position, long id) {

            }
        });
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh keeps the asset, date and type filters and only reloads the
                // alerts. The flag stays set until a later refreshFragment call, so list
                // animations stay off until then.
                isFromPullToRefresh = true;
                getAlerts();
            }
        });
        tv_select_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_overlay.setVisibility(View.VISIBLE);
                ll_bottom_sheet.setVisibility(View.VISIBLE);
                isBottomSheetVisible = true;
                appbar.setExpanded(true);
                Animation slide_in = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_in_fast_up);
                slide_in.setInterpolator(new LinearInterpolator());
                // Pending picks from an earlier opening are dropped, so the sheet starts from the
                // selection already stored on the assets.
                mAdapter.asset_temp_list.clear();
                mAdapter.notifyDataSetChanged();
                ll_bottom_sheet.startAnimation(slide_in);
            }
        });
        rootView.findViewById(R.id.iv_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.onBackPressed();
            }
        });
        iv_filter_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes every type tag at once; getAlerts then requests page 0 with an empty
                // type list.
                flowLayout.removeAllViews();
                alertTypeList.clear();
                iv_filter_reset.setVisibility(View.GONE);
                flowLayout.setVisibility(View.GONE);
                getAlerts();
            }
        });
        TextView apply = (TextView) rootView.findViewById(R.id.tv_selected);
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeBottomSheet(true);
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        RecyclerView rvLayout = (RecyclerView) rootView.findViewById(R.id.rv_layout);
        rvLayout.setLayoutManager(linearLayoutManager);
        mAdapter = new AssetChooserAdapter(myAssets, baseActivity);
        rvLayout.setAdapter(mAdapter);
        rvLayout.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Pending picks held in the chooser adapter, keyed by asset id, are copied onto
                // the assets as the list scrolls; ids without a pending pick keep their current
                // state.
                for (com.cyrobex.track.model.Asset asset : myAssets) {
                    if (mAdapter.asset_temp_list.get(asset.getId()) != null) {
                        asset.setSelected(mAdapter.asset_temp_list.get(asset.getId()));
                    }
                }
            }
        });
        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear unselects all assets and forgets both the applied ids and the pending
                // picks; nothing is reloaded here.
                for (com.cyrobex.track.model.Asset asset : myAssets) {
                    if (asset.isSelected()) {
                        asset.setSelected(false);
                    }
                }
                deviceIds.clear();
                mAdapter.asset_temp_list.clear();
                mAdapter.notifyDataSetChanged();
            }
        });
        iv_reset_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the date range; resetDate makes getFromDate and getToDate return null
                // until applyDateFilter with dates clears it again.
                resetDate = true;
                fromDateMilisec = null;
                toDateMilisec = null;
                rl_reff_date_filter.setVisibility(View.GONE);
                getAlerts();
                selectTodayDate = true;
            }
        });
        tv_date_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the date picker with this fragment as its OnDateFilter listener and the
                // current filter type.
                new DatePickerHelper(baseActivity, TrackApplication.background, true, instance, filter_type);
            }
        });
    }

    /**
     * Hides the asset sheet; with isDone true the pending picks become the new asset filter and
     * the alerts reload, otherwise touched picks may be undone.
     */
    public void closeBottomSheet(final boolean isDone) {
        if (isDone) {
            // deviceIds is rebuilt from scratch: pending picks are first written onto the assets,
            // then every selected asset adds its id. An asset picked earlier and not touched now
            // stays in the filter.
            deviceIds.clear();
            for (Asset asset : myAssets) {
                if (mAdapter.asset_temp_list.get(asset.getId()) != null) {
                    asset.setSelected(mAdapter.asset_temp_list.get(asset.getId()));
                }
            }
            for (Asset asset : myAssets) {
                if (asset.isSelected()) {
                    deviceIds.add(asset.getId());
                }
            }
        }
        Animation slide_out = AnimationUtils.loadAnimation(getActivity(), R.anim.exit_in_down);
        slide_out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The reload waits for the slide-out animation to end, so the request goes out
                // after the sheet is hidden.
                view_overlay.setVisibility(View.GONE);
                ll_bottom_sheet.setVisibility(View.GONE);
                isBottomSheetVisible = false;
                if (isDone) {
                    // every asset selected is sent as no asset filter
                    if (deviceIds.size() == myAssets.size()) {
                        // For example, with 4 assets all picked, deviceIds holds 4 ids, equals the
                        // asset count and is emptied, so the label later reads as all assets.
                        deviceIds.clear();
                    }
                    alerts.clear();
                    // Called before pn is zeroed, since it reads the page of the request that may
                    // still be pending.
                    dropPendingPage();
                    pn = 0;
                    myAlertAdapter.notifyDataSetChanged();
                    error_layout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    process(0);
                } else {
                    // On cancel with deviceIds empty, each asset that has a pending pick is
                    // unselected again, undoing what the scroll listener copied onto it.
                    if (deviceIds.size() == 0) {
                        for (Asset asset : myAssets) {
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
        ll_bottom_sheet.startAnimation(slide_out);
    }

    /**
     * Called before paging restarts from page 0. A next-page request still pending has its
     * response dropped, and page 0 is requested then.
     */
    private void dropPendingPage() {
        // Only a next page counts: with pn at 0, a pending request already asks for page 0, so no
        // reply needs dropping. For example, after scrolling to pn 2 with its reply still owed, a
        // filter change sets reloadPending and process(0) then sends nothing.
        if (loading && pn > 0) {
            reloadPending = true;
        }
    }

    public void getAlerts() {
        // Runs before pn is reset, because dropPendingPage reads the old page number.
        dropPendingPage();
        pn = 0;
        alerts.clear();
        myAlertAdapter.notifyDataSetChanged();
        error_layout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        process(0);
    }

    @Override
    public Calendar getFromDate(){
        // After a date reset these report no range, even though fromDate and toDate still hold the
        // last one.
        return  resetDate ? null : fromDate;
    }

    @Override
    public Calendar getToDate(){
        return  resetDate ? null : toDate;
    }

    @Override
    public Object getEntity(int position) {
        return null;
    }

    public boolean isBottomSheetOpened() {
        return isBottomSheetVisible;
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int api) {
        // The reply owed for a dropped next page is discarded whether it succeeded or failed. pn
        // is already 0, so process(0) now sends the real page-0 request, and loading stays true
        // until that reply arrives.
        if (reloadPending && api == 0) {
            reloadPending = false;
            process(0);
            return;
        }
        // The spinners are hidden and loading is cleared for every handled response, including failed
        // ones, so paging can resume after an error.
        progressBar.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        loading = false;
        if (api == 0) {
            // Page 0: the asset label and type tags are redrawn from the filters in use, then the
            // list is replaced.
            if (pn == 0) {
                if (Utils.handleResponse(this, error, response, baseActivity, false, api)) {
                    // The asset label follows deviceIds: none means all assets, one shows that
                    // asset's title, and three ids, for example, show 3 followed by the localized
                    // selected text.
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
                    // Type tags are rebuilt on every page-0 success so they match alertTypeList.
                    // Removing a tag restarts paging but keeps deviceIds, unlike refreshPage.
                    if(alertTypeList.size()>0){
                        flowLayout.removeAllViews();
                        flowLayout.setVisibility(View.VISIBLE);
                        iv_filter_reset.setVisibility(View.VISIBLE);
                        for (String alertType : alertTypeList) {
                            View tagView = LayoutInflater.from(baseActivity).inflate(R.layout.item_geo_tag_listing, null);
                            TextView tvTagTitle = (TextView) tagView.findViewById(R.id.tv_geo_title);
                            ImageView ivRemoveTag = (ImageView) tagView.findViewById(R.id.iv_remove_geo);
                            ivRemoveTag.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The captured alertType is removed, then page 0 is reloaded
                                    // with the smaller type list.
                                    alertTypeList.remove(alertType);
                                    dropPendingPage();
                                    pn = 0;
                                    alerts.clear();
                                    refreshFragmentNoChange();
                                }
                            });
                            // The tag text is the value stored under that key in the configured
                            // alert filters map.
                            tvTagTitle.setText((CharSequence) app.getConfig().getCustomer().getAlertFilters().get(alertType));
                            flowLayout.addView(tagView);
                        }
                    }else{
                        flowLayout.removeAllViews();
                        flowLayout.setVisibility(View.GONE);
                        iv_filter_reset.setVisibility(View.GONE);
                    }
                    AlertListResponse aResponse = (AlertListResponse) response;
                    // An empty page 0 shows the server's message when it gives one, otherwise a
                    // localized no-alerts text; the list was already cleared when the request was
                    // made.
                    if (aResponse.getData() == null || aResponse.getData().size() <= 0) {
                        if (alerts.isEmpty()) {
                            String msg = response.getEd();
                            if (Utils.isNotEmpty(msg)) {
                                showError(msg);
                            } else {
                                showError(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.no_alerts_found)));
                            }
                        }
                    } else {
                        // Page 0 replaces rather than appends, and hasNext decides whether
                        // scrolling may ask for page 1.
                        alerts.clear();
                        alerts.addAll(aResponse.getData());
                        myAlertAdapter.notifyDataSetChanged();
                        hasNext = aResponse.isHm();
                        if (!isFromPullToRefresh && getActivity() != null) {
                            Animation animate_grid_item = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_in_up);
                            listView.startAnimation(animate_grid_item);
                        }
                        myAlertAdapter.notifyDataSetChanged();

                    }
                }
            } else {
                // Later pages append; an empty page ends paging by clearing hasNext.
                if (Utils.handleResponse(this, error, response, baseActivity, api)) {
                    AlertListResponse aResponse = (AlertListResponse) response;
                    if (aResponse.getData() != null && !aResponse.getData().isEmpty()) {
                        alerts.addAll(aResponse.getData());
                        myAlertAdapter.notifyDataSetChanged();
                        hasNext = aResponse.isHm();
                    } else {
                        hasNext = false;
                    }
                } else {
                    // On failure the page number is stepped back, so the next scroll to the end
                    // asks for the same page again. For example, a failed page 3 leaves pn at 2,
                    // and the next request is page 3 again.
                    pn = pn - 1;
                }
            }
        } else if (api == 1) {
            loading = false;
            if (Utils.handleResponse(this, error, response, baseActivity, api)) {
                DeviceListResponse dResponse = (DeviceListResponse) response;
                List<com.cyrobex.track.model.Asset> datas = dResponse.getData();
                // The first device page replaces the chooser list; the selector row is shown only
                // when more than one asset comes back.
                if (pn_device == 0) {
                    myAssets.clear();
                    if (datas != null && datas.size() > 1) {
                        rl_reff_selector.setVisibility(View.VISIBLE);
                    }
                }
                if (datas != null) myAssets.addAll(datas);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void refreshFragment() {
        // Full refresh: clears the asset filter and, since isFromPullToRefresh is now false,
        // reloads the asset list too.
        isFromPullToRefresh = false;
        refreshPage();
    }

    /**
     * Reloads page 0 with the current filters without clearing the list or the asset ids; the
     * callers in this class call dropPendingPage, reset pn and clear alerts first.
     */
    public void refreshFragmentNoChange(){
        isFromPullToRefresh = false;
        myAlertAdapter.notifyDataSetChanged();
        error_layout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        process(0);
    }

    public void refreshPage() {
        dropPendingPage();
        pn = 0;
        alerts.clear();
        // Unlike getAlerts, this also empties the asset filter, so the page-0 request asks for all
        // assets.
        deviceIds.clear();
        myAlertAdapter.notifyDataSetChanged();
        error_layout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        process(0);
        // The asset list is fetched again from its first page, except during pull-to-refresh.
        if (!isFromPullToRefresh) {
            pn_device = 0;
            process(1);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A next page is requested only when no request is running, rows are shown, the server
        // reported more and the last row is on screen. For instance, with 20 rows, first visible
        // 12 and 8 visible, 20 <= 20 holds and page pn + 1 is requested.
        if (!loading && totalItemCount != 2) {
            if (alerts.size() > 0 && hasNext) {
                if (totalItemCount <= (firstVisibleItem + visibleItemCount)) {
                    if (total == 20) {
                        progressBar.setVisibility(View.VISIBLE);
                        loading = true;
                        // loading is set before the request, so scroll events in the meantime do
                        // not ask for the same page twice.
                        pn = pn + 1;
                        process(0);
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void process(int api) {
        // Set for both kinds of request, including when page 0 is held back, so onScroll stays
        // quiet while reloadPending waits.
        loading = true;
        if (api == 0) {
            if (reloadPending) {
                // Page 0 is requested from onResponse once the pending request has returned.
                return;
            }
            // Every filter travels with each request, so later pages keep the filters of page 0.
            TrackAPIManager.getInstance().alerts(instance, app.getConfig().getUrls().get("alerts"), app.getCurrentUser(), pn, total, deviceIds,fromDateMilisec,toDateMilisec,alertTypeList);
        } else if (api == 1) {
            // Asset titles are requested for the two types VEHICLE and ASSET; the result fills the
            // chooser when onResponse gets api 1.
            List<String> assetTypes = new ArrayList<>();
            assetTypes.add("VEHICLE");
            assetTypes.add("ASSET");
            TrackAPIManager.getInstance().assetTitles(this, app.getCurrentUser(), assetTypes, api);
        }
    }

    public void showFilter() {
        // Prevents a second dialog from opening while one is showing.
        if (dialogFilter!=null && dialogFilter.isShowing()) {
            return;
        }
        dialogFilter = new Dialog(baseActivity);
        dialogFilter.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogFilter.setContentView(R.layout.layout_alert_filter);

        // The dialog window is stretched to full width and sized to its content in height.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialogFilter.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        dialogFilter.show();
        LinearLayout ll_filter = (LinearLayout) dialogFilter.findViewById(R.id.ll_filter);
        FontLightTextView tv_apply = (FontLightTextView) dialogFilter.findViewById(R.id.tv_apply);
        FontLightTextView tv_clear = (FontLightTextView) dialogFilter.findViewById(R.id.tv_clear);
        final List<CheckBox> list = new ArrayList<>();
        // Working copy of the chosen types: checkbox changes reach alertTypeList only when Apply
        // is pressed, so closing the dialog discards them.
        final List<String> selectedTypes = new ArrayList<>();
        selectedTypes.addAll(alertTypeList);
        LayoutInflater layoutInflater = LayoutInflater.from(baseActivity);
        for (String s : app.getConfig().getCustomer().getAlertFilters().keySet()) {
            View view = layoutInflater.inflate(R.layout.item_filter, null);
            FontLightTextView tv_title = (FontLightTextView) view.findViewById(R.id.tv_filter_name);
            CheckBox cb_filter = (CheckBox) view.findViewById(R.id.cb_filter);
            cb_filter.setTag(s);
            list.add(cb_filter);
            // The initial check state is set before the listener is attached, so preselected types
            // are not added to selectedTypes a second time.
            if(alertTypeList.contains(s)){
                cb_filter.setChecked(true);
            }else{
                cb_filter.setChecked(false);
            }
            cb_filter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        selectedTypes.add((String) cb_filter.getTag());
                    } else {
                        if(selectedTypes.contains((String) cb_filter.getTag())){
                            selectedTypes.remove((String) cb_filter.getTag());
                        }
                    }
                }
            });
            tv_title.setText((CharSequence) app.getConfig().getCustomer().getAlertFilters().get(s));
            ll_filter.addView(view);
            // Tapping the row toggles the box, which goes through the same change listener.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cb_filter.setChecked(!cb_filter.isChecked());
                }
            });
        }
        dialogFilter.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFilter.dismiss();
            }
        });
        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is emptied first; unchecking the boxes then fires the listener, whose
                // contains check finds nothing to remove.
                selectedTypes.clear();
                for (CheckBox filter : list) {
                    filter.setChecked(false);
                }
            }
        });
        tv_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Apply replaces the type filter with the working copy and restarts paging from
                // page 0, through the same path as removing a tag.
                alertTypeList.clear();
                alertTypeList.addAll(selectedTypes);
                dropPendingPage();
                pn = 0;
                alerts.clear();
                refreshFragmentNoChange();
                dialogFilter.dismiss();
            }
        });
    }
}
