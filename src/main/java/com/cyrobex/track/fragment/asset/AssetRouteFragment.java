/*
 * Shows an asset's route on a Google map and lets the user inspect its stops. process(0) asks
 * TrackAPIManager for the route with this fragment as callback, and onResponse stores the reply
 * and passes it to initializeMap. initializeMap waits for the map asynchronously, then draws start
 * and end flags, a polyline through the path coordinates and numbered stop markers. Drawing also
 * fills shared fields: bounds and padding, which the recentre button reuses; markerMap, which the
 * info window adapter reads; and locationMarker, which the camera listener watches. baseActivity
 * and instance are assigned in init, and later calls dereference both.
 */
package com.cyrobex.track.fragment.asset;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.model.Coordinate;
import com.cyrobex.track.model.RouteStop;
import com.cyrobex.track.response.AssetRouteResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.FontTextView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts both as the API callback and as the map's info window adapter, so one instance receives
 * route replies and builds the stop popups.
 */
public class AssetRouteFragment extends GenericFragment implements APICallBack, GoogleMap.InfoWindowAdapter {

	private GoogleMap googleMap;
	private RelativeLayout rl_container;
	private RelativeLayout iv_current_loc_container;
	private View iv_satelite_loc_container;
	private ImageView iv_satellite;
	private ProgressBar pb_route_detail;
	private AssetDetailActivity baseActivity;
	/**
	 * Covers only path coordinates and stop positions, not the start and end flags; null until a
	 * route with coordinates or stops has been drawn.
	 */
	private LatLngBounds bounds;
	private FontButton btn_info;
	private AssetRouteResponse response;
	/**
	 * Set to this in init so anonymous listeners can pass the fragment itself as API callback and
	 * info window adapter.
	 */
	private AssetRouteFragment instance;
	/**
	 * Ends up holding the marker of the last stop drawn; stays null, or keeps its old value, when
	 * a route has no stops.
	 */
	private Marker locationMarker = null;
	/**
	 * Keys are the Marker objects returned by addMarker; start and end flags are never put here,
	 * so they get no custom popup.
	 */
	private Map<Marker, RouteStop> markerMap = new HashMap<Marker, RouteStop>();
	/**
	 * Ten percent of the screen width in pixels, e.g. 108 on a 1080 px wide screen, kept between
	 * the route bounds and the map edge.
	 */
	private int padding;
	/**
	 * Kept so the layout listener from an earlier drawing can be removed before a new one is
	 * added, stopping listeners from piling up on each refresh.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener paddingListener;
	/**
	 * Picasso holds its targets by weak reference, so storing them in fields keeps them alive
	 * until the icon arrives.
	 */
	private Target startTarget;
	private Target endTarget;

