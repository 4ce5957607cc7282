/*
 * Shows the user's routes as a paged list that loads more rows when the user scrolls to the
 * bottom, and reloads from the first page on pull-to-refresh or a fragment refresh. getDrivers
 * resets the list and asks for page 0, onScroll asks for the next page, and process sends each
 * request with this fragment as callback, so every result returns through onResponse. The loading
 * flag, set by process and cleared by onResponse, keeps scrolling from starting a second request
 * while one is in flight. A refresh that arrives while a later page is loading is parked in
 * refreshPending and replayed once that response lands.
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

public class RouteFragment extends GenericFragment implements APICallBack, AbsListView.OnScrollListener {
/**
 * Zero-based page index; the request offset is pn * total, so page 2 at 20 rows per page starts at
 * row 40.
 */
private int pn = 0;
private int total = 20;
private ProgressBar pb_loader;
private SwipeRefreshLayout swipe_refresh_layout;
private LayoutAdapter layoutAdapter;
private View error_layout;
private FontTextView error_message;
private RouteFragment instance;
/**
 * Starts true so no scroll event can trigger paging before the first response; getDrivers still
 * goes ahead while pn is 0.
 */
private boolean loading = true;
/**
 * Taken from the response's isHm flag; onScroll asks for another page only while it is true.
 */
private boolean hasNext = false;
/**
 * Marks a refresh asked for while a later page was loading; onResponse then discards that page and
 * reloads from page 0.
 */
private boolean refreshPending = false;
private List<Layout> layouts = new ArrayList<>();

private void getDrivers() {

	if (this.isAvailable()) {
		// A next-page request is in flight, and its rows would be appended to the fresh list, so
		// the refresh waits for onResponse instead.
		if (loading && pn > 0) {
			refreshPending = true;
			return;
		}
		pn = 0;
		layouts.clear();
		// The adapter is told right away so the list shows empty while page 0 loads.
		layoutAdapter.notifyDataSetChanged();
		error_layout.setVisibility(View.GONE);
		pb_loader.setVisibility(View.VISIBLE);
		process(0);
	}
}

private void showError(String msg) {
	error_layout.setVisibility(View.VISIBLE);
	error_message.setText(msg);
}

@Override
protected void refreshFragment() {
	getDrivers();

}

@Override
public void buildViews() {

	swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
	swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary,
			TrackApplication.background);
	error_layout = findViewById(R.id.error_layout);
	error_layout.setVisibility(View.GONE);
	error_message = (FontTextView) findViewById(R.id.error_message);
	error_message.setTextColor(TrackApplication.primary);
	pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
	ListView trackList = (ListView) findViewById(R.id.list_view);
	layoutAdapter = new LayoutAdapter(layouts, baseActivity,
			1, "LAYOUT_ROUTE");
	trackList.setAdapter(layoutAdapter);
	layoutAdapter.notifyDataSetChanged();
	// instance is only set in init, so init has to run before buildViews for scroll paging to be
	// attached.
	trackList.setOnScrollListener(instance);
	swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			getDrivers();
		}
	});
}

@Override
public void init(LayoutInflater inflater, ViewGroup container,
                 Bundle savedInstanceState) {
	rootView = inflater.inflate(R.layout.fragment_generic_list, container,
			false);
	instance = this;
}

@Override
public void onPermissionReceived(int requestCode) {
	// Request code 1 opens the route-creation map, passing null.
	if (requestCode == 1) {
		baseActivity.showCreateRouteMap(null);
	}
}

@Override
public void onNetworkErrorClose() {

}

@Override
public void onResponse(GenericResponse response, APIError error,
                       int requestCode) {
	// This response belongs to the page that was loading when the refresh came in, so it is
	// ignored; loading is cleared first because getDrivers would otherwise park the refresh again.
	if (refreshPending) {
		refreshPending = false;
		loading = false;
		getDrivers();
		return;
	}
	pb_loader.setVisibility(View.GONE);
	swipe_refresh_layout.setRefreshing(false);
	loading = false;
	if (requestCode == 0) {
		// First page: an empty result shows the server's empty message, or the localized no_route
		// text when that is blank.
		if (pn == 0) {
			if (Utils.handleResponse(this, error, response, baseActivity,
					requestCode)) {
				LayoutResponse rlist = (LayoutResponse) response;
				layouts.addAll(rlist.getData());
				hasNext = rlist.isHm();
				if (layouts.isEmpty()) {
					String emptyMsg = response.getEd();
					if (!Utils.isNotEmpty(emptyMsg)) {
						emptyMsg = Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_route));
					}
					showError(emptyMsg);
				}
				layoutAdapter.updateList(layouts, rlist.getLayout(), "LAYOUT_ROUTE");
				layoutAdapter.notifyDataSetChanged();
			}

		} else {

			// Later pages pass false to handleResponse and leave the list as it is when no rows
			// come back.
			if (Utils.handleResponse(this, error, response, baseActivity,
					false, requestCode)) {
				LayoutResponse rlist = (LayoutResponse) response;
				if (!rlist.getData().isEmpty()) {
					layouts.addAll(rlist.getData());
					layoutAdapter.updateList(layouts, rlist.getLayout(), "LAYOUT_ROUTE");
					layoutAdapter.notifyDataSetChanged();
					hasNext = rlist.isHm();
				}
			} else {
				// Stepping back on failure makes the next scroll ask for the same page again.
				pn--;
			}
		}
	}
}

@Override
public void onRequestTimeOut() {

}

@Override
public void onScroll(AbsListView view, int firstVisibleItem,
                     int visibleItemCount, int totalItemCount) {
	if (!loading) {
		if (totalItemCount != 2) {
			if (layouts.size() > 0) {
				if (hasNext) {
					if (totalItemCount > 0) {
						// True only once the last row is on screen, e.g. 20 rows with rows 12 to
						// 19 visible gives 12 + 8 = 20.
						if (totalItemCount <= (firstVisibleItem + visibleItemCount)) {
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
		}
	}

}

@Override
public void onScrollStateChanged(AbsListView view, int scrollState) {

}

@Override
public void process(int type) {

	// Set here as well as in onScroll, so a request from any caller blocks scroll paging until
	// onResponse.
	loading = true;
	TableState s = new TableState();

	s.setPagination(new TableState.Pagination(pn * total, total));
	TrackAPIManager.getInstance().routeList(instance, s,
			app.getCurrentUser(), type);
}

@Override
public Object getEntity(int viewId) {
	return null;
}

}
