/*
 * Shows a server-paged list of asset groups, with a local title search, pull-to-refresh and a
 * dialog that creates or renames a group. Each request goes out through process(requestType),
 * where 0 loads a list page, 1 creates a group and 2 updates one, and every reply comes back into
 * onResponse under the same type. responseList holds every row loaded so far, and local_list holds
 * the rows the adapter shows after filtering. pn, hasNext and loading decide when onScroll may ask
 * for the next page. getAssetGroup must reset the paging state before page 0 is asked for again.
 */
package com.cyrobex.track.fragment.asset;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.model.AssetGroupResponse;
import com.cyrobex.track.response.AssetGroupListResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.GenericToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own API callback and list scroll listener, so one object receives both the network
 * replies and the scroll events that trigger paging.
 */
public class AssetGroupFragment extends GenericFragment implements APICallBack,
		AbsListView.OnScrollListener {

	private ListView lv_asset_group;
	private AssetGroupListAdaptor assetGroupListAdaptor;
	/**
	 * Set to this in init, and passed as the callback to every TrackAPIManager call.
	 */
	private AssetGroupFragment instance;
	private ProgressBar progressBar;
	private Dialog createGroupDialog;
	private View error_layout;
	private TextView error_message;
	private SwipeRefreshLayout swipe_refresh_layout;
	private EditText et_ast_gr_search;

	/**
	 * Every row fetched across all pages, and the source the search filter reads from.
	 */
	private List<AssetGroupResponse> responseList = new ArrayList<AssetGroupResponse>();
	/**
	 * The rows the adapter actually displays; publishResults swaps in a new list object, so other
	 * code must not keep a reference to an old one.
	 */
	private List<AssetGroupResponse> local_list = new ArrayList<AssetGroupResponse>();
	private String searchQuery = null;
	/**
	 * Starts true, so onScroll asks for no page until the first response clears it.
	 */
	private boolean loading = true;

	/**
	 * Copied from the dialog just before process(1) or process(2), which read them when sending
	 * the request.
	 */
	private String group_title, group_Id;

	/**
	 * pn is the zero-based page index, and total is the page size of 20 sent with every list
	 * request.
	 */
	private int pn = 0, total = 20;
	/**
	 * Taken from the response's isHm flag; while false, scrolling asks for no more pages.
	 */
	private boolean hasNext = false;
	/**
	 * True only for a reload started by pull-to-refresh, where it suppresses the list's entry
	 * animation.
	 */
	private boolean isFromPullToRefresh;

	/**
	 * Reveals the error area with the given text; the list's own visibility is left unchanged.
	 */
	private void showError(String message) {
		error_layout.setVisibility(View.VISIBLE);
		error_message.setText(message);
	}

	/**
	 * Always returns null.
	 */
	@Override
	public Object getEntity(int type) {
		return null;
	}

	/**
	 * Builds a new dialog each time it is called, unless one is already showing. isUpdate picks
	 * the title and button texts and pre-fills the current name. The create button then stores the
	 * entered title and id and sends request 2 or 1. For example, editing "Trucks" opens the
	 * dialog with "Trucks" filled in and the button set to update.
	 */
	public void CreateAssetGroup(final String title, final String groupId,
			final boolean isUpdate) {

		// Stops a second dialog from being stacked over one that is already open.
		if (createGroupDialog == null || !createGroupDialog.isShowing()) {
			createGroupDialog = new Dialog(baseActivity);

			createGroupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			createGroupDialog.setContentView(R.layout.dialog_create_asset_group);
			createGroupDialog.show();
			createGroupDialog.getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;

			createGroupDialog.findViewById(R.id.ll_root).setBackgroundColor(
					TrackApplication.background);

			final FontEditTextView editText = (FontEditTextView) createGroupDialog
					.findViewById(R.id.et_add_asset_group);
			Button btn_create = (Button) createGroupDialog
					.findViewById(R.id.btn_create);
			TextView tv_title = (TextView) createGroupDialog
					.findViewById(R.id.tv_title);

			createGroupDialog.findViewById(R.id.btn_cancel).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							createGroupDialog.dismiss();
						}
					});

			// Runs on every dismissal, whether from cancel, back or a successful save, and passes
			// the group_add string to createIconVisibility.
			createGroupDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							baseActivity
									.createIconVisibility(getResources()
											.getString(R.string.group_add));
						}
					});

			if (isUpdate) {
				tv_title.setText(Utils
						.getLocaleValue(
								baseActivity,
								getResources().getString(
										R.string.up_as_gr_title)));
				btn_create.setText(Utils.getLocaleValue(baseActivity,
						getResources().getString(R.string.update)));
				editText.setText(title);
				// Puts the cursor after the pre-filled name.
				editText.setSelection(editText.getText().length());
			} else {
				tv_title.setText(Utils
						.getLocaleValue(
								baseActivity,
								getResources().getString(
										R.string.add_as_gr_title)));
				btn_create.setText(Utils.getLocaleValue(baseActivity,
						getResources().getString(R.string.create)));
			}

			btn_create.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Only a zero-length title is rejected; a title made only of spaces is sent as
					// it is.
					if (!editText.getText().toString().isEmpty()) {
						group_title = editText.getText().toString();
						// Stored even for a create, although only the update request sends
						// group_Id.
						group_Id = groupId;
						if (isUpdate) {
							process(2);
						} else {
							process(1);
						}
					} else {
						GenericToast.getInstance(baseActivity).show(
								Utils.getLocaleValue(
										baseActivity,
										getResources()
												.getString(
														R.string.title_empty)), Toast.LENGTH_SHORT);
					}
				}
			});


		}

	}

	@Override
	public void buildViews() {

		// Views are looked up and the adapter is attached before any listener that uses them is
		// registered.
		swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		swipe_refresh_layout.setColorSchemeColors(
				TrackApplication.primary,
				TrackApplication.background
		);

		error_layout = findViewById(R.id.error_layout);
		error_layout.setVisibility(View.GONE);
		error_message = (TextView) findViewById(R.id.error_message);
		error_message.setTextColor(TrackApplication.primary);

		progressBar = (ProgressBar) findViewById(R.id.asset_group_progressbar);
		lv_asset_group = (ListView) findViewById(R.id.lv_asset_group);
		assetGroupListAdaptor = new AssetGroupListAdaptor();
		lv_asset_group.setAdapter(assetGroupListAdaptor);
		assetGroupListAdaptor.notifyDataSetChanged();
		lv_asset_group.setOnScrollListener(this);
		et_ast_gr_search = (EditText) findViewById(R.id.et_ast_gr_search);
		final ImageView searchIcon = (ImageView) findViewById(R.id.search);
		final ImageView resetIcon = (ImageView) findViewById(R.id.reset);

		lv_asset_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			}
		});

		swipe_refresh_layout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Clears the filter, the search text and the query, and restores the
						// search icon before reloading from page 0.
						assetGroupListAdaptor.getFilter().filter("");
						et_ast_gr_search.setText("");
						searchQuery = null;
						resetIcon.setVisibility(View.GONE);
						searchIcon.setVisibility(View.VISIBLE);
						isFromPullToRefresh = true;
						getAssetGroup();
					}
				});

		// Colours the separator view from the configured header colours: the bg flag chooses the
		// header's bg value, otherwise its slider value is used. Color.parseColor throws if the
		// string is not a colour it can parse.
		if (app != null && app.getConfig() != null
				&& app.getConfig().getUi() != null) {

			if (app.getConfig().getUi().isBg()) {
				findViewById(R.id.view_sp).setBackgroundColor(Color
						.parseColor(app.getConfig().getUi().getColors()
								.getHeader().getBg()));
			} else {
				findViewById(R.id.view_sp).setBackgroundColor(
						Color.parseColor(app.getConfig().getUi().getColors()
								.getHeader().getSlider()));
			}

		}

		et_ast_gr_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		et_ast_gr_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence con, int start, int before,
									  int count) {

				// Keeps the query in step with every edit, but the filter only runs when the
				// search action is pressed.
				searchQuery = con.toString();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Clears the query and text, then filters with an empty string so every loaded row comes
		// back.
		resetIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_ast_gr_search.setText("");
				searchQuery = null;
				assetGroupListAdaptor.getFilter().filter("");
				resetIcon.setVisibility(View.GONE);
				searchIcon.setVisibility(View.VISIBLE);
			}
		});

		et_ast_gr_search
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
												  KeyEvent event) {
						// Applies the current query, shows the reset icon only for a non-empty
						// query, and hides the keyboard. It returns true to consume the search
						// action; any other action returns false and keeps its default handling.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							assetGroupListAdaptor.getFilter().filter(searchQuery);
							if (searchQuery != null && searchQuery.length() > 0) {
								resetIcon.setVisibility(View.VISIBLE);
								searchIcon.setVisibility(View.GONE);
							} else {
								resetIcon.setVisibility(View.GONE);
								searchIcon.setVisibility(View.VISIBLE);
							}
							InputMethodManager imm = (InputMethodManager) baseActivity
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									et_ast_gr_search.getWindowToken(), 0);
							return true;
						}
						return false;
					}
				});

	}

	/**
	 * Does nothing unless isAvailable() is true. Otherwise it resets to page 0 and empties both
	 * lists, notifying the adapter so old rows disappear while the request is in flight.
	 */
	public void getAssetGroup() {

		if (isAvailable()) {
			pn = 0;
			responseList.clear();
			local_list.clear();
			assetGroupListAdaptor.notifyDataSetChanged();
			error_layout.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);

			process(0);
		}
	}

	@Override
	public void init(LayoutInflater inflater, ViewGroup container,
					 Bundle savedInstanceState) {

		// Inflated without a parent, and instance is captured here for the later API calls.
		rootView = inflater.inflate(R.layout.fragment_asset_group, null);
		instance = this;

	}

	public class AssetGroupListAdaptor extends BaseAdapter implements Filterable{

		/**
		 * Reassigned on every getView call; it only ever refers to the holder of the row being
		 * bound.
		 */
		InfoHolder holder = new InfoHolder();

		private ItemFilter mFilter = new ItemFilter();

		@Override
		public Filter getFilter() {
			return mFilter;
		}

		/**
		 * Matches titles case-insensitively by substring over responseList, so "tr" keeps both
		 * "Trucks" and "Metro". An empty query keeps every row. Under android.widget.Filter,
		 * performFiltering runs off the UI thread and publishResults runs on it.
		 */
		private class ItemFilter extends Filter {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// a null query (search pressed after a reset) matches everything
				String filterString = constraint == null ? "" : constraint.toString().toLowerCase();
				FilterResults results = new FilterResults();

				List<AssetGroupResponse> list = responseList;

				int count = list.size();
				final ArrayList<AssetGroupResponse> nlist = new ArrayList<AssetGroupResponse>(count);

				AssetGroupResponse filterableString;

				if (count > 0) {
					for (int i = 0; i < count; i++) {
						filterableString = list.get(i);
						if (filterableString.getTitle().toLowerCase().contains(filterString)) {
							nlist.add(filterableString);
						}
					}
				}

				results.values = nlist;
				results.count = nlist.size();

				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Replaces local_list with the filtered list object. Later clear and addAll calls
				// in onResponse act on this new list.
				local_list = (ArrayList<AssetGroupResponse>) results.values;
				notifyDataSetChanged();
				// Only while showNoDataText is false does an empty result hide the list and show
				// the not-found text; a non-empty result shows the list again.
				if (!baseActivity.showNoDataText) {
					if (local_list != null) {
						if (local_list.size() == 0) {
							lv_asset_group.setVisibility(View.GONE);
							error_layout.setVisibility(View.VISIBLE);
							error_message
									.setText(Utils
											.getLocaleValue(
													baseActivity,
													baseActivity
															.getResources()
															.getString(
																	R.string.no_as_gr_fd)));
							error_message.setTextColor(TrackApplication.primary);

						} else {
							error_layout.setVisibility(View.GONE);
							lv_asset_group.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}

		@Override
		public int getCount() {
			// Reports 0 when local_list is null, as well as when it is empty.
			if (local_list != null && local_list.size() > 0) {
				return local_list.size();
			}

			return 0;
		}

		@Override
		public AssetGroupResponse getItem(int position) {
			return local_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the row position as the id, so ids change whenever the filter changes.
			return position;
		}

		/**
		 * Reuses the recycled row's holder from its tag, or inflates a row and creates a holder
		 * when none is given.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final AssetGroupResponse item = getItem(position);

			if (convertView == null) {
				convertView = baseActivity.getLayoutInflater().inflate(
						R.layout.item_asset_group, null);
				holder = new InfoHolder();
				holder.title = (TextView) convertView
						.findViewById(R.id.tv_title);

				holder.editIcon = (ImageView) convertView
						.findViewById(R.id.iv_edit);

				holder.groupIcon = (TextView) convertView
						.findViewById(R.id.tv_group_icon);

				convertView.setTag(holder);

			} else {
				holder = (InfoHolder) convertView.getTag();
			}

			holder.title.setText(item.getTitle());
			// The badge shows the upper-cased first letter of the title, so "fleet" shows "F".
			holder.groupIcon.setText(item.getTitle().substring(0,1).toUpperCase());
			// Shows or hides the edit icon according to a permission check on the group_update
			// string.
			holder.editIcon.setVisibility(Utils.getPermissionVisibility(baseActivity,getResources().getString(R.string.group_update)));


			// Re-registered on every bind, so a recycled row always edits the item it currently
			// shows.
			holder.editIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CreateAssetGroup(item.getTitle(), item.getId(), true);
				}
			});

			return convertView;
		}

		class InfoHolder {
			TextView title;
			TextView groupIcon;
			ImageView editIcon;
		}

	}

	@Override
	public void onNetworkErrorClose() {

	}

	@Override
	public void onRequestTimeOut() {

	}

	@Override
	public void onResponse(GenericResponse response, APIError error,
			int requestType) {

		// Hides the shared progress indicator before the request type is examined.
		Utils.hideProgress(baseActivity);

		switch (requestType) {
		case 0:

			progressBar.setVisibility(View.GONE);
			swipe_refresh_layout.setRefreshing(false);
			// Page 0 replaces both lists from the response. Later pages only append to
			// responseList and rebuild local_list through the filter.
			if (pn == 0) {

				if (Utils.handleResponse(this, error, response, baseActivity,
						requestType)) {

					AssetGroupListResponse assetGroupListResponse = (AssetGroupListResponse) response;

					responseList.clear();
					local_list.clear();

					responseList.addAll(assetGroupListResponse.getData());
					local_list.addAll(assetGroupListResponse.getData());

					hasNext = assetGroupListResponse.isHm();

					// An empty first page shows the response's ed text, or the localized not-found
					// text when ed is empty.
					if (responseList.isEmpty()) {
						String message = response.getEd();
						if (!Utils.isNotEmpty(message)) {
							message = Utils
									.getLocaleValue(
											baseActivity,
											getResources()
													.getString(
															R.string.no_as_gr_fd));
						}
						showError(message);
					}

					if (!isFromPullToRefresh && getActivity() != null) {
						Animation animation = AnimationUtils.loadAnimation(
								getActivity(), R.anim.enter_in_up);
						lv_asset_group.startAnimation(animation);
					}

					assetGroupListAdaptor.notifyDataSetChanged();
					baseActivity.showNoDataText = false;

					// Setting the text fires the watcher, so searchQuery becomes the empty string
					// as well.
					et_ast_gr_search.setText("");
				}

			} else {
				// Later pages call the handleResponse overload that takes an extra false argument.
				if (Utils.handleResponse(this, error, response, baseActivity,
						false, requestType)) {

					AssetGroupListResponse assetGroupListResponse = (AssetGroupListResponse) response;
					if (!assetGroupListResponse.getData().isEmpty()) {
						responseList.addAll(assetGroupListResponse.getData());
						// The shown rows are filtered again, so a search keeps only matching rows.
						assetGroupListAdaptor.getFilter().filter(searchQuery);

						assetGroupListAdaptor.notifyDataSetChanged();
						baseActivity.showNoDataText = false;
						// Only updated when a page has rows; an empty page leaves hasNext as it
						// was.
						hasNext = assetGroupListResponse.isHm();
					}
				} else {
					// Steps the page back after a failure, so the next scroll asks for the same
					// page again; for example, a failure at pn 2 returns it to 1, and the next
					// scroll retries page 2.
					pn--;
				}
			}

			// Cleared on both branches, so paging can resume after either success or failure.
			loading = false;

			break;

		case 1:
			// Paging opens again here, since a failed create starts no reload.
			loading = false;

			if (Utils.handleResponse(this, error, response, baseActivity,
					requestType)) {

				if (createGroupDialog != null && createGroupDialog.isShowing()) {
					createGroupDialog.dismiss();
					// Cleared so the next CreateAssetGroup call builds a fresh dialog.
					createGroupDialog = null;
				}

				et_ast_gr_search.setText("");

				// On success, control passes to baseActivity.showAssetGroupFragment.
				baseActivity.showAssetGroupFragment();

			}

			break;

		case 2:
			// Handles an update in the same way that case 1 handles a create.
			loading = false;

			if (Utils.handleResponse(this, error, response, baseActivity,
					requestType)) {

				if (createGroupDialog != null && createGroupDialog.isShowing()) {
					createGroupDialog.dismiss();
					createGroupDialog = null;
				}

				et_ast_gr_search.setText("");

				baseActivity.showAssetGroupFragment();

			}

			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView lw, int scrollState) {

	}

	/**
	 * Asks for the next page once the last row is visible and there is no request in flight,
	 * hasNext is true and totalItemCount is not 2. For example, with first 5, visible 15 and total
	 * 20, the check 20 <= 20 holds, so pn goes up by one and one request is sent.
	 */
	@Override
	public void onScroll(AbsListView lw, final int firstVisibleItem,
			final int visibleItemCount, final int totalItemCount) {

		if (!loading && totalItemCount != 2 && hasNext) {

			if (totalItemCount <= (firstVisibleItem + visibleItemCount)) {

				// Set before the request goes out, so further scroll events during the same fling
				// send no duplicate request.
				loading = true;
				pn++;
				process(0);
			}
		}
	}

	/**
	 * Looks up the endpoint URL in the config map by path and passes the current user. The list
	 * request also sends pn and total; create sends the title; update sends the id and title. Any
	 * other type sends nothing but still sets loading.
	 */
	@Override
	public void process(int requestType) {
		// Set for every request type, and cleared by each response. A create or update that
		// succeeds reloads the list, which sets it again.
		loading = true;
		switch (requestType) {
		case 0:

			TrackAPIManager.getInstance().assetGroupList(instance,
					app.getConfig().getUrls().get("asset/group/list"),
					app.getCurrentUser(), pn, total, false, requestType);

			break;

		case 1:

			TrackAPIManager.getInstance().assetGroupCreate(
					instance,
					app.getConfig().getUrls()
							.get("asset/group/create"),
					app.getCurrentUser(), group_title, requestType);

			break;

		case 2:

			TrackAPIManager.getInstance().assetGroupUpdate(
					instance,
					app.getConfig().getUrls()
							.get("asset/group/update"),
					app.getCurrentUser(), group_Id, group_title, requestType);
		}
	}

	/**
	 * Reloads from page 0 with the entry animation enabled.
	 */
	@Override
	protected void refreshFragment() {
		isFromPullToRefresh = false;
		getAssetGroup();
	}

}
