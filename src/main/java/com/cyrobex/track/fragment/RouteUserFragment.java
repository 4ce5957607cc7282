/*
 * Shows a paged list of the users attached to one route and lets the user pull to refresh it or
 * open a dialog that manages those users. The route comes from the constructor or, when that is
 * absent, from JSON stored in the arguments by newInstance. getUsers resets to page 0 and clears
 * the list before process sends a request for one page of 20 rows. onResponse either replaces the
 * list with the first page or appends a later one. onScroll asks for the next page when the end of
 * the list comes into view. The loading, hasNext and pn fields coordinate these calls so that only
 * one page request is in flight at a time.
 */
package com.cyrobex.track.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.R;
import com.cyrobex.track.adapter.LayoutAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnSuccess;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.Layout;
import com.cyrobex.track.model.TableState;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.LayoutResponse;
import com.cyrobex.track.response.RouteGetResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class RouteUserFragment extends GenericFragment implements APICallBack, AbsListView.OnScrollListener, OnSuccess {
    private RouteUserFragment instance;
    private SwipeRefreshLayout swipe_refresh_layout;
    private ProgressBar pb_loader;
    private FontTextView error_message;
    private View error_layout;
    /**
     * Zero-based page number; with page size total the request offset is pn * total, so page 2
     * asks for rows 40 to 59.
     */
    private int pn = 0;
    private int total = 20;
    private RouteGetResponse routeGetResponse;
    private LayoutAdapter layoutAdapter;
    /**
     * Starts true, so scrolling cannot request a second page before the first response arrives.
     * process sets it again and onResponse clears it.
     */
    private boolean loading = true;
    /**
     * Set from the response's isHm flag; while it is false, scrolling requests no more pages.
     */
    private boolean hasNext = false;
    private List<Layout> layouts = new ArrayList<Layout>();
    private OnSuccess onSuccess;

    /**
     * Used by newInstance. A page rebuilt by the system goes through the no-argument constructor
     * instead, so the route is then read back from the arguments in init.
     */
    public RouteUserFragment(RouteGetResponse routeGetResponse, OnSuccess onSuccess) {
        this.routeGetResponse = routeGetResponse;
        this.onSuccess = onSuccess;
    }

    public RouteUserFragment() {
    }

    /**
     * Skipped entirely unless isAvailable() holds. Clearing the list and setting pn to 0 first
     * makes onResponse treat the reply as a fresh first page rather than an appended one.
     */
    private void getUsers() {
        if (isAvailable()) {
            pn = 0;
            layouts.clear();
            layoutAdapter.notifyDataSetChanged();
            error_layout.setVisibility(View.GONE);
            pb_loader.setVisibility(View.VISIBLE);
            process(0);
        }
    }

    public static Fragment newInstance(RouteGetResponse routeGetResponse, OnSuccess onSuccess) {
        Fragment fragment = new RouteUserFragment(routeGetResponse, onSuccess);
        // The route is also kept in the arguments, which a page rebuilt by the system reads in init.
        Bundle args = new Bundle();
        args.putString("route", new Gson().toJson(routeGetResponse));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The error panel is hidden again only in buildViews, not when a later load succeeds.
     */
    private void showError(String message) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(message);
    }

    @Override
    public void buildViews() {
        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);

        error_layout = findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);
        error_message = (FontTextView) findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);

        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        ListView list_view = (ListView) findViewById(R.id.list_view);

        // The adapter shares the layouts list, so changes to that list show once
        // notifyDataSetChanged is called.
        layoutAdapter = new LayoutAdapter(layouts, baseActivity, 1, "LAYOUT_ROUTE_USER");
        list_view.setAdapter(layoutAdapter);
        layoutAdapter.notifyDataSetChanged();

        // The instance field, set in init, acts as the scroll listener that drives paging in
        // onScroll.
        list_view.setOnScrollListener(instance);
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getUsers();
            }
        });

        final LinearLayout ll_create_user = (LinearLayout) findViewById(R.id.ll_create_user);
        final TextView tv_create_user = (FontTextView) findViewById(R.id.tv_create_user);
        LinearLayout ll_manage_user = (LinearLayout) findViewById(R.id.ll_manage_user);
        final TextView tv_manage_user = (FontTextView) findViewById(R.id.tv_manage_user);
        LinearLayout ll_user = (LinearLayout) findViewById(R.id.ll_user);

        // The config's isBg flag swaps the header colours: one colour is used for the button
        // backgrounds and the other for their text and the user strip.
        if (app.getConfig().getUi().isBg()) {
            ll_create_user.setBackgroundColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
            ll_manage_user.setBackgroundColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
            tv_create_user.setTextColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_manage_user.setTextColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
            ll_user.setBackgroundColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
        } else {
            ll_create_user.setBackgroundColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
            ll_manage_user.setBackgroundColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_create_user.setTextColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
            tv_manage_user.setTextColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
            ll_user.setBackgroundColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
        }

        ll_manage_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the manage-user dialog for this route with this fragment passed in;
                // success() on this fragment reloads the list.
                baseActivity.showManageUserDialog(routeGetResponse.getId(), instance, null);
            }
        });

        ll_create_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Both buttons are shown or hidden by the same route_user_attach permission string.
        ll_manage_user.setVisibility(Utils.getPermissionVisibility(baseActivity, getResources().getString(R.string.route_user_attach)));
        ll_create_user.setVisibility(Utils.getPermissionVisibility(baseActivity, getResources().getString(R.string.route_user_attach)));
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_route_user, container, false);
        // The route is decoded from arguments only when the constructor did not supply one, as
        // after the system rebuilds the page.
        if (routeGetResponse == null && getArguments() != null) {
            routeGetResponse = new Gson().fromJson(getArguments().getString("route"), RouteGetResponse.class);
        }
        instance = this;
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int method_type) {
        // The spinner, the pull-to-refresh indicator and the loading flag are reset on every
        // response, whether it succeeded or failed.
        pb_loader.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        loading = false;

        // Only method type 0 is handled; the responses to any other request type are ignored.
        if (method_type == 0) {
            if (pn == 0) {
                if (Utils.handleResponse(RouteUserFragment.this, error, response, baseActivity, method_type)) {
                    LayoutResponse layoutResponse = (LayoutResponse) response;
                    // The first page replaces the whole list, so a refresh never keeps rows from
                    // an earlier load.
                    layouts.clear();
                    layouts.addAll(layoutResponse.getData());
                    hasNext = layoutResponse.isHm();
                    // An empty first page shows the server's ed message, or the localized "no user
                    // found" text when that message is empty.
                    if (layouts.isEmpty()) {
                        String errorMessage = response.getEd();
                        if (!Utils.isNotEmpty(errorMessage))
                            errorMessage = Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_user_found));
                        showError(errorMessage);
                    }
                    layoutAdapter.updateList(layouts, layoutResponse.getLayout(), "LAYOUT_ROUTE_USER");
                    layoutAdapter.notifyDataSetChanged();
                }
            } else {
                // When a later page fails, pn is stepped back so the next scroll asks for the same
                // page again instead of skipping it.
                if (!Utils.handleResponse(RouteUserFragment.this, error, response, baseActivity, false, method_type)) {
                    pn--;
                    return;
                }
                LayoutResponse layoutResponse = (LayoutResponse) response;
                // An empty later page leaves the list and hasNext as they were.
                if (!layoutResponse.getData().isEmpty()) {
                    layouts.addAll(layoutResponse.getData());
                    layoutAdapter.updateList(layouts, layoutResponse.getLayout(), "LAYOUT_ROUTE_USER");
                    layoutAdapter.notifyDataSetChanged();
                    hasNext = layoutResponse.isHm();
                }
            }
        }
    }

    @Override
    protected void refreshFragment() {
        getUsers();
    }

    @Override
    public Object getEntity(int position) {
        return null;
    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount == 2) {
            //No further page is loaded while the list holds exactly two items
        } else {
            // A new page is fetched only when no request is pending, the list has rows, the server
            // reported more, and the last row is visible. For example, with 20 rows, the first
            // visible row at 15 and 5 rows visible, 20 <= 20 holds, so pn goes from 0 to 1 and
            // rows 20 to 39 are requested.
            if (!loading && layouts.size() > 0 && hasNext) {
                if (totalItemCount > 0 && (totalItemCount <= (firstVisibleItem + visibleItemCount))) {
                    // total is the page size of 20 set at the field, and this check is on that
                    // value.
                    if (total == 20) {
                        pb_loader.setVisibility(View.VISIBLE);
                        loading = true;
                        pn++;
                        process(0);
                    } else {
                        pb_loader.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
    @Override
    public void process(int method_type) {
        // Set here as well as in onScroll, so refreshes and the first load also block scroll
        // paging until the reply arrives.
        loading = true;
        TableState tableState = new TableState();
        // Pagination takes the offset and then the page size, for example pn 1 gives (20, 20); a
        // missing route sends a null route id.
        tableState.setPagination(new TableState.Pagination(pn * total, total));
        TrackAPIManager.getInstance().routeUserList(instance, tableState, app.getCurrentUser(), (routeGetResponse != null ? routeGetResponse.getId() : null), method_type);
    }

    @Override
    public void success() {
        // Called through OnSuccess, for example after the manage-user dialog, and reloads the list
        // from page 0.
        getUsers();
    }

    @Override
    public void onNetworkErrorClose() {

    }
}