	// Renders the given view into a bitmap, used as a marker icon.
	private Bitmap createDrawableFromView(Context context, View view) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Wrap-content params let the marker layout take the size of its content rather than fill
		// the screen.
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// Measuring and laying out against the screen size fills getMeasuredWidth and
		// getMeasuredHeight, which size the bitmap below; the cast above requires context to be an
		// Activity.
		view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
		view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
		view.buildDrawingCache();
		// Bitmap.createBitmap throws if the measured width or height is zero.
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}

	/**
	 * Runs once per successful route reply; the map callback fires later, so it reads the views
	 * and fields as they are at that moment.
	 */
	private void initializeMap(final AssetRouteResponse routeResponse) {
		SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
		mapFragment.getMapAsync(new OnMapReadyCallback() {

			@Override
			public void onMapReady(GoogleMap mMap) {
				// The spinner shown by process is replaced by the map container only once the map
				// is ready.
				pb_route_detail.setVisibility(View.GONE);
				rl_container.setVisibility(View.VISIBLE);

				// The info button is offered only when the response asks for route information.
				if (routeResponse.isShowRouteInformation()) {
					btn_info.setVisibility(View.VISIBLE);
				} else {
					btn_info.setVisibility(View.GONE);
				}

				googleMap = mMap;

				googleMap.getUiSettings().setRotateGesturesEnabled(false);
				googleMap.getUiSettings().setScrollGesturesEnabled(true);
				// The previous listener is removed before a new one is added, and the bottom padding
				// is recomputed on every layout pass of the button.
				if (paddingListener != null) {
					btn_info.getViewTreeObserver().removeGlobalOnLayoutListener(paddingListener);
				}
				btn_info.getViewTreeObserver()
						.addOnGlobalLayoutListener(paddingListener = new ViewTreeObserver.OnGlobalLayoutListener() {

							@Override
							public void onGlobalLayout() {
								if (googleMap != null) {
									// Bottom padding is the button height plus 20, e.g. 140 px for
									// a 120 px button, so camera fitting and map controls stay
									// clear of the button.
									googleMap.setPadding(10, 10, 10, btn_info.getMeasuredHeight() + 20);
								}
							}
						});

				if (googleMap == null) {
					Toast.makeText(baseActivity,
							Utils.getLocaleValue(baseActivity, getResources().getString(R.string.unable_maps)),
							Toast.LENGTH_SHORT).show();

				} else {
					// Clearing the map and markerMap together on each redraw stops a refresh from
					// duplicating overlays and leaves markerMap holding only live markers.
					googleMap.clear();
					markerMap.clear();
					LatLngBounds.Builder builder = new LatLngBounds.Builder();
					if (routeResponse != null) {
						if (routeResponse.getStart() != null && routeResponse.getStart().getGeo() != null) {
							// With a custom icon the marker is added inside onBitmapLoaded, after
							// the download finishes, so it can appear after the rest of the route.
							if (routeResponse.getStart().getIcon() != null) {

								Picasso.with(baseActivity)
										.load(routeResponse.getStart().getIcon())
										.placeholder(baseActivity.getResources()
												.getDrawable(R.drawable.starting_flag))
										.into(startTarget = new Target() {
											@Override
											public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom arg1) {
												googleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory
														.fromBitmap(bitmap))
														.position(new LatLng(
																routeResponse.getStart().getGeo().getLat(),
																routeResponse.getStart().getGeo().getLng()))
														.title(Utils.getLocaleValue(baseActivity,
																getResources()
																		.getString(R.string.started))));
											}

											@Override
											public void onBitmapFailed(Drawable arg0) {

											}

											@Override
											public void onPrepareLoad(Drawable arg0) {

											}
										});

							} else {
								// Without a custom icon the bundled flag is placed straight away.
								googleMap.addMarker(new MarkerOptions()
										.icon(BitmapDescriptorFactory.fromResource(R.drawable.starting_flag))
										.position(new LatLng(routeResponse.getStart().getGeo().getLat(),
												routeResponse.getStart().getGeo().getLng()))
										.title(Utils.getLocaleValue(baseActivity,
												getResources().getString(R.string.started))));
							}
						}

						// Same handling as the start, with the destination flag and the finished
						// title.
						if (routeResponse.getEnd() != null && routeResponse.getEnd().getGeo() != null) {
							if (routeResponse.getEnd().getIcon() != null) {
								Picasso.with(baseActivity).load(routeResponse.getEnd().getIcon())
										.placeholder(baseActivity.getResources()
												.getDrawable(R.drawable.destination_flag))
										.into(endTarget = new Target() {
											@Override
											public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom arg1) {
												googleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory
														.fromBitmap(bitmap))
														.position(new LatLng(
																routeResponse.getEnd().getGeo().getLat(),
																routeResponse.getEnd().getGeo().getLng()))
														.title(Utils.getLocaleValue(baseActivity,
																getResources()
																		.getString(R.string.finished))));
											}

											@Override
											public void onBitmapFailed(Drawable arg0) {

											}

											@Override
											public void onPrepareLoad(Drawable arg0) {

											}
										});
							} else {
								googleMap.addMarker(new MarkerOptions()
										.icon(BitmapDescriptorFactory.fromResource(R.drawable.destination_flag))
										.position(new LatLng(routeResponse.getEnd().getGeo().getLat(),
												routeResponse.getEnd().getGeo().getLng()))
										.title(Utils.getLocaleValue(baseActivity,
												getResources().getString(R.string.finished))));
							}
						}

						// Each path point also goes into the bounds builder so the camera frames
						// the whole path; geodesic makes long segments follow great circles.
						if (routeResponse.getCoordinates() != null && !routeResponse.getCoordinates().isEmpty()) {
							PolylineOptions path = new PolylineOptions();

							List<LatLng> polyines = new ArrayList<LatLng>();

							for (Coordinate coord : routeResponse.getCoordinates()) {
								LatLng latLng = new LatLng(coord.getLat(), coord.getLng());
								polyines.add(latLng);
								builder.include(latLng);
							}
							path.addAll(polyines);
							path.width(10);
							path.geodesic(true);
							path.color(Color.parseColor("#4682b4"));
							googleMap.addPolyline(path);
						}

						if (routeResponse.getStops() != null && !routeResponse.getStops().isEmpty()) {
							if (routeResponse.getStops() != null && !routeResponse.getStops().isEmpty()) {

								// Stops are numbered in response order starting at 1, so the first
								// stop shows 1 and the third shows 3.
								int i = 1;
								for (RouteStop stop : routeResponse.getStops()) {
									LatLng latLng = new LatLng(stop.getLat(), stop.getLng());
									LayoutInflater inflater2 = (LayoutInflater) baseActivity
											.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
									// A new marker layout is inflated for every stop and rendered
									// to a bitmap, because the icon needs its own number text.
									View view2 = inflater2.inflate(R.layout.custom_marker_layout, null);
									FontTextView txt = (FontTextView) view2.findViewById(R.id.num_txt);
									txt.setText(String.valueOf(i));
									MarkerOptions markerOption2 = new MarkerOptions();
									markerOption2.icon(BitmapDescriptorFactory
											.fromBitmap(createDrawableFromView(baseActivity, view2)));
									markerOption2.position(latLng);
									// Overwritten on each pass, so after the loop it holds the
									// last stop's marker.
									locationMarker = googleMap.addMarker(markerOption2);
									markerMap.put(locationMarker, stop);
									// instance is used because this here would be the anonymous
									// callback; setting it once per stop leaves the same adapter
									// in place.
									googleMap.setInfoWindowAdapter(instance);
									builder.include(latLng);
									i++;
								}
							}
						}

						// Building an empty LatLngBounds throws IllegalStateException, so without path
						// coordinates or stops bounds stays null and the camera is not moved.
						bounds = ((routeResponse.getCoordinates() != null && !routeResponse.getCoordinates().isEmpty())
								|| (routeResponse.getStops() != null && !routeResponse.getStops().isEmpty()))
								? builder.build() : null;
						// Padding is worked out from the screen width even when bounds is null, so
						// the recentre button has a value once bounds exist.
						int width = getResources().getDisplayMetrics().widthPixels;
						padding = (width * 10) / 100;
						if (bounds != null) {
							CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding);
							googleMap.moveCamera(cameraUpdate);
						}
						// Shows the recentre button only while the last stop's marker is outside
						// the visible region; with no stops the button's visibility is left as it
						// is.
						googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

							@Override
							public void onCameraChange(CameraPosition arg0) {
								if (locationMarker != null && googleMap != null) {

									LatLngBounds bound = googleMap.getProjection().getVisibleRegion().latLngBounds;

									if (bound.contains(locationMarker.getPosition())) {
										iv_current_loc_container.setVisibility(View.GONE);
									} else {
										iv_current_loc_container.setVisibility(View.VISIBLE);
									}
								}
							}
						});

						// Toggles between satellite and normal map types; the white tint and
						// selected background mark satellite mode, the black tint and plain
						// background mark normal mode.
						iv_satelite_loc_container.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (googleMap != null) {
									if (googleMap.getMapType() != GoogleMap.MAP_TYPE_SATELLITE) {
										googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
										iv_satellite.setColorFilter(Color.WHITE);
										iv_satelite_loc_container.setBackgroundResource(R.drawable.bg_locator_selected);
									} else {
										googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
										iv_satellite.setColorFilter(Color.BLACK);
										iv_satelite_loc_container.setBackgroundResource(R.drawable.bg_locator);
									}
								}
							}
						});

					}
				}
			}
		});

	}

	@Override
	protected void refreshFragment() {
		// Reloads only when the asset has an id; process(0) fetches the route again and redraws
		// the map.
		if (baseActivity.getAsset().getId() != null) {
			process(0);
		}
	}

	@Override
	public View getInfoWindow(Marker arg0) {
		// Returning null keeps the default window frame, so the map asks getInfoContents for the
		// body.
		return null;
	}

	/**
	 * Returns null for markers not in markerMap, such as the start and end flags, so the map falls
	 * back to its default popup showing their titles.
	 */
	private View prepareInfoView(Marker marker) {
		View infoView = null;
		RouteStop stop = null;
		if (markerMap != null && !markerMap.isEmpty()) {
			stop = markerMap.get(marker);
		}
		if (stop != null) {
			infoView = LayoutInflater.from(getActivity()).inflate(R.layout.route_info_item, null);
			TextView caption = (FontTextView) infoView.findViewById(R.id.title);
			TextView tv_time = (FontTextView) infoView.findViewById(R.id.tv_time);
			TextView tv_address = (FontTextView) infoView.findViewById(R.id.tv_address);
			RelativeLayout rl_timezone = (RelativeLayout) infoView.findViewById(R.id.rl_time);
			RelativeLayout rl_address = (RelativeLayout) infoView.findViewById(R.id.rl_address);

			ImageView address_icon = (ImageView) infoView.findViewById(R.id.iv_address);
			address_icon.setColorFilter(baseActivity.getResources().getColor(R.color.black_light));
			ImageView timezone_icon = (ImageView) infoView.findViewById(R.id.iv_time);
			timezone_icon.setColorFilter(baseActivity.getResources().getColor(R.color.black_light));

			caption.setText(stop.getName());

			// Time and address rows are hidden when the stop lacks them, so no empty rows appear.
			if (stop.getDate() != null) {
				rl_timezone.setVisibility(View.VISIBLE);
				tv_time.setText(stop.getDate());
			} else {
				rl_timezone.setVisibility(View.GONE);
			}

			if (stop.getAddress() != null) {
				rl_address.setVisibility(View.VISIBLE);
				tv_address.setText(stop.getAddress());
			} else {
				rl_address.setVisibility(View.GONE);
			}
		}
		return infoView;
	}

	@Override
	public View getInfoContents(Marker marker) {
		return prepareInfoView(marker);
	}

	@Override
	public void buildViews() {
		btn_info = (FontButton) findViewById(R.id.btn_info);
		rl_container = (RelativeLayout) findViewById(R.id.rl_container);
		iv_current_loc_container = (RelativeLayout) findViewById(R.id.iv_current_loc_container);
		pb_route_detail = (ProgressBar) findViewById(R.id.pb_route_detail);
		iv_satelite_loc_container = findViewByIdOnClick(R.id.iv_satelite_loc_container);
		iv_satellite = (ImageView) findViewById(R.id.iv_satellite);

		iv_current_loc_container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reframes the map on the bounds and padding from the last drawing; does nothing
				// before a route with coordinates or stops has been shown.
				if (bounds != null) {
					CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding);
					googleMap.moveCamera(cameraUpdate);
				}
			}
		});

		btn_info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the dialog with the most recent stored route response.
				if (response != null) {
					baseActivity.showRouteInfoDialog(response);
				}
			}
		});

		// The flag swaps the header colours: when set, the button takes the header background as
		// fill and the slider colour as text, otherwise the reverse; Color.parseColor throws on a
		// string it cannot parse.
		if (app.getConfig().getUi().isBg()) {
			btn_info.setBackgroundColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
			btn_info.setTextColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
		} else {
			btn_info.setBackgroundColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
			btn_info.setTextColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
		}
	}

	@Override
	public void onRequestTimeOut() {

	}

	@Override
	public void init(LayoutInflater arg0, ViewGroup arg1, Bundle arg2) {
		// The layout is inflated without attaching, and the host must be an AssetDetailActivity or
		// the cast below throws.
		rootView = arg0.inflate(R.layout.fragment_route_map, arg1, false);
		instance = this;
		baseActivity = (AssetDetailActivity) getActivity();

	}

	@Override
	public Object getEntity(int arg0) {
		return null;
	}

	@Override
	public void onNetworkErrorClose() {

	}

	@Override
	public void onResponse(GenericResponse arg0, APIError apiError, int arg2) {
		// The progress indicator is dealt with first, whatever the outcome.
		Utils.hideProgress(baseActivity);
		if (Utils.handleResponse(this, apiError, arg0, baseActivity, arg2)) {
			// Only request code 0 is a route reply; it is stored for the info button and then
			// drawn.
			if (arg2 == 0) {
				response = (AssetRouteResponse) arg0;
				if (response != null) {
					initializeMap((AssetRouteResponse) arg0);
				}
			}
		}
	}

	@Override
	public void process(int arg0) {
		// Only code 0 is handled: the fragment's spinner is shown, and the same code travels with
		// the request so onResponse can recognise the reply.
		if (arg0 == 0) {
			pb_route_detail.setVisibility(View.VISIBLE);
			TrackAPIManager.getInstance().getAssetRoute(instance, app.getCurrentUser(), baseActivity.getAsset().getId(),
					arg0);
		}

	}

}
