/*
 * Shows the paginated driver list with the same paging scheme as the document list, but always
 * through TrackAPIManager.driverList and with baseActivity as the context.
 * GenericFragment.onCreateView runs init, buildViews and then refreshFragment, which reaches
 * getDrivers. process sends the request, and onResponse fills the layouts list shared with the
 * LayoutAdapter. Scrolling to the last row makes onScroll fetch the next page, while pn, loading,
 * hasNext and refreshQueued decide when paging may run and defer a pull-to-refresh until a pending
 * next-page response returns.
 */
package com.cyrobex.track.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.R;
import com.cyrobex.track.adapter.LayoutAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.Layout;
import com.cyrobex.track.model.TableState;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.LayoutResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class DriverFragment extends GenericFragment implements APICallBack, AbsListView.OnScrollListener {
    private SwipeRefreshLayout swipe_refresh_layout;
    private ProgressBar pb_loader;

    private FontTextView error_message;
    private View error_layout;

    /**
     * Zero-based page index; the request offset is pn * total, so page 3 starts at offset 60.
     */
    private int pn = 0;
    private int total = 20;
    /**
     * True before any request, so onScroll cannot page before data exists; process sets it again
     * for every request.
     */
    private boolean loading = true;
    private boolean hasNext = false;
    /**
     * Makes the next onResponse discard its next-page result and reload from page 0.
     */
    private boolean refreshQueued = false;

    /**
     * The same list object is handed to LayoutAdapter, so every change here must be followed by
     * notifyDataSetChanged.
     */
    private List<Layout> layouts = new ArrayList<>();
    private LayoutAdapter layoutAdapter;
    private DriverFragment instance;

    @Override
    protected void refreshFragment() {
        getDrivers();
    }

    @Override
    public void buildViews() {
        swipe_refresh_layout = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);

        error_layout = findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);
        error_message = (FontTextView)findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);
        pb_loader = (ProgressBar)findViewById(R.id.pb_loader);

        ListView list_view = (ListView)findViewById(R.id.list_view);
        // baseActivity is only set when the host is a BaseActivity; it is the adapter's context
        // and is also used for the empty-list message.
        layoutAdapter = new LayoutAdapter(layouts, baseActivity, 1, "LAYOUT_DRIVER");
        list_view.setAdapter(layoutAdapter);
        layoutAdapter.notifyDataSetChanged();
        list_view.setOnScrollListener(instance);

        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDrivers();
            }
        });
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_generic_list, container, false);
        instance = this;
    }

    @Override
    public Object getEntity(int requestType) {
        return null;
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int flag) {
        // The pending next-page response is dropped. loading is cleared first so that getDrivers
        // does not queue again but instead restarts at page 0, keeping the loader visible.
        if (refreshQueued) {
            refreshQueued = false;
            loading = false;
            getDrivers();
            return;
        }
        pb_loader.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        loading = false;

        if(flag == 0){
            // First page: rows go into the cleared list; if none arrive, the server's ed text or
            // the localized no-driver message is shown.
            if(pn == 0){
                if (Utils.handleResponse(this, error, response, baseActivity, flag)) {
                    LayoutResponse response1 = (LayoutResponse) response;
                    layouts.addAll(response1.getData());
                    hasNext = response1.isHm();

                    if (layouts.isEmpty()) {
                        String message = response.getEd();
                        if (!Utils.isNotEmpty(message)) {
                            message = Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_driver_found));
                        }
                        showError(message);
                    }
                    layoutAdapter.updateList(layouts, response1.getLayout(), "LAYOUT_DRIVER");
                    layoutAdapter.notifyDataSetChanged();
                }
            }else{
                // Later pages use the six-argument handleResponse form with false; an empty page
                // changes neither the rows nor hasNext.
                if (Utils.handleResponse(this, error, response, baseActivity, false, flag)) {
                    LayoutResponse response1 = (LayoutResponse) response;
                    if(!response1.getData().isEmpty()){
                        layouts.addAll(response1.getData());
                        layoutAdapter.updateList(layouts, response1.getLayout(), "LAYOUT_DRIVER");
                        layoutAdapter.notifyDataSetChanged();
                        hasNext = response1.isHm();
                    }
                } else {
                    // Request the same page again on the next scroll to the end.
                    pn--;
                }
            }
        }
    }

    private void getDrivers(){
        if(isAvailable()) {
            if (loading && pn > 0) {
                // A next-page request is still pending; reload once it has returned.
                refreshQueued = true;
                return;
            }
            // Reset paging and clear the rows and error view before asking for page 0.
            pn = 0;
            layouts.clear();
            layoutAdapter.notifyDataSetChanged();
            error_layout.setVisibility(View.GONE);
            pb_loader.setVisibility(View.VISIBLE);
            process(0);
        }
    }
    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Requests a next page only when idle, with rows present, hasNext true and the last row
        // visible. For example, 20 rows with first visible 14 and 6 visible gives 20 <= 20. A
        // totalItemCount of exactly 2 never pages.
        if (!loading) {
            if (totalItemCount != 2) {
                if (layouts.size() > 0 && hasNext) {
                    if (totalItemCount > 0 && totalItemCount <= firstVisibleItem + visibleItemCount) {
                        if(total == 20) {
                            pb_loader.setVisibility(View.VISIBLE);
                            // Set before process so that further scroll events during the request
                            // do not increment pn again.
                            loading = true;
                            pn++;
                            process(0);
                        }else{
                            pb_loader.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void process(int flag) {
        loading = true;
        TableState tableState = new TableState();
        // For example, pn 2 with total 20 asks for 20 rows starting at offset 40.
        int offset = pn * total;
        tableState.setPagination(new TableState.Pagination(offset, total));
        TrackAPIManager.getInstance().driverList(instance, tableState, app.getCurrentUser(), flag);
    }

    private void showError(String errorMessage){
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(errorMessage);
    }


}
