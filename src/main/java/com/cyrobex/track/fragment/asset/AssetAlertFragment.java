/*
 * Shows the alert history of the asset open in AssetDetailActivity as a paged list, with
 * swipe-to-refresh, an alert-type filter dialog and a date range filter. Every reload goes through
 * getAlerts, which resets paging and calls process. process sends the alerts request with the
 * current page, device ids, date range and alert types, and onResponse either replaces the list
 * (page 0) or appends to it. Scrolling to the end requests the next page while hasNext is set. The
 * loading and reloadPending flags keep one request in flight: a reload asked for mid-request
 * waits, and the stale answer is dropped.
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

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.adapter.AlertAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnDateFilter;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.helper.DatePickerHelper;
import com.cyrobex.track.model.Alert;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.response.AlertListResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontLightTextView;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Acts as its own API callback, list scroll listener and date filter listener, so all three kinds
 * of event update the same paging and filter fields.
 */
public class AssetAlertFragment extends GenericFragment implements APICallBack, AbsListView.OnScrollListener, OnDateFilter {
    private ProgressBar progressBar;
    private ListView listView;
    /**
     * pn is the zero-based page index sent with each request; total is the page size, and onScroll
     * only pages while it is 20.
     */
    private int pn = 0, total = 20;
    /**
     * loading is true from process until onResponse finishes handling a response; hasNext mirrors
     * the response's isHm flag and gates further paging.
     */
    private boolean loading = false, hasNext = false;
    /**
     * Set when getAlerts is called while a request is in flight, so the next response is discarded
     * and page 0 is requested again instead.
     */
    private boolean reloadPending = false;
    /**
     * Backing list shared with AlertAdapter; it is changed in place and followed by
     * notifyDataSetChanged, so the adapter must keep this same list instance.
     */
    private List<Alert> alerts = new ArrayList<>();
    private View error_layout;
    private FontTextView error_message;
    private AlertAdapter myAlertAdapter;
    private SwipeRefreshLayout swipe_refresh_layout;
    /**
     * Holds the current asset id; sent as the device filter with each request.
     */
    private List<String> deviceIds = new ArrayList<>();
    private boolean isFromPullToRefresh;
    private AssetAlertFragment instance;
    private AssetDetailActivity baseActivity;
    private FlowLayout flowLayout;
    private ImageView iv_filter_reset;
    private Dialog dialogFilter;
    /**
     * Keys of the selected alert types; sent with each request and shown as removable chips after
     * each page-0 success. The keys index the customer's alert filter map for their labels.
     */
    private List<String> alertTypeList = new ArrayList<>();
    /**
     * Epoch milliseconds of the date range; null on both means no date filter is sent.
     */
    private Long fromDateMilisec, toDateMilisec;
    /**
     * Filter type handed to DatePickerHelper and overwritten by whichever applyDateFilter callback
     * fires.
     */
    public int filter_type = 7;
    private ImageView iv_reset_filter;
    private RelativeLayout rl_reff_date_filter;
    private TextView tv_date_filter;
    /**
     * Calendars of the last applied range, returned by getFromDate and getToDate; null until a
     * range is applied.
     */
    private Calendar fromDate, toDate;

