/*
 * Shows the current user's messages as a paged ListView with pull-to-refresh and load-on-scroll.
 * getMessages clears the list and asks process for page 0, while onScroll raises pn and asks for
 * the next page once the last row is visible. Both go through process, which sets loading and
 * sends pn and total to TrackAPIManager. onResponse replaces the list for page 0, appends for
 * later pages and clears loading, so loading, pn and hasNext are shared between the scroll and
 * response paths. A reload requested while a later page is pending is held in refreshQueued and
 * run when that response returns.
 */
package com.cyrobex.track.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.Messages;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.MessageListResponse;
import com.cyrobex.track.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends GenericFragment implements APICallBack,
		AbsListView.OnScrollListener {

	private SwipeRefreshLayout swipe_refresh_layout;
	private View error_layout;
	private TextView error_message;
	private ProgressBar progressBar;
	private ListView lv_message;
	private MyMessagesAdaptor myMessagesAdaptor;
	/**
	 * Zero-based page index sent with each request; reset to 0 by getMessages and raised by
	 * onScroll.
	 */
	private int pn = 0;
	/**
	 * Page size sent with every request.
	 */
	private int total = 20;
	/**
	 * Starts true so onScroll requests nothing before the first response has arrived.
	 */
	private boolean loading = true;
	private boolean hasNext = false;
	private boolean refreshQueued = false;
	private List<Messages> messages = new ArrayList<>();
	/**
	 * Set in init and passed as scroll listener and API callback, so init must run before
	 * buildViews and process.
	 */
	private MessageFragment instance;
	/**
	 * True for a swipe reload and false for refreshFragment; only a first page loaded with it
	 * false plays the list entry animation.
	 */
	private boolean isFromPullToRefresh;

	@Override
	public void buildViews() {
		swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		swipe_refresh_layout.setColorSchemeColors(
				TrackApplication.primary,
				TrackApplication.background);
		error_layout = findViewById(R.id.error_layout);
		error_layout.setVisibility(View.GONE);
		error_message = (TextView) findViewById(R.id.error_message);
		error_message.setTextColor(TrackApplication.primary);
		progressBar = (ProgressBar) findViewById(R.id.message_progressbar);
		lv_message = (ListView) findViewById(R.id.lv_message);
		myMessagesAdaptor = new MyMessagesAdaptor();
		lv_message.setAdapter(myMessagesAdaptor);
		myMessagesAdaptor.notifyDataSetChanged();
		lv_message.setOnScrollListener(instance);
		lv_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

			}
		});
		swipe_refresh_layout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						isFromPullToRefresh=true;
						getMessages();
					}
				});
	}

	/**
	 * List messages Adaptor
	 *
	 */
	public class MyMessagesAdaptor extends BaseAdapter implements ListAdapter {

		class InfoHolder {
			public TextView message_title;
			public TextView message_details;
			public TextView friendlyDate;

		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Messages getItem(int pos) {
			return messages.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		InfoHolder holder = new InfoHolder();

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows are recycled: a new view has its TextViews looked up once and stored as its
			// tag, and a recycled view reuses that tag.
			Messages message = getItem(position);
			final View view;

			if (convertView == null) {

				view = baseActivity.getLayoutInflater().inflate(
						R.layout.message_item_list, null);
				holder = new InfoHolder();
				holder.message_title = (TextView) view
						.findViewById(R.id.tv_message_title);
				holder.message_details = (TextView) view
						.findViewById(R.id.tv_message_details);
				holder.friendlyDate = (TextView) view.findViewById(R.id.tv_date);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (InfoHolder) view.getTag();
			}

			holder.message_title.setText(message.getMsg());
			holder.message_details.setText(message.getDetails());
			holder.friendlyDate.setText(message.getFriendlyDate());
			return view;
		}

	}

	/**
	 * Show error UI
	 */
	private void showError(String msg) {
		error_layout.setVisibility(View.VISIBLE);
		error_message.setText(msg);
	}

	/**
	 * Get Messages from API
	 */
	public void getMessages() {
		// Only a pending later page defers the reload; while page 0 is in flight this sends
		// another page-0 request straight away.
		if (loading && pn > 0) {
			// A next-page request is still pending; reload once it has returned.
			refreshQueued = true;
			return;
		}
		pn = 0;
		messages.clear();
		myMessagesAdaptor.notifyDataSetChanged();
		error_layout.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		process(0);
	}

	@Override
	public void init(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		instance = this;
		rootView = inflater.inflate(R.layout.fragment_messages, null);
	}

	@Override
	public void onResponse(GenericResponse response, APIError error, int tag) {
		// The pending response is dropped. loading is cleared first, or the guard in getMessages
		// would queue the reload again instead of sending it.
		if (refreshQueued) {
			refreshQueued = false;
			loading = false;
			getMessages();
			return;
		}
		progressBar.setVisibility(View.GONE);
		swipe_refresh_layout.setRefreshing(false);
		if (pn == 0) {
			if (Utils.handleResponse(this, error, response, baseActivity, tag)) {
				MessageListResponse res = (MessageListResponse) response;
				// The field now points at the response's list; the adapter reads the field on each
				// call, so the new rows appear after notifyDataSetChanged.
				messages =  res.getData();
				hasNext = res.isHm();
				if (messages.isEmpty()) {
					String ed = response.getEd();
					ed = Utils.isNotEmpty(ed) ? ed : (Utils.getLocaleValue(
							baseActivity,
							MessageFragment.this.getResources().getString(
									R.string.no_msg_found)));
					showError(ed);
				}
				if(!isFromPullToRefresh) {
					if (getActivity() != null) {
						Animation animation = AnimationUtils.loadAnimation(
								getActivity(), R.anim.enter_in_up);
						lv_message.startAnimation(animation);
					}
				}
				myMessagesAdaptor.notifyDataSetChanged();
			}
		} else {
			if (Utils.handleResponse(this, error, response, baseActivity,
					false, tag)) {
				MessageListResponse res = (MessageListResponse) response;
				// An empty later page adds nothing and ends paging.
				if (!res.getData().isEmpty()) {
					messages.addAll(res.getData());
					myMessagesAdaptor.notifyDataSetChanged();
					hasNext = res.isHm();
				} else {
					hasNext = false;
				}
			} else {
				// A failed later page steps pn back so the same page is asked for again. For
				// example, pn 3 fails and falls to 2, and the next scroll to the end raises it to
				// 3 again.
				pn--;
			}
		}
		// Cleared on every path that reaches here, success or failure, so scrolling can trigger
		// the next page.
		loading = false;
	}

	@Override
	public void onNetworkErrorClose() {

	}

	@Override
	public void onRequestTimeOut() {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (!loading) {

			if (totalItemCount == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
				return;
			}

			if (!hasNext) {
				return;
			}

			// The last row is on screen. For example, 20 rows with row 14 first and 6 visible
			// gives 20 <= 20, which requests page 1.
			if (totalItemCount <= firstVisibleItem + visibleItemCount) {
				// Set before process so further onScroll callbacks during the request do nothing.
				loading = true;

				// Load the next page
				pn++;
				process(0);
			}
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void process(int tag) {
		loading = true;
		// The endpoint URL is the config's "messages" entry.
		TrackAPIManager.getInstance().messages(
				instance,
				app.getConfig().getUrls()
						.get("messages"), app.getCurrentUser(), pn, total);
	}

	@Override
	public void refreshFragment() {
		isFromPullToRefresh=false;
		getMessages();

	}

	@Override
	public Object getEntity(int tag) {
		return null;
	}

}
