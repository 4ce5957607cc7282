/*
 * Shows a paged, searchable list of places with per-row edit, delete and geofence actions.
 * Keystrokes go into searchQuery; getPlaces copies it to appliedQuery and loads page 0, and
 * onScroll fetches later pages with that same query. process sends a list page request for tag 0,
 * or for tag 1 deletes the place held in valueMap under key 1. onResponse dispatches on the same
 * tag and reloads from page 0 after a delete succeeds. Edit and row taps first pass isLocEnable,
 * which may ask for location permission, after which onPermissionReceived opens the place
 * remembered in place.
 */
package com.cyrobex.track.fragment;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.model.GeoTargetCircle;
import com.cyrobex.track.model.GeoTargetResponse;
import com.cyrobex.track.model.MapCoordinate;
import com.cyrobex.track.model.Place;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.PlacesResponse;
import com.cyrobex.track.util.Utils;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PlaceListFragment extends GenericFragment implements
		APICallBack, AbsListView.OnScrollListener {

	private SwipeRefreshLayout swipe_refresh_layout;
	private View error_layout;
	private TextView error_message;
	private ProgressBar progressBar;
	private PlacesAdaptor myPlacesAdaptor;
	private List<Place> placeList = new ArrayList<Place>();
	/**
	 * Zero-based page index; reset by getPlaces, raised by onScroll and stepped back when a later
	 * page fails.
	 */
	private int pn = 0;
	/**
	 * Starts true so onScroll asks for nothing before the first list response.
	 */
	private boolean loading = true;
	private boolean hasNext = false;
	/**
	 * Set when a reload is requested while a later page is pending; onResponse runs the reload
	 * when that page's response comes back.
	 */
	private boolean refreshQueued = false;
	/**
	 * Set in init and passed as scroll listener and API callback, so init must run before
	 * buildViews and process.
	 */
	private PlaceListFragment instance;
	private EditText et_ast_gr_search;
	/**
	 * Updated on every keystroke and applied when the list is reloaded from the first page.
	 * Null or empty means no search filter.
	 */
	private String searchQuery;
	/**
	 * The query the shown list was loaded with, sent with every list request including next-page
	 * requests.
	 */
	private String appliedQuery;
	private RelativeLayout rl_search;
	/**
	 * Geo target type given to the fence built from a place's coordinates.
	 */
	public static final String CIRCLE="CIRCLE";
	/**
	 * The place last tapped for edit or view, kept so onPermissionReceived can open it once
	 * location permission arrives.
	 */
	private Place place;

	@Override
	public void buildViews() {
		rl_search = (RelativeLayout) findViewById(R.id.rl_search);
		swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		swipe_refresh_layout.setColorSchemeColors(
				TrackApplication.primary,
				TrackApplication.background);
		error_layout = findViewById(R.id.error_layout);
		error_layout.setVisibility(View.GONE);
		error_message = (TextView) findViewById(R.id.error_message);
		error_message.setTextColor(TrackApplication.primary);
		progressBar = (ProgressBar) findViewById(R.id.places_progressbar);
		ListView lv_places = (ListView) findViewById(R.id.lv_places);
		myPlacesAdaptor = new PlacesAdaptor();
		lv_places.setAdapter(myPlacesAdaptor);
		myPlacesAdaptor.notifyDataSetChanged();
		lv_places.setOnScrollListener(instance);
		lv_places.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos,
					long id) {
			}
		});
		swipe_refresh_layout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						getPlaces();
					}
				});
		et_ast_gr_search = (EditText) findViewById(R.id.et_ast_gr_search);
		final ImageView search = (ImageView) findViewById(R.id.search);
		final ImageView reset = (ImageView) findViewById(R.id.reset);
		et_ast_gr_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		et_ast_gr_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
                      int count) {
				// Only stored here; nothing reloads until the search action, the reset button, a
				// swipe or a delete calls getPlaces.
				searchQuery = s.toString();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
                      int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setText fires the watcher, which stores an empty string; the null set right
				// after leaves no filter for the reload.
				et_ast_gr_search.setText("");
				searchQuery = null;
				getPlaces();
				reset.setVisibility(View.GONE);
				search.setVisibility(View.VISIBLE);
			}
		});
		et_ast_gr_search
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
                                  KeyEvent event) {
						// Reloads with the typed query, then shows reset instead of search when
						// the query is not empty; returning true consumes the action.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							getPlaces();
							if (searchQuery != null && searchQuery.length() > 0) {
								reset.setVisibility(View.VISIBLE);
								search.setVisibility(View.GONE);
							} else {
								reset.setVisibility(View.GONE);
								search.setVisibility(View.VISIBLE);
							}

							// This is to hide the keypad.
							((InputMethodManager) getActivity()
									.getSystemService(Context.INPUT_METHOD_SERVICE))
									.hideSoftInputFromWindow(
											et_ast_gr_search.getWindowToken(), 0);

							return true;
						}
						return false;
					}
				});
	}

	@Override
	public Object getEntity(int tag) {
		// Holds the place awaiting deletion under key 1 until a list or delete response clears the
		// map.
		return valueMap.get(tag);
	}

	/**
	 * List Place Adaptor
	 */
	public class PlacesAdaptor extends BaseAdapter implements ListAdapter {

		class InfoHolder {
			TextView title;
			ImageView image;
			TextView address;
			ImageView deleteButton;
			ImageView editButton;
			LinearLayout container;
			CardView card;
			ImageView geoFenceButton;
		}

		@Override
		public int getCount() {
			return placeList.size();
		}

		@Override
		public Place getItem(int pos) {
			return placeList.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		InfoHolder holder = new InfoHolder();

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final Place item = getItem(position);
			final View view;

			// Rows are recycled: a fresh view looks up its child views once and stores them as its
			// tag, and a recycled view reuses that tag.
			if (convertView == null) {

				view = baseActivity.getLayoutInflater().inflate(
						R.layout.item_places, null);
				holder = new InfoHolder();
				holder.title = (TextView) view
						.findViewById(R.id.tv_place_title);
				holder.image = (ImageView) view.findViewById(R.id.iv_place_img);
				holder.address = (TextView) view.findViewById(R.id.tv_address);
				holder.deleteButton = (ImageView) view
						.findViewById(R.id.iv_place_delete);
				holder.card = (CardView) view.findViewById(R.id.cv_place_list);
				holder.editButton = (ImageView) view.findViewById(R.id.iv_place_edit);
				holder.container=(LinearLayout) view.findViewById(R.id.ll_container);
				holder.geoFenceButton = (ImageView) view.findViewById(R.id.iv_geo_fence);

				view.setTag(holder);
			} else {
				view = convertView;
				holder = (InfoHolder) view.getTag();
			}

			Map<String, String> placeImages = null;

			// When the configured "PLACES" image URL is present, Picasso loads it and shows the
			// bundled places drawable meanwhile; otherwise only the drawable is used.
			if (app.getConfig().getUi().getImages().getGlobal() != null) {
				placeImages = app.getConfig().getUi().getImages()
						.getGlobal();
			}

			if (placeImages != null && placeImages.get("PLACES") != null) {
				Picasso.with(baseActivity)
						.load(placeImages.get("PLACES"))
						.placeholder(R.drawable.places).into(holder.image);
			} else {
				holder.image.setImageResource(R.drawable.places);
			}

			// The icon is tinted with the header bg colour when the UI config's isBg is set, and
			// with the header slider colour otherwise. Color.parseColor throws
			// IllegalArgumentException if the configured string cannot be parsed.
			if (app.getConfig().getUi().isBg()) {
				holder.image.setColorFilter(Color
						.parseColor(app
								.getConfig().getUi().getColors()
								.getHeader().getBg()));

			} else {
				holder.image.setColorFilter(Color
						.parseColor(app
								.getConfig().getUi().getColors()
								.getHeader().getSlider()));
			}

			holder.title.setText(item.getTitle());
			// Rows without an address hide the field, so a recycled row never keeps an earlier
			// address.
			if(Utils.isNotEmpty(item.getAddress())) {
				holder.address.setText(item.getAddress());
				holder.address.setVisibility(View.VISIBLE);
			}
			else{
				holder.address.setVisibility(View.GONE);
			}

			// Each bind sets new listeners that capture this row's item, so a recycled view acts
			// on the place it now shows.
			holder.editButton.setVisibility(View.VISIBLE);
			holder.editButton
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							place=item;
							if(isLocEnable())
								baseActivity.showPlaceCreateFragment(item
										.getId());
						}
					});
			// Geofence and delete buttons are shown or hidden according to the user's permissions
			// as returned by Utils.getPermissionVisibility.
			holder.geoFenceButton.setVisibility(Utils.getPermissionVisibility(baseActivity, getResources().getString(R.string.geofence_add)));
			holder.deleteButton
					.setVisibility(Utils.getPermissionVisibility(baseActivity, getResources().getString(R.string.place_delete)));
			holder.deleteButton
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							placeDelete(item);
						}
					});

			holder.geoFenceButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Needs both coordinates. It builds a CIRCLE target centred on the place with
					// radius 50.0f and opens the add-geofence dialog with it.
					if(item.getLng()!=null && item.getLat()!=null){
						GeoTargetResponse geoTargetResponse=new GeoTargetResponse();
						geoTargetResponse.setType(CIRCLE);
						geoTargetResponse.setCircle(new GeoTargetCircle(new MapCoordinate(new LatLng(item.getLat(), item.getLng())), 50.0f));
						baseActivity.showAddGeoFenceDialog(geoTargetResponse, true);
					}
				}
			});
			holder.container.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Remembered before the location check so the permission callback can open
					// this place; opening here also needs the place_view permission to be visible.
					place=item;
					if(isLocEnable()) {
						if (Utils.getPermissionVisibility(baseActivity, getResources().getString(R.string.place_view)) == View.VISIBLE)
							baseActivity.showPlaceCreateFragment(item
									.getId());
					}
				}
			});
			return view;
		}

		/**
		 * Delete Operation
		 *
		 */
		private void placeDelete(final Place item) {
			// Asks for confirmation with the place title in quotes. Only on yes does it show a
			// progress dialog, store the item under key 1 and send the delete through process(1).
			ConfirmDialog.newInstance(new ConfirmDialogCallBack() {

				@Override
				public void onYes() {
					Utils.showProgress(
							Utils.getLocaleValue(
									PlaceListFragment.this.getActivity(),
									PlaceListFragment.this
											.getResources()
											.getString(R.string.loading)),
							false, PlaceListFragment.this
									.getActivity());
					valueMap.put(1, item);
					process(1);
				}

				@Override
				public void onNo() {

				}
			},
					Utils.getLocaleValue(
							PlaceListFragment.this.getActivity(),
							PlaceListFragment.this.getResources()
									.getString(R.string.are_sure)),
					Utils.getLocaleValue(
							PlaceListFragment.this.getActivity(),
							PlaceListFragment.this.getResources()
									.getString(R.string.confirm_delete))
							+ " \""
							+ item.getTitle() + "\"", null)
					.show(PlaceListFragment.this.getActivity()
							.getSupportFragmentManager(),
							Utils.getLocaleValue(
									PlaceListFragment.this.getActivity(),
									PlaceListFragment.this.getResources()
											.getString(R.string.confirm)));
		}

	}

	/**
	 * To show Error
	 */

	private void showError(String msg) {
		error_layout.setVisibility(View.VISIBLE);
		error_message.setText(msg);
	}

	/**
	 * Reloads from page 0, and does nothing unless isAvailable() is true.
	 */
	public void getPlaces() {
		if(isAvailable()) {
			// Only a pending later page defers the reload; while page 0 is in flight another
			// page-0 request goes out at once.
			if (loading && pn > 0) {
				// A next-page request is still pending; reload once it has returned.
				refreshQueued = true;
				return;
			}
			pn = 0;
			// Fixed here so every later page of this load uses the same query, even if the text
			// box changes meanwhile.
			appliedQuery = searchQuery;
			placeList.clear();
			myPlacesAdaptor.notifyDataSetChanged();
			error_layout.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			process(0);
		}
	}

	@Override
	public void init(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_places, container, false);
		instance = this;
	}

	@Override
	public void onResponse(GenericResponse response, APIError error, int tag) {
		Utils.hideProgress(baseActivity);
			// Tag 0 is a list page and tag 1 is a delete. Only list responses touch the progress
			// bar and the refresh spinner; both clear the loading flag.
			if(tag==0) {
				// The pending page response is dropped. loading is cleared first, or getPlaces
				// would queue again instead of reloading.
				if (refreshQueued) {
					refreshQueued = false;
					loading = false;
					getPlaces();
					return;
				}
				progressBar.setVisibility(View.GONE);
				swipe_refresh_layout.setRefreshing(false);
				if (pn == 0) {
					if (Utils.handleResponse(this, error, response, baseActivity,
							tag)) {
						valueMap.clear();
						PlacesResponse res = (PlacesResponse) response;
						// The field now refers to the response's list, which the adapter reads on
						// its next call.
						placeList = res.getData();
						hasNext = res.isHm();
						// The search bar appears once a non-empty first page arrives. An empty
						// first page instead shows the server's ed text or the localized no-place
						// message.
						if(!placeList.isEmpty()){
							rl_search.setVisibility(View.VISIBLE);
						}
						else {
							String ed = response.getEd();
							ed = Utils.isNotEmpty(ed) ? ed : (Utils.getLocaleValue(
									baseActivity,
									PlaceListFragment.this.getResources().getString(
											R.string.no_place_found)));
							showError(ed);
						}
						myPlacesAdaptor.notifyDataSetChanged();
					}
				} else {
					if (Utils.handleResponse(this, error, response, baseActivity,
							false, tag)) {
						valueMap.clear();
						PlacesResponse res = (PlacesResponse) response;
						// An empty later page adds nothing and leaves hasNext as it was.
						if (!res.getData().isEmpty()) {
							placeList.addAll(res.getData());
							myPlacesAdaptor.notifyDataSetChanged();
							hasNext = res.isHm();
						}
					} else {
						// A failed later page steps pn back so the next scroll to the end asks for
						// the same page. For example, 2 fails and falls to 1, and the next scroll
						// raises it to 2.
						pn--;
					}
				}
				// Cleared for every list response, accepted or not, so scrolling can load again.
				loading = false;
			}
			else if(tag==1){
				Utils.hideProgress(baseActivity);
				// loading is cleared whether or not the delete succeeded.
				loading = false;
				if(Utils.handleResponse(this, error, response,
						baseActivity, tag)) {
					valueMap.clear();
					// After a successful delete the list reloads from the first page with the
					// search query.
					getPlaces();
				}
			}
	}

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
	public void onPause() {
		super.onPause();
		// Leaving the screen empties the search box and searchQuery; appliedQuery keeps its value
		// until the next getPlaces.
		et_ast_gr_search.setText("");
		searchQuery = null;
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

			// End-of-list test: for example, 20 rows with the first visible at 15 and 5 visible
			// gives 20 <= 20, which requests page 1.
			if (totalItemCount <= firstVisibleItem + visibleItemCount) {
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
		// Pages are requested 20 at a time, carrying the search query applied to the first page.
		if(tag==0) {
			// Tag 0 uses the config's "place/list" URL and passes the tag so onResponse can tell
			// the reply apart.
			TrackAPIManager.getInstance().placeList(instance,
					app.getConfig().getUrls()
							.get("place/list"),
					app.getCurrentUser(),
					pn, 20, false, appliedQuery, tag);
		}
		else if(tag==1){
			// Tag 1 reads the place from valueMap, so that entry must be stored before process(1)
			// is called; a missing entry throws NullPointerException.
			TrackAPIManager.getInstance().placeDelete(instance,
					app.getConfig().getUrls()
							.get("place/delete"),
					app.getCurrentUser(),
					((Place)valueMap.get(tag)).getId(), tag);
		}

	}

	@Override
	protected void refreshFragment() {
		getPlaces();
	}

	/**
	 * Returns true only when the location mode is neither -1, off nor battery saving, and returns
	 * false otherwise. Mode -1 asks for fine-location permission with request code 1 and registers
	 * this fragment as baseActivity.permissionReceived. The off and battery-saving modes call
	 * Utils.buildMapNoGps with the matching localized message.
	 */
	private boolean isLocEnable(){
		int locMode = Utils.getLocationMode(baseActivity);
		if (locMode == -1) {
			instance.baseActivity.permissionReceived = instance;
			ActivityCompat
					.requestPermissions(instance.baseActivity,
							new String[] {
									Manifest.permission.ACCESS_FINE_LOCATION },
							1);
		} else if (locMode == Settings.Secure.LOCATION_MODE_OFF) {
			Utils.buildMapNoGps(
					Utils.getLocaleValue(
							baseActivity,
							PlaceListFragment.this.getResources()
									.getString(
											R.string.location_disabled)),
					instance.baseActivity);
		} else if (locMode == Settings.Secure.LOCATION_MODE_BATTERY_SAVING) {
			Utils.buildMapNoGps(
					Utils.getLocaleValue(
							baseActivity,
							PlaceListFragment.this.getResources()
									.getString(
											R.string.GPS_battery_mode)),
					instance.baseActivity);
		}
		else return true;
		return false;
	}

	@Override
	public void onPermissionReceived(int requestCode) {
		// Request code 1 is the one used by isLocEnable. It opens the remembered place, or the
		// create screen with a null id when no place with an id was remembered.
		if(requestCode==1){
			if(place!=null && place.getId()!=null)
				baseActivity.showPlaceCreateFragment(place.getId());
			else baseActivity.showPlaceCreateFragment(null);
		}
	}
}
