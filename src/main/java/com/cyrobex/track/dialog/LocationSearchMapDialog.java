/*
 * Shows a full-screen dialog for picking a location on a Google map, either by moving the map or
 * by a text place search, and returns the chosen coordinates with a server-resolved address to the
 * caller's OnGetLocation. onCreateDialog restores the starting GeoData from the arguments, and
 * onCreateView wires the views and starts loading the map. Once the map is ready, camera movements
 * turn into reverse-geocode requests (id 1) that pass through process and onResponse. The search
 * box sends request id 0, whose results either appear as choices or move the camera directly. The
 * shared geoData, the reverse flag and the Done button's visibility track whether the shown
 * address matches the current coordinates, and newInstance hands out one instance until it is
 * dismissed.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnGetLocation;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.GeoData;
import com.cyrobex.track.model.GeoFence;
import com.cyrobex.track.model.Reverse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.PlaceSearchResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;
import com.cyrobex.track.views.TrackOlapActivity;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.List;

public class LocationSearchMapDialog extends DialogFragment implements APICallBack{

	private ImageView iv_satellite;
	private View iv_satelite_loc_container;
	private GoogleMap map;
	private SupportMapFragment mapFragment;
	private LinearLayout ll_address;
	private FontTextView tv_address;
	private TrackApplication application;
	/**
	 * Working location: filled from the arguments or the last known fix, updated with each
	 * reverse-geocoded point, and handed back on Done.
	 */
	private GeoData geoData;
	private OnGetLocation onGetLocation;
	private Dialog dialog;
	/**
	 * Shared instance handed out by newInstance; cleared in onDismiss so the next call builds a
	 * fresh dialog.
	 */
	private static LocationSearchMapDialog instance;
	private TrackOlapActivity activity;
	private FontEditTextView et_search;
	/**
	 * Mirrors the search box text on every edit; null until the first edit, and reset to empty
	 * when onResponse clears the box after a search.
	 */
	private String searchQuery = null;
	private ProgressBar search_loader;
	/**
	 * Gates reverse geocoding in the camera-change listener: set true when a move starts, a search
	 * result is taken or the start point comes from the device, and false when the map opens on
	 * supplied coordinates.
	 */
	private boolean reverse = false; 
	private FragmentActivity baseActivity;
	private ImageView iv_done;
	/**
	 * Passed through untouched to OnGetLocation together with the chosen GeoData.
	 */
	private LinkedHashMap<String, Object> formDetailsData;
	
	/**
	 * Returns the most precise cached fix among enabled providers by comparing getAccuracy radii
	 * in metres, so a 5 m fix wins over a 40 m one; returns null when no provider has a cached
	 * fix.
	 */
	private Location getLastKnownLocation() {
		LocationManager mLocationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = mLocationManager.getProviders(true);
		Location bestLocation = null;
		for (String provider : providers) {
			Location l = mLocationManager.getLastKnownLocation(provider);
			if (l == null) {
				continue;
			}
			if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
				bestLocation = l;
			}
		}
		return bestLocation;
	}
	
	/**
	 * Finds the map fragment inside this dialog's layout and, once Google Maps delivers the map,
	 * positions the camera and then attaches the camera listeners through handleLocationMap; until
	 * that callback runs, map stays null.
	 */
	private void initilizeMap() {
		mapFragment =(SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.map);
			mapFragment.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					map = googleMap;
					map.getUiSettings().setZoomGesturesEnabled(true);
					LatLng latLng = null;
					CameraUpdate center = null;
					map.getUiSettings().setMyLocationButtonEnabled(true);
					View mapView = mapFragment.getView();
					if (mapView != null && mapView.findViewById(Integer.parseInt("1")) != null) {
						
						// Get the parent of the location button
						View locationButton = (View)(mapView.findViewById(Integer.parseInt("1"))).getParent();

						// and place the button on the bottom right
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)((View) locationButton).findViewById(Integer.parseInt("2")).getLayoutParams();
						// position on right bottom
						layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
						layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
						// Margins are left, top, right, bottom in pixels, so the button sits 30 px
						// from the right edge and 60 px from the bottom.
						layoutParams.setMargins(0, 0, 30, 60);
					}
					// With supplied coordinates the camera opens on them at zoom 15, and the known
					// address is shown without a lookup.
					if (geoData != null) {
						reverse = false;
						 latLng = new LatLng(geoData.getLat(), geoData.getLng());
						 center = CameraUpdateFactory.newLatLngZoom(latLng, 15F);
						 map.moveCamera(center);
						 tv_address.setText(geoData.getAddress());
					}else {
						// Without supplied coordinates a new GeoData is used; if the device has a
						// cached fix the camera starts there and reverse is set so the centre gets
						// geocoded, otherwise the map keeps its default camera and no address is
						// set here.
						geoData = new GeoData();
						Location mLocation = getLastKnownLocation();
						if (mLocation!=null) {
							reverse = true;
							geoData.setLat(mLocation.getLatitude());
							geoData.setLng(mLocation.getLongitude());
							latLng = new LatLng(geoData.getLat(), geoData.getLng());
							center = CameraUpdateFactory.newLatLngZoom(latLng, 15F);
							map.moveCamera(center);
						}
					}
					handleLocationMap();
				}

			});
	}
	
	/**
	 * Returns the existing instance unchanged while one is open, ignoring the new arguments;
	 * otherwise it builds one, keeping the callback and form data in fields and the GeoData as
	 * JSON in the arguments, where Gson writes a null GeoData as the literal null and reads it
	 * back as null.
	 */
	public static LocationSearchMapDialog newInstance(GeoData geoData, OnGetLocation onGetLocation, LinkedHashMap<String, Object> formDetailsData) {
		if (instance == null) {
			instance = new LocationSearchMapDialog();
			instance.onGetLocation = onGetLocation;
			instance.formDetailsData = formDetailsData;
			
			Bundle bundle  = new Bundle();
			bundle.putString("model", new Gson().toJson(geoData));
			instance.setArguments(bundle); 
			return instance;
		}else {
			return instance;
		}
	}
	/**
	 * Done stays hidden and the old address is cleared from here until the reverse response
	 * (request 1) stores an address, so a stale address cannot be confirmed for new coordinates.
	 */
	private void reverseAPi(Double lat, Double lng) {
		iv_done.setVisibility(View.GONE);
		geoData.setAddress(null);
		tv_address.setText(Utils.getLocaleValue(getContext(), getResources().getString(R.string.feteching)));
		// Coordinates are stored before process(1) because that request reads them from geoData.
		geoData.setLat(lat);
		geoData.setLng(lng);
		process(1);
	}
	/**
	 * Fills the results list: with two or more results each one that has GeoData becomes a row, a
	 * single result moves the camera straight to it, and an empty or null list hides the list.
	 */
	private void showSearchData(List<GeoFence> object) {
		ll_address.removeAllViews();
		if (object != null ) {
			if (object.size() > 1) {
				ll_address.setVisibility(View.VISIBLE);
				for (final GeoFence fence : object) {
					if (fence.getGeoData() == null) {
						continue;
					}
					LayoutInflater mInflater = LayoutInflater.from(getContext());
					View mViewRoot = mInflater.inflate(R.layout.place_search_item, null);
					RelativeLayout rl_conatiner  = (RelativeLayout)mViewRoot.findViewById(R.id.rl_conatiner);
					FontTextView tv_title = (FontTextView)mViewRoot.findViewById(R.id.tv_title);
					tv_title.setText(fence.getGeoData().getAddress());
					// Tapping a row puts its address in the box with the cursor at the end,
					// geocodes the row's point and clears the list; the camera itself is not moved
					// here.
					rl_conatiner.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							et_search.setText(fence.getGeoData().getAddress());
							et_search.setSelection(et_search.getText().length());
							reverse = true;
							reverseAPi(fence.getGeoData().getLat(), fence.getGeoData().getLng());
							ll_address.removeAllViews();
						}
					});
					ll_address.addView(mViewRoot);
				}
			}else if (object.size() == 1) {
				if (object.get(0).getGeoData() != null) {
					// Setting reverse before moveCamera lets the camera-change listener geocode
					// the new centre, which supplies the address that Done needs.
					reverse = true;
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(object.get(0).getGeoData().getLat(), object.get(0).getGeoData().getLng()), 15f));
				}else {
					GenericToast.getInstance(getContext()).show(Utils.getLocaleValue(getContext(), getResources().getString(R.string.no_place_found)), 0);
				}
			}else {
				ll_address.setVisibility(View.GONE);
			}
		}else {
			ll_address.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Must run only after map is set, since it dereferences it; the move-started listener arms
	 * reverse for any later camera move, and the change listener then geocodes the final camera
	 * target.
	 */
	public void handleLocationMap() {
		map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                if (reverse) {
                    reverseAPi(cameraPosition.target.latitude, cameraPosition.target.longitude);
                }
            }
        });
		
		map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
			
			@Override
			public void onCameraMoveStarted(int arg0) {
				reverse = true;
			}
		});
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Rebuilt by the system, the dialog has lost the callback that takes the location, so it
		// closes.
		if (savedInstanceState != null) {
			dismiss();
		}
	}

	/**
	 * Runs before onCreateView, so the dialog field, activity and geoData are set by the time the
	 * views are wired; the activity must be a TrackOlapActivity or the cast throws.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		application = (TrackApplication)getActivity().getApplicationContext();
		activity = (TrackOlapActivity)getActivity();
		baseActivity = getActivity();
		Gson gson = new Gson();
		geoData = gson.fromJson(getArguments().getString("model"), GeoData.class);
		dialog = new Dialog(getActivity(), R.style.full_screen_without_status_bar);
		// requestFeature has to be called before the window gets content, so it is done here at
		// creation.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
		wmlp.windowAnimations = R.style.CalenderAnimation;
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.dialog_loc_search, container, false);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		Utils.setStatusBarColorDialog(dialog);
		
		FontTextView title = (FontTextView)view.findViewById(R.id.title);
		title.setText(Utils.getLocaleValue(getContext(), getResources().getString(R.string.select_location)));
		RelativeLayout rl_head = (RelativeLayout) view.findViewById(R.id.sub_container);
		RelativeLayout rl_done = (RelativeLayout) view.findViewById(R.id.rl_done);
		iv_done = (ImageView)view.findViewById(R.id.iv_done);
		rl_done.setVisibility(View.VISIBLE);
		iv_satellite = (ImageView)view.findViewById(R.id.iv_satellite);
		View header_home_logo = (View)  view.findViewById(R.id.header_home_logo);
		header_home_logo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		ll_address = (LinearLayout)view.findViewById(R.id.ll_address);
		tv_address = (FontTextView)view.findViewById(R.id.tv_address);
		iv_satelite_loc_container = (View)view.findViewById(R.id.iv_satelite_loc_container);
		Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), rl_head);
		Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), title);
		ImageView btnHome = (ImageView)view.findViewById(R.id.btnHome);
		// The configured slider colour must be a string Color.parseColor accepts, such as #RRGGBB,
		// or it throws IllegalArgumentException.
		btnHome.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
		iv_done.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
		iv_satelite_loc_container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps before the map is ready do nothing; after that, each tap flips between
				// satellite and normal, swapping the icon tint and background to match.
				if (map == null) {
					return;
				}
				if (map.getMapType()!= GoogleMap.MAP_TYPE_SATELLITE) {
					map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
					iv_satellite.setColorFilter(Color.WHITE);
					iv_satelite_loc_container.setBackgroundResource(R.drawable.bg_locator_selected);
				}else{
					iv_satellite.setColorFilter(Color.BLACK);
					map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					iv_satelite_loc_container.setBackgroundResource(R.drawable.bg_locator);
				}
			}
		});
		
		search_loader = (ProgressBar)view.findViewById(R.id.search_loader);
		et_search = (FontEditTextView)view.findViewById(R.id.et_search);
		et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		et_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				searchQuery = s.toString();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action is handled and consumed; an empty or never-typed query
				// skips the request but still hides the keyboard.
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					if (searchQuery != null && searchQuery.length()>0) {
						process(0);
					}
					InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_search.getWindowToken(),0);
			        return true;
			    }
			    return false;
			}
		});
		rl_done.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Confirming needs both a callback and a resolved address; the caller receives
				// this same geoData object, and then the dialog closes.
				if (onGetLocation != null && geoData != null && geoData.getAddress() != null) {
					onGetLocation.getLocationAddress(geoData, formDetailsData);
					dismiss();
				}else {
					GenericToast.getInstance(getContext()).show(Utils.getLocaleValue(getContext(), getResources().getString(R.string.no_address_found)), 0);
				}
			}
		});
		// Map setup starts last, after tv_address and the other views its callback uses have been
		// found.
		initilizeMap();
		return view;
	}

	@Override
	public Object getEntity(int myRequestId) {
		return null;
	}

	/**
	 * Hides the loader for either request, then acts only when Utils.handleResponse accepts the
	 * reply; the request id decides which response type the entity is cast to.
	 */
	@Override
	public void onResponse(GenericResponse entity, APIError error, int myRequestId) {
		search_loader.setVisibility(View.GONE);
		if (Utils.handleResponse(this, error, entity, activity, myRequestId)) {
			switch (myRequestId) {
			case 0:
				PlaceSearchResponse response = (PlaceSearchResponse)entity;
				showSearchData(response.getGeoFence());
				// Clearing the box also resets searchQuery to empty through the text watcher, so
				// pressing search again without typing sends nothing.
				et_search.setText("");
				break;
			case 1:
				// This local reverse shadows the field of the same name; the field keeps its
				// value.
				Reverse reverse = (Reverse)entity;
				geoData.setAddress(reverse.getAddress());
				tv_address.setText(geoData.getAddress());
				// Done reappears only here, once the address for the current coordinates is
				// stored.
				iv_done.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void process(int myRequestId) {
		switch (myRequestId) {
		case 0:
			search_loader.setVisibility(View.VISIBLE);
			// This dialog is passed as the callback, so responses come back to it.
			TrackAPIManager.getInstance().getAddress(this, application.getCurrentUser(), searchQuery,  myRequestId);
			break;
		case 1:
			search_loader.setVisibility(View.VISIBLE);
			TrackAPIManager.getInstance().placeReverse(this, application.getConfig().getUrls().get("reverse"), application.getCurrentUser(), geoData.getLat(), geoData.getLng(), myRequestId);
			break;

		default:
			break;
		}
	}

	@Override
	public void onNetworkErrorClose() {
	}

	@Override
	public void onRequestTimeOut() {

	}
	
	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	 /**
	  * Removes the map fragment through the activity's fragment manager as the view goes away; any
	  * exception during lookup or commit is swallowed so teardown continues.
	  */
	 @Override
	    public void onDestroyView() {
	        super.onDestroyView();
	        try {
		        Fragment fragment = (getFragmentManager()
		                .findFragmentById(R.id.map));
		        FragmentTransaction ft = getActivity()
		                .getSupportFragmentManager().beginTransaction();
		        ft.remove(fragment);
		        ft.commit();
	        }catch (Exception e) {
			}
	    }

	/**
	 * Clearing the shared instance lets newInstance build a new dialog with new arguments next
	 * time.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		instance = null;
	}
	
	/**
	 * Reapplies the full-screen size on every start, not only when the view is created.
	 */
	@Override
	public void onStart() {
		super.onStart();  
		Dialog dialog = getDialog();

		if (dialog != null) {
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		} 
	} 

	@Override
	public void onLogOut(int requestType) {
		
	}
}
