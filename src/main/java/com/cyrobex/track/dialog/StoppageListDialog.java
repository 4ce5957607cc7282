/*
 * Shows a full-screen, paged list of stoppages from the server, lets the user tick any number of
 * them, and hands the ticked ones back through OnStoppage. Ticks live in stoppageMap, keyed by
 * Stoppage.getKey, so they survive refreshes and new pages. Each loaded page marks the rows whose
 * keys are in that map. getStoppages resets to page 0 and calls process, which asks
 * TrackAPIManager for page pn of size total. onResponse replaces the list for page 0 and appends
 * for later pages, and onScroll moves pn forward when the list end comes into view. The Apply
 * button sends the map's values in insertion order, and Clear unticks everything.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnStoppage;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.Stoppage;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.StoppageResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontLightTextView;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StoppageListDialog extends Dialog implements APICallBack, AbsListView.OnScrollListener {

    private BaseActivity baseActivity;
    private TrackApplication application;
    private StoppageListDialog instance;
    private ProgressBar progressbar;
    private StoppageListAdaptor stoppageListAdaptor;
    private List<Stoppage> stoppageList = new ArrayList<>();

    /**
     * Zero-based page index sent with each request: getStoppages resets it, onScroll increments
     * it, and a failed later page decrements it.
     */
    private int pn = 0;
    private int total = 20;
    /**
     * Starts true so that onScroll cannot ask for another page before the first response arrives;
     * process sets it and onResponse clears it.
     */
    private boolean loading = true;
    /**
     * Taken from isHm of the last non-empty response; an empty response leaves it unchanged.
     */
    private boolean hasNext = false;
    private View error_layout;
    private TextView error_message;
    private SwipeRefreshLayout swipe_refresh_layout;
    /**
     * Holds the current selection across pages and refreshes. Because it is a LinkedHashMap, Apply
     * returns items in the order they were first ticked; putting an existing key again replaces
     * the value but keeps its original position.
     */
    private LinkedHashMap<String, Stoppage> stoppageMap;
    private OnStoppage onStoppage;

    /**
     * The context must be a BaseActivity, or the cast throws. Window features are requested here
     * because Android requires requestFeature before content is set in onCreate.
     */
    public StoppageListDialog(Context mContext, OnStoppage onStoppage, List<Stoppage> stoppages) {
        super(mContext, R.style.full_screen_dialog);
        baseActivity = (BaseActivity) mContext;

        this.getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        application = (TrackApplication) baseActivity.getApplication();
        instance = this;

        this.onStoppage = onStoppage;
        stoppageMap = new LinkedHashMap<>();
        // A null or empty list leaves the selection empty; for duplicate keys, the last stoppage
        // given wins.
        if(stoppages != null && stoppages.size() > 0){
            for(Stoppage stoppage1 : stoppages){
                stoppageMap.put(stoppage1.getKey(), stoppage1);
            }
        }
    }

    private void showError(String message) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(message);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    /**
     * Needs onCreate to have run first, because it touches the adapter and error_layout, which are
     * null until then. It is called both on open and on swipe-to-refresh.
     */
    public void getStoppages() {
        if (isAvailable()) {
            pn = 0;
            stoppageList.clear();
            stoppageListAdaptor.notifyDataSetChanged();
            error_layout.setVisibility(View.GONE);
            process(0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_task_list_filter);
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        FontLightTextView headerTitle = (FontLightTextView) findViewById(R.id.tv_header_title);
        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);

        progressbar = (ProgressBar) findViewById(R.id.progressbar);

        error_layout = findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);
        error_message = (TextView) findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);
        ListView listView = (ListView) findViewById(R.id.lv_listing);
        listView.setOnScrollListener(this);
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getStoppages();
            }
        });

        ImageView btnBack = (ImageView) findViewById(R.id.iv_back_btn);
        btnBack.setColorFilter(Color.BLACK);
        findViewById(R.id.iv_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        headerTitle.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.stoppage_list)));
        // The adapter has to exist before the getStoppages call below, which calls
        // notifyDataSetChanged on it.
        listView.setAdapter(stoppageListAdaptor = new StoppageListAdaptor());

        getStoppages();

        // Apply copies the map values into a new list, so an empty selection sends an empty list.
        // If onStoppage is null, nothing is sent and the dialog stays open.
        findViewById(R.id.tv_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<Stoppage> stoppages1 = new ArrayList<>();
                if(stoppageMap != null && stoppageMap.size()>0){
                    for (Map.Entry<String,Stoppage> entry : stoppageMap.entrySet()) {
                        stoppages1.add(entry.getValue());
                    }
                }
                if(onStoppage != null){
                    onStoppage.getStoppage(stoppages1);
                    dismiss();
                }
            }
        });

        // Clear unticks only the rows loaded so far and empties the map; it neither sends anything
        // nor closes the dialog.
        findViewById(R.id.tv_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!stoppageList.isEmpty()){
                    for(Stoppage stoppage : stoppageList){
                        stoppage.setSelected(false);
                    }
                }
                stoppageMap.clear();
                stoppageListAdaptor.notifyDataSetChanged();
            }
        });
    }

    @Override
    public Object getEntity(int id) {
        return null;
    }

    /**
     * The progress bar, loading flag and refresh spinner are reset before any checks, so paging
     * and refresh can resume even after an error.
     */
    @Override
    public void onResponse(GenericResponse response, APIError error, int reqCode) {
        progressbar.setVisibility(View.GONE);
        loading = false;
        swipe_refresh_layout.setRefreshing(false);
        // For the first page, the list is replaced. When the data is empty and nothing is shown,
        // the response's ed text is displayed, or the localized "no stoppage" text if ed is empty.
        if (pn == 0) {
            if (Utils.handleResponse(this, error, response, baseActivity, false, reqCode)) {
                StoppageResponse listMyLeadsResponse = (StoppageResponse) response;
                if (listMyLeadsResponse.getData() != null && listMyLeadsResponse.getData().size() > 0) {
                    stoppageList.clear();
                    stoppageList.addAll(listMyLeadsResponse.getData());
                    // Re-applies ticks by matching keys. For example, with map {A} and page [A,
                    // B], A is set selected and B keeps whatever flag the server sent. The cost is
                    // the map size times the list size.
                    if(stoppageMap != null && stoppageMap.size()>0){
                        for (Map.Entry<String,Stoppage> entry : stoppageMap.entrySet()) {
                            Stoppage stoppage1 = entry.getValue();
                            if(stoppageList.size() > 0){
                                for(Stoppage stoppage2 : stoppageList){
                                    if(stoppage1.getKey().equals(stoppage2.getKey())){
                                        stoppage2.setSelected(true);
                                    }
                                }
                            }
                        }
                    }
                    stoppageListAdaptor.notifyDataSetChanged();
                    hasNext = listMyLeadsResponse.isHm();
                } else {
                    if (stoppageList.isEmpty()) {
                        String data = response.getEd();
                        if (!Utils.isNotEmpty(data)) {
                            data = Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_stoppage_found));
                        }
                        showError(data);
                    }
                }
            }
        } else {
            // For a later page, the rows are appended. On failure pn steps back, so the next
            // qualifying scroll requests the same page again: pn 1 becomes 2 on scroll, the
            // request fails, pn returns to 1, and the next scroll asks for 2 again.
            if (Utils.handleResponse(this, error, response, baseActivity, reqCode)) {
                StoppageResponse listResponse = (StoppageResponse) response;
                if (!listResponse.getData().isEmpty()) {
                    stoppageList.addAll(listResponse.getData());
                    if(stoppageMap != null && stoppageMap.size()>0){
                        for (Map.Entry<String,Stoppage> entry : stoppageMap.entrySet()) {
                            Stoppage stoppage1 = entry.getValue();
                            if(stoppageList.size() > 0){
                                for(Stoppage stoppage2 : stoppageList){
                                    if(stoppage1.getKey().equals(stoppage2.getKey())){
                                        stoppage2.setSelected(true);
                                    }
                                }
                            }
                        }
                    }
                    stoppageListAdaptor.notifyDataSetChanged();
                    hasNext = listResponse.isHm();
                }
            } else {
                pn--;
            }
        }
    }

    @Override
    public void onLogOut(int reqCode) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Loads the next page only when idle, rows exist, the server reported more, and the last row
     * is visible. For example, totalItemCount 20 with firstVisible 12 and visibleItemCount 8 gives
     * 20 <= 20, which triggers the load. The loading flag is set before pn++ so that the repeated
     * scroll callbacks during the request do not fire duplicates.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!loading && totalItemCount != 2) {
            if (stoppageList.size() > 0) {
                if (hasNext) {
                    if (totalItemCount <= firstVisibleItem + visibleItemCount) {
                        if(total == 20){
                            loading = true;
                            pn++;
                            process(0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the current pn and the page size total; reqCode is passed through to onResponse
     * unchanged.
     */
    @Override
    public void process(int reqCode) {
        progressbar.setVisibility(View.VISIBLE);
        loading = true;
        TrackAPIManager.getInstance().listStoppage(instance, application.getCurrentUser(), pn, total, reqCode);
    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    /**
     * Reads stoppageList directly, so each notifyDataSetChanged reflects appends, clears and tick
     * changes.
     */
    public class StoppageListAdaptor extends BaseAdapter {
        InfoHolder holder = new InfoHolder();

        @Override
        public int getCount() {
            return stoppageList.size();
        }

        @Override
        public Stoppage getItem(int i) {
            return stoppageList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {

            final Stoppage stoppage = getItem(i);

            // A new row is inflated only when there is nothing to recycle; recycled rows get their
            // views back from the tag.
            if (convertView == null) {
                convertView = baseActivity.getLayoutInflater().inflate(R.layout.task_filter_items, null, false);

                holder = new InfoHolder();
                holder.container = (RelativeLayout) convertView.findViewById(R.id.rl_container);
                holder.titleText = (FontTextView) convertView.findViewById(R.id.tv_title);
                holder.selectedIcon = (ImageView) convertView.findViewById(R.id.iv_selected);

                convertView.setTag(holder);
            } else {
                holder = (InfoHolder) convertView.getTag();
            }

            holder.titleText.setText(stoppage.getValue());

            if (stoppage.isSelected()) {
                holder.selectedIcon.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.selected));
            } else {
                holder.selectedIcon.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.checkbox_unselector));
            }

            // Toggles the item's selected flag and its map entry together so the two stay in step.
            // The redraw then switches the row's icon.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!stoppage.isSelected()){
                        stoppage.setSelected(true);
                        stoppageMap.put(stoppage.getKey(), stoppage);
                    } else {
                        stoppage.setSelected(false);
                        stoppageMap.remove(stoppage.getKey());
                    }
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }

        class InfoHolder {
            RelativeLayout container;
            FontTextView titleText;
            ImageView selectedIcon;
        }
    }
}