    /**
     * Stores this as instance, which is passed later as the callback for API calls, scrolling and
     * the date picker.
     */
    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        baseActivity = (AssetDetailActivity) getActivity();
        rootView = inflater.inflate(R.layout.fragment_alert, container, false);
    }

    /**
     * Wires views and listeners and binds the adapter to the alerts list, so getAlerts and
     * onResponse need buildViews to have run first. The date range starts cleared.
     */
    @Override
    public void buildViews() {
        fromDateMilisec = null;
        toDateMilisec = null;
        flowLayout = (FlowLayout) findViewById(R.id.ll_filter_list);
        flowLayout.setVisibility(View.GONE);
        iv_filter_reset = (ImageView) rootView.findViewById(R.id.iv_filter_reset);
        iv_filter_reset.setVisibility(View.GONE);
        tv_date_filter = (FontTextView) rootView.findViewById(R.id.tv_date_filter);

        rl_reff_date_filter = (RelativeLayout) rootView.findViewById(R.id.rl_reff_date_filter);
        rl_reff_date_filter.setVisibility(View.GONE);
        iv_reset_filter = (ImageView) rootView.findViewById(R.id.iv_reset_filter);
        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);
        error_layout = findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);
        error_message = (FontTextView) findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);
        progressBar = (ProgressBar) findViewById(R.id.alerts_progressbar);
        listView = (ListView) findViewById(R.id.alerts_listView);
        myAlertAdapter = new AlertAdapter(alerts, baseActivity);
        listView.setOnScrollListener(instance);
        listView.setAdapter(myAlertAdapter);
        myAlertAdapter.notifyDataSetChanged();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        // Pull-to-refresh marks the reload so onResponse skips the entry animation, then restarts
        // from page 0.
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isFromPullToRefresh = true;
                getAlerts();
            }
        });

        // Clears only the date range; the selected alert types stay.
        iv_reset_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fromDateMilisec = null;
                toDateMilisec = null;
                rl_reff_date_filter.setVisibility(View.GONE);
                getAlerts();
            }
        });

        // The picker reports back through applyDateFilter on this fragment.
        tv_date_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerHelper(baseActivity, TrackApplication.background, true, instance, filter_type);
            }
        });

        // Clears only the alert-type filter; the date range stays.
        iv_filter_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flowLayout.removeAllViews();
                alertTypeList.clear();
                iv_filter_reset.setVisibility(View.GONE);
                flowLayout.setVisibility(View.GONE);
                getAlerts();
            }
        });
    }

    private void showError(String msg) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(msg);
        error_message.setTextColor(TrackApplication.primary);
    }

    /**
     * Results of process arrive here; requestCode is passed through to Utils.handleResponse.
     */
    @Override
    public void onResponse(GenericResponse genericResponse, APIError error, int requestCode) {
        // A reload was requested while this request ran, so this response belongs to the old
        // query; it is dropped and page 0 is fetched. loading stays true because process sets it
        // again.
        if (reloadPending) {
            reloadPending = false;
            process(0);
            return;
        }
        progressBar.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        // Page 0 uses the handleResponse variant with an extra false argument and replaces the
        // list; later pages append.
        if (pn == 0) {
            if (Utils.handleResponse(this, error, genericResponse, baseActivity, false,requestCode)) {

                // Chips are rebuilt from alertTypeList on each successful page-0 response, so the
                // strip matches the filter the data was fetched with.
                if (alertTypeList.size() > 0) {
                    flowLayout.removeAllViews();
                    flowLayout.setVisibility(View.VISIBLE);
                    iv_filter_reset.setVisibility(View.VISIBLE);
                    for (final String alertType : alertTypeList) {
                        View view = LayoutInflater.from(baseActivity).inflate(R.layout.item_geo_tag_listing, null);
                        TextView tv_geo_title = (TextView) view.findViewById(R.id.tv_geo_title);
                        ImageView iv_remove_geo = (ImageView) view.findViewById(R.id.iv_remove_geo);
                        // Removing a chip drops that type and reloads; the strip itself is redrawn
                        // when the new page 0 arrives.
                        iv_remove_geo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertTypeList.remove(alertType);
                                pn = 0;
                                alerts.clear();
                                refreshFragmentNoChange();
                            }
                        });
                        tv_geo_title.setText(app.getConfig().getCustomer().getAlertFilters().get(alertType));
                        flowLayout.addView(view);
                    }
                } else {
                    flowLayout.removeAllViews();
                    flowLayout.setVisibility(View.GONE);
                    iv_filter_reset.setVisibility(View.GONE);
                }

                AlertListResponse response = (AlertListResponse) genericResponse;
                // A non-empty page replaces the list. For an empty page, the server's ed message
                // is shown, or the localized no-alerts text when that is empty, and only if the
                // list is still empty.
                if (response.getData() != null && response.getData().size() > 0) {
                    alerts.clear();
                    alerts.addAll(response.getData());
                    myAlertAdapter.notifyDataSetChanged();
                    hasNext = response.isHm();
                    // The list slides in for ordinary loads but not for pull-to-refresh, where the
                    // refresh spinner is already shown.
                    if (!isFromPullToRefresh && getActivity() != null) {
                        Animation animRotate = AnimationUtils.loadAnimation(getActivity(),
                                R.anim.enter_in_up);
                        listView.startAnimation(animRotate);
                    }

                    myAlertAdapter.notifyDataSetChanged();
                } else if (alerts.isEmpty()) {
                    String msg = genericResponse.getEd();
                    if (!Utils.isNotEmpty(msg)) {
                        msg = getResources().getString(R.string.no_alerts_found);
                        msg = Utils.getLocaleValue(baseActivity, msg);
                    }
                    showError(msg);
                }
            }
        } else {
            if (Utils.handleResponse(this, error, genericResponse, baseActivity,requestCode)) {
                AlertListResponse response = (AlertListResponse) genericResponse;
                // An empty later page leaves hasNext unchanged.
                if (response.getData() != null && !response.getData().isEmpty()) {
                    alerts.addAll(response.getData());
                    myAlertAdapter.notifyDataSetChanged();
                    hasNext = response.isHm();
                }
            } else {
                // The failed page is rolled back so the next scroll to the end asks for the same
                // page again. Example: pn 3 fails, pn returns to 2, and the next trigger
                // increments it back to 3.
                --pn;
            }
        }
        // Reset on every handled response, success or not, so a failed page request does not block later
        // paging.
        loading = false;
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
    public void onResume() {
        super.onResume();
    }

    /**
     * Loads the next page when the last row is visible. Example: firstVisibleItem 15,
     * visibleItemCount 5, totalItemCount 20 gives 20 <= 20, so with hasNext set and no load
     * running, pn goes from 0 to 1 and page 1 is requested. loading blocks repeated triggers while
     * that request runs.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (!loading && totalItemCount != 2 && hasNext && totalItemCount <= (firstVisibleItem + visibleItemCount)) {
            if (total == 20) {
                progressBar.setVisibility(View.VISIBLE);
                loading = true;
                ++pn;
                process(0);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets loading before sending so onScroll and getAlerts see the request as in flight. The URL
     * comes from the "alerts" entry of the app config.
     */
    @Override
    public void process(int requestCode) {
        loading = true;
        TrackAPIManager.getInstance().alerts(instance, app.getConfig().getUrls().get("alerts"), app.getCurrentUser(), pn, total, deviceIds,fromDateMilisec,toDateMilisec,alertTypeList);
    }

    /**
     * Rebuilds the device filter from the activity's asset, adding nothing when the asset or its
     * id is missing, then reloads from page 0 with the animation.
     */
    @Override
    public void refreshFragment() {
        deviceIds.clear();
        if (baseActivity != null && baseActivity.getAsset() != null && baseActivity.getAsset().getId() != null) {
            deviceIds.add(baseActivity.getAsset().getId());
        }
        isFromPullToRefresh = false;
        getAlerts();
    }

    /**
     * Same reload as refreshFragment, but it reads the asset id without null checks, so the
     * activity and its asset must be present. Used after alert-type filter changes.
     */
    public void refreshFragmentNoChange() {
        deviceIds.clear();
        deviceIds.add(baseActivity.getAsset().getId());
        isFromPullToRefresh = false;
        getAlerts();
    }

    /**
     * Loads only when nothing is shown and no request is running, so repeated calls do not restart
     * an active load.
     */
    public void refreshFragmentNoData() {
        if (alerts.size() <= 0 && !loading) {
            refreshFragment();
        }
    }

    /**
     * Opens a full-width dialog with one checkbox per configured alert filter. Edits go to
     * selectedTypes, a copy of alertTypeList, and only Apply commits them; closing the dialog
     * discards them. A second call while the dialog is showing does nothing.
     */
    public void showFilter() {
        if (dialogFilter != null && dialogFilter.isShowing()) {
            return;
        }
        dialogFilter = new Dialog(baseActivity);
        dialogFilter.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogFilter.setContentView(R.layout.layout_alert_filter);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialogFilter.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        dialogFilter.show();

        LinearLayout ll_filter = (LinearLayout) dialogFilter.findViewById(R.id.ll_filter);
        TextView tv_apply = (FontLightTextView) dialogFilter.findViewById(R.id.tv_apply);
        TextView tv_clear = (FontLightTextView) dialogFilter.findViewById(R.id.tv_clear);

        final List<CheckBox> checkBoxes = new ArrayList<>();

        final List<String> selectedTypes = new ArrayList<>();
        selectedTypes.addAll(alertTypeList);

        LayoutInflater inflater = LayoutInflater.from(baseActivity);
        for (String key : app.getConfig().getCustomer().getAlertFilters().keySet()) {

            View view = inflater.inflate(R.layout.item_filter, null);
            TextView tv_filter_name = (FontLightTextView) view.findViewById(R.id.tv_filter_name);
            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_filter);


            // The tag carries the filter key so the listener can add or remove it.
            checkBox.setTag(key);
            checkBoxes.add(checkBox);
            // The initial state is set before the listener is attached, so pre-checked keys are
            // not added to selectedTypes a second time.
            if (alertTypeList.contains(key)) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        selectedTypes.add((String) checkBox.getTag());
                    } else {
                        if (selectedTypes.contains((String) checkBox.getTag())) {
                            selectedTypes.remove((String) checkBox.getTag());
                        }
                    }
                }
            });
            tv_filter_name.setText(app.getConfig().getCustomer().getAlertFilters().get(key));
            ll_filter.addView(view);

            // Tapping the row toggles the checkbox, which goes through the same listener.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox.setChecked(!checkBox.isChecked());
                }
            });
        }

        dialogFilter.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFilter.dismiss();
            }
        });

        // Clear empties the selection and unchecks every box; the uncheck callbacks find nothing
        // left to remove. Nothing is applied until Apply.
        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTypes.clear();
                for (CheckBox checkBox : checkBoxes) {
                    checkBox.setChecked(false);
                }

            }
        });

        // Commits the selection and reloads from page 0 with the new types.
        tv_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertTypeList.clear();
                alertTypeList.addAll(selectedTypes);
                refreshFragmentNoChange();
                dialogFilter.dismiss();
            }
        });

    }

    /**
     * The millisecond fields take the calendars' times. Inside this method, the unqualified names
     * fromDateMilisec and toDateMilisec refer to the String parameters, which only feed the label
     * text.
     */
    @Override
    public void applyDateFilter(Calendar from_date, Calendar to_date, String fromDateMilisec, String toDateMilisec, int filter_type, KeyValue selectedDate) {
        fromDate = from_date;
        toDate = to_date;
        this.fromDateMilisec = from_date.getTimeInMillis();
        this.toDateMilisec = to_date.getTimeInMillis();
        rl_reff_date_filter.setVisibility(View.VISIBLE);
        tv_date_filter.setText(fromDateMilisec + " - " + toDateMilisec + Utils.getTypeText(baseActivity, filter_type));
        this.filter_type = filter_type;
        getAlerts();
    }

    /**
     * Clears the date range and reloads; the filter type is kept for the next picker launch.
     */
    @Override
    public void applyDateFilter(int filter_type) {
        this.filter_type = filter_type;
        fromDateMilisec = null;
        toDateMilisec = null;
        rl_reff_date_filter.setVisibility(View.GONE);
        getAlerts();
    }

    /**
     * Resets paging and clears the list and error before checking loading, so the screen empties
     * at once even when the request is deferred. If a request is running, reloadPending makes
     * onResponse fetch page 0 instead of handling that response.
     */
    public void getAlerts() {
        pn = 0;
        hasNext = false;
        alerts.clear();
        myAlertAdapter.notifyDataSetChanged();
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
    public Object getEntity(int clickType) {
        return null;
    }

    @Override
    public void applyDateFilter(Calendar fromCalendar, Calendar toCalendar, String frmString, LinkedHashMap<String, Object> selectedDateMap) {

    }

    @Override
    public void applyDateFilter(Calendar fromCalendar, Calendar toCalendar, String fromString, String toString, String headerText, String selectedDate, boolean showSelectedDateText, boolean isToShowForwardButton, int viewType, KeyValue selectedSpinnerDate) {

    }

    @Override
    public Calendar getFromDate() {
        return fromDate;
    }

    @Override
    public Calendar getToDate() {
        return toDate;
    }


}
