/*
 * Shows one shared device live on a map, looked up by the share code from the launching intent.
 * While the screen is resumed, pollRunnable sends request 2 every TrackApplication.live ms; the
 * first accepted reply builds the screen through buildViews, and each later one goes to
 * refreshFragment, which slides the marker to the new spot with animateMarker. Map work waits for
 * getMapAsync, whose callback places the device marker and route through setCurrentDeviceLocation.
 * When the asset enables a timeline, request 1 fills summary widgets and timeline rows in a bottom
 * sheet whose peek height also sets the map's bottom padding. Fields such as asset, the last
 * position, the route points and the stop markers carry state between these steps.
 */
package com.cyrobex.track;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnBitMapData;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.AndroidUtils;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.ChaseDialogFragment;
import com.cyrobex.track.helper.BitMapAsyncTask;
import com.cyrobex.track.helper.Constants;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.TrackSummaryResponse;
import com.cyrobex.track.response.TrackWidget;
import com.cyrobex.track.response.TrackWidgetItem;
import com.cyrobex.track.util.RoundedTransformation;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.TrackOlapActivity;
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
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.maps.android.ui.IconGenerator;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own API callback through onResponse, as the image callback for the employee marker
 * photo through getImageBitMap, and as the info window adapter for numbered route stop markers.
 */
public class ShareLiveActivity extends AppCompatActivity implements APICallBack, Animation.AnimationListener, OnBitMapData, GoogleMap.InfoWindowAdapter, TrackOlapActivity {
	/**
	 * Null until the first accepted share reply; onResponse checks it to run buildViews once and
	 * refreshFragment afterwards, and buildViews reads it directly, so it must be set first.
	 */
	private com.cyrobex.track.model.Asset asset;
	private ImageView iv_current_loc, iv_refresh_address, iv_btn_sheet_open, trip_marker,
			iv_driver_icon, iv_driver_calling, iv_satellite;
	/**
	 * When set, receives each refreshed asset in refreshFragment.
	 */
	public ChaseDialogFragment newFragment = null;
	/**
	 * Camera bounds of the route path and stops, set by routeDraw; null when the route had no
	 * points, and then the route button does nothing.
	 */
	private LatLngBounds boundsRoute = null;
	/**
	 * Grows with each new device position in refreshFragment; routeDraw builds its bounds with its
	 * own local builder, not this one.
	 */
	private LatLngBounds.Builder builder = new LatLngBounds.Builder();
	/**
	 * Target of showDevice; set from the first fix in setCurrentDeviceLocation and moved with each
	 * new fix in refreshFragment.
	 */
	private LatLng currentDeviceLoc;
	private RelativeLayout rl_chase_view, rl_route_view, rl_driver_details, iv_daily_playback;
	private RelativeLayout.LayoutParams lp;
	private com.cyrobex.track.views.FontTextView tv_notification_live, tv_header_name, tv_header_no, tv_driver_name,
			tv_error;
	/**
	 * The activity itself, set first in onCreate and used as context by listeners and callbacks.
	 */
	private ShareLiveActivity instance;
	/**
	 * Last position the marker was sent to; refreshFragment compares each poll with it and
	 * animates from it. Both stay 0.0 until the first position is stored.
	 */
	private double assetLat;
	private double assetLng;
	private LinearLayout ll_reff_top_bar, bottom_sheet, device_address_layout, ll_timeline, ll_header_tab;
	private MenuDialog menuDialog;
	private TrackApplication application;
	private Handler mHandler;
	private View cv_parent_bottom, iv_satelite_loc_container, v_seprator, cv_current_loc, iv_current_loc_container;
	private GoogleMap googleMap;
	/**
	 * Every path coordinate and stop position from the last routeDraw; routeIconVisible tests them
	 * against the visible map area.
	 */
	private List<LatLng> routeBoundFind = new ArrayList<>();
	/**
	 * Set when the current-location card is tapped and cleared by a map tap; onMapReady enables
	 * zoom gestures only while it is false.
	 */
	private boolean mapTab = false;
	private Marker locationMarker;
	private TextView tv_device_address;
	/**
	 * Options for the device marker, built in setCurrentDeviceLocation and given their icon there
	 * or later in getImageBitMap. It stays null until the map is ready with geo data, which is how
	 * refreshFragment knows to retry that setup.
	 */
	private MarkerOptions markerOption;
	/**
	 * Hold the route flag loads so they stay reachable until their images arrive.
	 */
	private Target startTarget, endTarget;

	/**
	 * Links each numbered stop marker to its stop so getInfoContents can fill its window; cleared
	 * at the start of every routeDraw.
	 */
	private Map<Marker, com.cyrobex.track.model.RouteStop> markerMap = new HashMap<>();

	/**
	 * Runs once at resume via startPolling, then reposts itself every TrackApplication.live ms
	 * until onPause removes it. The repost sits in finally so an exception from process does not
	 * end the loop; while the app config is not loaded a tick sends nothing but still reschedules.
	 */
	Runnable pollRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				if (loaded()) {
					process(2);
				}
			}
			finally {
				mHandler.postDelayed(pollRunnable, TrackApplication.live);
			}
		}
	};
	/**
	 * Share code from the launching intent; sent with each device request and handed to
	 * StartActivity when the app config is missing.
	 */
	private String shareCode;

	private void addListnerForBottom() {
		// The sheet behaviour belongs to the parent of cv_parent_bottom. Hiding the sheet shows
		// the reopen button and drops the map's bottom padding to 0 after 100 ms; any other state
		// hides the button and runs setPaddingGoogleIcon, which after 2 s also recentres the
		// camera on the device.
		BottomSheetBehavior.from((View) cv_parent_bottom.getParent()).setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
			@Override
			public void onStateChanged(@NonNull View bottomSheet, int newState) {
				if (newState == BottomSheetBehavior.STATE_HIDDEN) {
					iv_btn_sheet_open.setVisibility(View.VISIBLE);
					setPaddingGoogleIconOnly(0);
				}
				else {
					iv_btn_sheet_open.setVisibility(View.GONE);
					setPaddingGoogleIcon();
				}
			}

			@Override
			public void onSlide(@NonNull View bottomSheet, float slideOffset) {
			}
		});
	}

	/**
	 * Peek height is the sum of the measured heights of the address row, the current-location card
	 * and, when it has height, the summary tab row, for example 60 + 120 + 0 = 180 px. A sum of 0,
	 * as before a layout pass, leaves the peek height unchanged; a null cv_current_loc means
	 * buildViews has not run yet.
	 */
	private void buildPadding() {
		if (cv_current_loc != null) {
			BottomSheetBehavior behavior = BottomSheetBehavior.from((View) cv_parent_bottom.getParent());
			int measuredHeight = device_address_layout.getMeasuredHeight() + cv_current_loc.getMeasuredHeight() +
					(this.ll_header_tab != null && this.ll_header_tab.getMeasuredHeight() > 0 ? this.ll_header_tab.getMeasuredHeight() : 0);
			if (measuredHeight > 0) {
				Log.e("measuredHeight", measuredHeight + "");
				behavior.setPeekHeight(measuredHeight);
			}
		}
	}

	/**
	 * Replaces the summary row with one cell per widget; width 0 with weight 1 gives every cell an
	 * equal share, so four widgets get a quarter each. The label, text and icon background colours
	 * must be strings Color.parseColor accepts, or it throws IllegalArgumentException.
	 */
	private void buildSummaryView(List<TrackWidget> list) {
		ll_header_tab.removeAllViews();
		if (list != null && !list.isEmpty()) {
			for (final TrackWidget widget : list) {
				View summaryWidgetItem = LayoutInflater.from(instance).inflate(R.layout.track_summary_widget_item, null);
				TextView tv_label = (com.cyrobex.track.views.FontTextView) summaryWidgetItem.findViewById(R.id.tv_label);
				TextView tv_text = (com.cyrobex.track.views.FontTextView) summaryWidgetItem.findViewById(R.id.tv_text);
				LinearLayout ll_container = summaryWidgetItem.findViewById(R.id.ll_container);
				tv_label.setText(widget.getLabel());
				tv_label.setTextColor(Color.parseColor(widget.getLabelC()));
				tv_text.setTextColor(Color.parseColor(widget.getTextColor()));
				tv_label.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (Utils.isNotEmpty(widget.getHint())) {
							Utils.popUpWindow(v, widget.getHint(), instance, application);
						}
					}
				});
				ll_container.setBackground(Utils.roundedBox(Color.parseColor(widget.getTextColor()), 10, 1, Color.parseColor(widget.getIconBgColor())));
				tv_text.setText(widget.getValue());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
				ll_header_tab.addView(summaryWidgetItem, params);
			}
		}
	}

	/**
	 * Each inner list of the asset's top bar becomes one horizontal row, and each menu in it one
	 * equal-weight item with a Picasso-loaded icon, an optional tint and its text at getSize sp.
	 * With no top bar data the bar and the separator under it are hidden instead.
	 */
	private void buildTopBar(com.cyrobex.track.model.Asset asset) {
		ll_reff_top_bar.removeAllViews();
		ll_reff_top_bar.setVisibility(View.VISIBLE);
		findViewById(R.id.v_seprator).setVisibility(View.VISIBLE);

		if (asset != null && asset.getTopBar() != null && !asset.getTopBar().isEmpty()) {
			for (List<com.cyrobex.track.model.TopBarMenu> trackMenus : asset.getTopBar()) {
				View row = LayoutInflater.from(instance).inflate(R.layout.ll_reff_horizontal, null);
				LinearLayout ll_r_r = row.findViewById(R.id.ll_reff_horizontal);

				for (final com.cyrobex.track.model.TopBarMenu trackMenu : trackMenus) {
					View trackMenuView = LayoutInflater.from(instance).inflate(R.layout.item_top_bar, null);
					final ImageView iv_src = (ImageView) trackMenuView.findViewById(R.id.iv_src);
					TextView tv_title = (com.cyrobex.track.views.FontTextView) trackMenuView.findViewById(R.id.tv_title);
					Picasso.with(instance).load(trackMenu.getThumb()).into(iv_src);
					if (trackMenu.getColor() != null) {
						iv_src.setColorFilter(Color.parseColor(trackMenu.getColor()));
					}
					tv_title.setText(trackMenu.getText());
					tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, trackMenu.getSize());
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
					trackMenuView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Help text pops up anchored on the item's icon, not on the tapped
							// item.
							AndroidUtils.popUpWindow(iv_src, trackMenu.getHelp(), instance, application, 0);
						}
					});
					ll_r_r.addView(trackMenuView, params);
				}
				ll_reff_top_bar.addView(row);
			}
		}
		else {
			ll_reff_top_bar.setVisibility(View.GONE);
			findViewById(R.id.v_seprator).setVisibility(View.GONE);
		}
	}

	/**
	 * ASSET and EMPLOYEE types, in any letter case, use the personal-device marker; any other type
	 * picks a vehicle image by its type, and asset must be set. The decoded bitmap is copied to a
	 * mutable ARGB_8888 one because a Canvas can only draw into a mutable bitmap, then drawn onto
	 * itself through a SRC_IN colour filter, which keeps each pixel's alpha but replaces its
	 * colour, so the marker shape is filled with the given colour.
	 */
	private Bitmap changeBitmapColor(int color, String type) {
		int img;
		if (asset.getAssetType().equalsIgnoreCase("ASSET") || asset.getAssetType()
				.equalsIgnoreCase("EMPLOYEE")) {
			img = R.drawable.prsnl_dvc_marker;
		}
		else {
			img = Utils.getVehicleImgType(type);
		}

		Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), img);
		mBitmap = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
		Paint p = new Paint();
		ColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
		p.setColorFilter(filter);

		Canvas canvas = new Canvas(mBitmap);
		canvas.drawBitmap(mBitmap, 0, 0, p);

		return mBitmap;
	}

	/**
	 * Renders a view that is not attached to any window into a bitmap of its measured size. The
	 * screen sizes go to measure as plain ints; their mode bits are zero, which MeasureSpec reads
	 * as UNSPECIFIED, so the view measures to its wrapped content size.
	 */
	private Bitmap createDrawableFromView(Context context, View view) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
		view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
		view.buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}

	/**
	 * With a driver, shows the driver block with name, a call button and, when a thumbnail URL
	 * exists, a rounded photo that opens full size on tap; without one it hides the block, its
	 * heading and the separator. Helper and attendant rows show only when their names are set, the
	 * helper call button only with a number.
	 */
	private void driverInfo(final com.cyrobex.track.model.Asset asset) {
		if (asset != null && asset.getDriver() != null) {
			rl_driver_details.setVisibility(View.VISIBLE);
			findViewById(R.id.tv_driver_heading).setVisibility(View.VISIBLE);
			v_seprator.setVisibility(View.VISIBLE);
			tv_driver_name.setText(asset.getDriver().getName());
			iv_driver_calling.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.calling(asset.getDriver().getContact(), instance);
				}
			});
			if (Utils.isNotEmpty(asset.getDriver().getThumb())) {
				Picasso.with(instance)
						.load(asset.getDriver().getThumb())
						.placeholder(getResources().getDrawable(R.drawable.driver))
						.fit()
						.centerCrop()
						.transform(new RoundedTransformation(300, 1))
						.into(iv_driver_icon);
				iv_driver_icon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(instance, com.cyrobex.track.dialog.ImageViewer.class);
						i.putExtra("data", asset.getDriver().getThumb());
						startActivity(i);
					}
				});
			}
			final LinearLayout ll_helper_attendant = (LinearLayout) findViewById(R.id.ll_helper_attendant);
			final LinearLayout ll_helper = (LinearLayout) findViewById(R.id.ll_helper);
			TextView tv_helper_name = (com.cyrobex.track.views.FontTextView) findViewById(R.id.tv_helper_name);
			ImageView iv_helper_calling = (ImageView) findViewById(R.id.iv_helper_calling);

			LinearLayout ll_attendent = (LinearLayout) findViewById(R.id.ll_attendant);
			TextView tv_att_name = (com.cyrobex.track.views.FontTextView) findViewById(R.id.tv_attendant_name);
			final com.cyrobex.track.views.FontTextView tv_read_more = (com.cyrobex.track.views.FontTextView) findViewById(R.id.tv_read_more);

			if (Utils.isNotEmpty(asset.getDriver().getHelperName())) {
				ll_helper.setVisibility(View.VISIBLE);
				tv_helper_name.setText(asset.getDriver().getHelperName());
				if (Utils.isNotEmpty(asset.getDriver().getHelperNo())) {
					iv_helper_calling.setVisibility(View.VISIBLE);
					iv_helper_calling.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Utils.calling(asset.getDriver().getHelperNo(), instance);
						}
					});
				}
				else {
					iv_helper_calling.setVisibility(View.GONE);
				}
			}
			else {
				ll_helper.setVisibility(View.GONE);
			}
			if (Utils.isNotEmpty(asset.getDriver().getAttendantName())) {
				ll_attendent.setVisibility(View.VISIBLE);
				tv_att_name.setText(asset.getDriver().getAttendantName());
			}
			else {
				ll_attendent.setVisibility(View.GONE);
			}
			// The read-more toggle appears only when at least one of the helper and attendant
			// names is set.
			if (!Utils.isNotEmpty(asset.getDriver().getHelperName()) && !Utils.isNotEmpty(asset.getDriver().getAttendantName())) {
				tv_read_more.setVisibility(View.GONE);
			}
			else {
				tv_read_more.setVisibility(View.VISIBLE);
				tv_read_more.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each tap flips the helper and attendant panel and sets the label to the
						// opposite action.
						if (ll_helper_attendant.getVisibility() == View.VISIBLE) {
							ll_helper_attendant.setVisibility(View.GONE);
							tv_read_more.setText(Utils.getLocaleValue(instance,
									getResources().getString(R.string.show_more_info)));
						}
						else {
							ll_helper_attendant.setVisibility(View.VISIBLE);
							tv_read_more.setText(Utils.getLocaleValue(instance,
									getResources().getString(R.string.hide_more_info)));
						}
					}
				});
			}
		}
		else {
			rl_driver_details.setVisibility(View.GONE);
			findViewById(R.id.tv_driver_heading).setVisibility(View.GONE);
			v_seprator.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns a compass bearing in degrees clockwise from north, placing atan(dLon/dLat) in the
	 * quadrant of the move and treating the degree differences as flat distances. For example
	 * (0,0) to (1,1) gives 45, (1,0) to (0,1) gives 180 - 45 = 135, (1,1) to (0,0) gives 45 + 180
	 * = 225 and (0,1) to (1,0) gives 360 - 45 = 315.
	 */
	private float getBearing(LatLng begin, LatLng end) {
		double dLat = Math.abs(begin.latitude - end.latitude);
		double dLon = Math.abs(begin.longitude - end.longitude);

		if (begin.latitude < end.latitude && begin.longitude < end.longitude) {
			return (float) Math.toDegrees(Math.atan(dLon / dLat));
		}
		else if (begin.latitude >= end.latitude && begin.longitude < end.longitude) {
			// A due-east move has equal latitudes, so dLat is 0, atan of infinity is 90, and the
			// result is 180 - 90 = 90.
			return (float) (90.0 - (Math.toDegrees(Math.atan(dLon / dLat))) + 90.0);
		}
		else if (begin.latitude >= end.latitude && begin.longitude >= end.longitude) {
			return (float) ((Math.toDegrees(Math.atan(dLon / dLat))) + 180.0);
		}
		else if (begin.latitude < end.latitude && begin.longitude >= end.longitude) {
			return (float) (90.0 - (Math.toDegrees(Math.atan(dLon / dLat))) + 270.0);
		}
		else {
			// The four branches cover every ordering of the two pairs, so -1 comes back only when
			// a coordinate is NaN. Two identical points enter the third branch with 0/0 and give
			// NaN.
			return -1;
		}
	}

	/**
	 * Fills ll_info with one row per entry that has a value or an icon, hiding whichever part is
	 * empty; a null or empty list hides the container. The text colour is parsed only for rows
	 * that show a value.
	 */
	private void infoView(List<TrackWidget> info, LinearLayout ll_info) {
		ll_info.removeAllViews();
		if (info != null && !info.isEmpty()) {
			ll_info.setVisibility(View.VISIBLE);
			for (TrackWidget i : info) {
				if (i.getValue() != null || i.getIcon() != null) {
					View infoView = LayoutInflater.from(instance).inflate(R.layout.track_summary_info_item, null);
					ImageView ic = infoView.findViewById(R.id.iv_icon);
					com.cyrobex.track.views.FontTextView tv_val = infoView.findViewById(R.id.tv_value);
					if (Utils.isNotEmpty(i.getIcon())) {
						ic.setVisibility(View.VISIBLE);
						Picasso.with(instance).load(i.getIcon()).placeholder(getResources().getDrawable(R.drawable.default_user)).into(ic);
					}
					else {
						ic.setVisibility(View.GONE);
					}
					if (Utils.isNotEmpty(i.getValue())) {
						tv_val.setVisibility(View.VISIBLE);
						tv_val.setText(i.getValue());
						tv_val.setTextColor(Color.parseColor(i.getTextColor()));
					}
					else {
						tv_val.setVisibility(View.GONE);
					}
					ll_info.addView(infoView);
				}
			}
		}
		else {
			ll_info.setVisibility(View.GONE);
		}
	}

	/**
	 * Does nothing once a map is held. The map arrives asynchronously, so every step that needs it
	 * runs inside onMapReady: padding, zoom gestures, the device marker and route via
	 * setCurrentDeviceLocation, and the camera and click listeners.
	 */
	private void initilizeMap() {
		if (googleMap == null) {
			((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					ShareLiveActivity.this.googleMap = googleMap;
					if (ShareLiveActivity.this.googleMap == null) {
						Toast.makeText(instance,
								Utils.getLocaleValue(instance, getResources().getString(R.string.unable_maps)),
								Toast.LENGTH_SHORT).show();
					}
					else {
						buildPadding();
						setPaddingGoogleIcon();
						if (!mapTab) {
							ShareLiveActivity.this.googleMap.getUiSettings().setZoomGesturesEnabled(true);
						}
						setCurrentDeviceLocation();
						// After each camera change, the locate button shows only while the device
						// marker is off screen, and the route button only while some route point
						// is off screen.
						ShareLiveActivity.this.googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
							@Override
							public void onCameraChange(CameraPosition cameraPosition) {
								LatLngBounds bounds = ShareLiveActivity.this.googleMap.getProjection().getVisibleRegion().latLngBounds;
								if (locationMarker != null && ShareLiveActivity.this.googleMap != null) {
									if (bounds.contains(locationMarker.getPosition())) {
										iv_current_loc_container.setVisibility(View.GONE);
									}
									else {
										iv_current_loc_container.setVisibility(View.VISIBLE);
									}
								}
								if (routeIconVisible(bounds)) {
									rl_route_view.setVisibility(View.VISIBLE);
								}
								else {
									rl_route_view.setVisibility(View.GONE);
								}
							}
						});
						ShareLiveActivity.this.googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
							@Override
							public void onMapClick(LatLng latLng) {
								mapTab = false;
							}
						});
					}
				}
			});
		}
	}

	@Override
	public void handleMemory() {
	}

	/**
	 * Returning null keeps the map's default info window frame, whose contents come from
	 * getInfoContents.
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	/**
	 * Null for markers without a route stop, such as the flags and the device marker, so the map
	 * shows its default contents for them.
	 */
	@Override
	public View getInfoContents(Marker marker) {
		return prepareInfoView(marker);
	}

	/**
	 * Gives the point at a fraction from 0 to 1 of the way from a to b; animateMarker calls it
	 * once per frame.
	 */
	public interface LatLngInterpolator {
		LatLng interpolate(float fraction, LatLng a, LatLng b);
		class LinearFixed implements LatLngInterpolator {
			@Override
			public LatLng interpolate(float fraction, LatLng a, LatLng b) {
				double lat = (b.latitude - a.latitude) * fraction + a.latitude;
				double lngDelta = b.longitude - a.longitude;
				// Take the shortest path across the 180th meridian.
				if (Math.abs(lngDelta) > 180) {
					lngDelta -= Math.signum(lngDelta) * 360;
				}
				double lng = lngDelta * fraction + a.longitude;
				return new LatLng(lat, lng);
			}
		}
	}

	/**
	 * Puts the sheet back at its peek height; the state callback then hides the reopen button and
	 * restores the padding.
	 */
	private void openBottomSheet() {
		BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from((View) cv_parent_bottom.getParent());
		sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
	}

	/**
	 * Builds the window for a route stop marker: its name, plus time and address rows shown only
	 * when set, with their icons tinted. Returns null for any marker that markerMap does not hold.
	 */
	private View prepareInfoView(Marker marker) {
		View infoView = null;
		if (markerMap != null && !markerMap.isEmpty()) {
			com.cyrobex.track.model.RouteStop data = markerMap.get(marker);
			if (data != null) {
				infoView = LayoutInflater.from(instance).inflate(R.layout.route_info_item, null);

				com.cyrobex.track.views.FontTextView title = (com.cyrobex.track.views.FontTextView) infoView.findViewById(R.id.title);
				com.cyrobex.track.views.FontTextView tv_time = (com.cyrobex.track.views.FontTextView) infoView.findViewById(R.id.tv_time);
				com.cyrobex.track.views.FontTextView tv_address = (com.cyrobex.track.views.FontTextView) infoView.findViewById(R.id.tv_address);

				RelativeLayout rl_time = (RelativeLayout) infoView.findViewById(R.id.rl_time);
				RelativeLayout rl_address = (RelativeLayout) infoView.findViewById(R.id.rl_address);
				ImageView iv_address = (ImageView) infoView.findViewById(R.id.iv_address);
				iv_address.setColorFilter(instance.getResources().getColor(R.color.black_light));
				ImageView iv_time = (ImageView) infoView.findViewById(R.id.iv_time);
				iv_time.setColorFilter(instance.getResources().getColor(R.color.black_light));
				title.setText(data.getName());
				if (data.getDate() != null) {
					rl_time.setVisibility(View.VISIBLE);
					tv_time.setText(data.getDate());
				}
				else {
					rl_time.setVisibility(View.GONE);
				}
				if (data.getAddress() != null) {
					rl_address.setVisibility(View.VISIBLE);
					tv_address.setText(data.getAddress());
				}
				else {
					rl_address.setVisibility(View.GONE);
				}
			}
		}
		return infoView;
	}

	/**
	 * Draws the route once the map exists: start and end flags, the path as a polyline and
	 * numbered stop markers. The stored points, bounds and stop map are reset first, so they
	 * describe only this route.
	 */
	private void routeDraw(final com.cyrobex.track.model.Asset asset) {
		if (googleMap != null && asset != null && asset.getRoute() != null) {
			routeBoundFind.clear();
			boundsRoute = null;
			markerMap.clear();
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			if (asset.getRoute().getStart() != null && asset.getRoute().getStart().getGeo() != null) {
				if (asset.getRoute().getStart().getIcon() != null) {
					// With an icon URL the start flag is added only when Picasso delivers the
					// bitmap, and a failed load adds no start marker; without a URL the bundled
					// flag is added at once.
					Picasso.with(instance).load(asset.getRoute().getStart().getIcon()).placeholder(instance.getResources().getDrawable(R.drawable.starting_flag)).into(startTarget = new Target() {
						@Override
						public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
							googleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(bitmap))
									.position(new LatLng(asset.getRoute().getStart().getGeo().getLat(), asset.getRoute().getStart().getGeo().getLng())).title(Utils.getLocaleValue(instance,
											getResources().getString(R.string.started))));
						}

						@Override
						public void onBitmapFailed(Drawable errorDrawable) {

						}

						@Override
						public void onPrepareLoad(Drawable placeHolderDrawable) {

						}
					});
				}
				else {
					googleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.starting_flag))
							.position(new LatLng(asset.getRoute().getStart().getGeo().getLat(), asset.getRoute().getStart().getGeo().getLng())).title(Utils.getLocaleValue(instance, getResources().getString(R.string.started))));
				}
			}
			if (asset.getRoute().getEnd() != null && asset.getRoute().getEnd().getGeo() != null) {
				if (asset.getRoute().getEnd().getIcon() != null) {
					// Same as the start flag, using the destination flag and the finished title.
					Picasso.with(instance).load(asset.getRoute().getEnd().getIcon()).placeholder(instance.getResources().getDrawable(R.drawable.destination_flag)).into(endTarget = new Target() {
						@Override
						public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
							googleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(bitmap))
									.position(new LatLng(asset.getRoute().getEnd().getGeo().getLat(), asset.getRoute().getEnd().getGeo().getLng())).title(Utils.getLocaleValue(instance,
											getResources().getString(R.string.finished))));
						}

						@Override
						public void onBitmapFailed(Drawable errorDrawable) {

						}

						@Override
						public void onPrepareLoad(Drawable placeHolderDrawable) {

						}
					});
				}
				else {
					googleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.destination_flag))
							.position(new LatLng(asset.getRoute().getEnd().getGeo().getLat(), asset.getRoute().getEnd().getGeo().getLng())).title(Utils.getLocaleValue(instance, getResources().getString(R.string.finished))));
				}
			}
			// Path points are kept for routeIconVisible and the bounds, and drawn as one 10 px
			// geodesic line in the fixed colour #4682b4.
			if (asset.getRoute().getCoordinates() != null && !asset.getRoute().getCoordinates().isEmpty()) {
				PolylineOptions lineOptions = new PolylineOptions();
				List<LatLng> adjustedPoints = new ArrayList<>();
				for (com.cyrobex.track.model.Coordinate rp : asset.getRoute().getCoordinates()) {
					LatLng currentPosition = new LatLng(rp.getLat(), rp.getLng());
					routeBoundFind.add(currentPosition);
					adjustedPoints.add(currentPosition);
					builder.include(currentPosition);

				}
				lineOptions.addAll(adjustedPoints);
				lineOptions.width(10);
				lineOptions.geodesic(true);
				lineOptions.color(Color.parseColor("#4682b4"));
				googleMap.addPolyline(lineOptions);
			}
			// Stops are numbered from 1 in list order; each number is drawn into the custom marker
			// layout, rendered to a bitmap icon, and the marker is recorded in markerMap so its
			// window can find the stop.
			if (asset.getRoute().getStops() != null && !asset.getRoute().getStops().isEmpty()) {
				if (asset.getRoute().getStops() != null && !asset.getRoute().getStops().isEmpty()) {
					int i = 1;
					for (com.cyrobex.track.model.RouteStop rp : asset.getRoute().getStops()) {
						LatLng currentPosition = new LatLng(rp.getLat(), rp.getLng());
						routeBoundFind.add(currentPosition);
						LayoutInflater inflater = (LayoutInflater) instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View viewMarker = inflater.inflate(R.layout.custom_marker_layout, null);
						com.cyrobex.track.views.FontTextView num_txt = (com.cyrobex.track.views.FontTextView) viewMarker.findViewById(R.id.num_txt);
						num_txt.setText(String.valueOf(i));
						MarkerOptions markerOptions = new MarkerOptions();
						markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(instance, viewMarker)));
						markerOptions.position(currentPosition);
						Marker mark= googleMap.addMarker(markerOptions);
						markerMap.put(mark, rp);
						googleMap.setInfoWindowAdapter(instance);
						builder.include(currentPosition);
						i++;
					}
				}
			}
			// Bounds come from path points and stops only, not from the flags.
			// LatLngBounds.Builder.build throws when nothing was included, so an empty route
			// leaves the bounds null.
			boundsRoute = routeBoundFind.isEmpty() ? null : builder.build();
		}
	}

	/**
	 * True as soon as one route point lies outside the given bounds, for example five points with
	 * one off screen; false with no route points or null bounds.
	 */
	private boolean routeIconVisible(LatLngBounds bounds) {
		if (routeBoundFind != null && !routeBoundFind.isEmpty() && bounds != null) {
			for (LatLng l : routeBoundFind) {
				if (!bounds.contains(l)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Places the device from the asset's geo data: stores it as the last position and as
	 * showDevice's target, animates the camera there at zoom 15 and adds the marker. Needs
	 * googleMap set and works only while the activity is not finishing; driver info and the route
	 * are refreshed even without geo data.
	 */
	private void setCurrentDeviceLocation() {
		if (instance != null) {
			if (isAvailable()) {
				if (asset != null && asset.getGeoData() != null) {
					assetLat = asset.getGeoData().getLat();
					assetLng = asset.getGeoData().getLng();
					LatLng latLng = new LatLng(asset.getGeoData().getLat(), asset.getGeoData().getLng());
					currentDeviceLoc = latLng;

					CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 15.0f);
					googleMap.animateCamera(cameraUpdate);

					markerOption = new MarkerOptions();
					markerOption.position(latLng);
					markerOption.anchor(0.5f, 0.5f);
					markerOption.flat(true);
					// This type match is case-sensitive, unlike changeBitmapColor. An employee
					// with a thumbnail gets no marker here; getImageBitMap, this activity's bitmap
					// callback, adds it. Without a thumbnail a generic user image with the title
					// label is used.
					if (asset.getAssetType().equals("EMPLOYEE")) {
						if (asset.getThumb() != null) {
							BitMapAsyncTask task = new BitMapAsyncTask(instance);
							task.execute(asset.getThumb());
						}
						else {
							IconGenerator iconFactory = new IconGenerator(instance);
							View markerView = LayoutInflater.from(instance).inflate(R.layout.custom_marker, null);
							ImageView iv_marker = (ImageView) markerView.findViewById(R.id.iv_marker);
							com.cyrobex.track.views.FontTextView tv_veh_number = (com.cyrobex.track.views.FontTextView) markerView.findViewById(R.id.tv_veh_number);
							// The label takes the asset colour as background, with white text on
							// dark colours and black text on light ones.
							if (asset.getColor() != null) {
								tv_veh_number.setBackgroundColor(Color.parseColor(asset.getColor()));
								if (Utils.isColorDark(Color.parseColor(asset.getColor()))) {
									tv_veh_number.setTextColor(getResources().getColor(R.color.white));
								}
								else {
									tv_veh_number.setTextColor(getResources().getColor(R.color.black));
								}
							}
							if (asset.getTitle() != null) {
								tv_veh_number.setText(asset.getTitle());
							}
							Bitmap resized = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.user), getResources().getDimensionPixelSize(R.dimen.emp_icon_size), getResources().getDimensionPixelSize(R.dimen.emp_icon_size), true);
							iv_marker.setImageBitmap(resized);
							iconFactory.setContentView(markerView);
							iconFactory.setBackground(null);
							markerOption.icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon()));
							iv_current_loc.setImageBitmap(resized);
							locationMarker = googleMap.addMarker(markerOption);
						}
					}
					else {
						// Other types need both a colour and a type; otherwise no marker is added
						// and locationMarker stays null.
						if (asset.getColor() != null && asset.getType() != null) {
							markerOption.icon(BitmapDescriptorFactory.fromBitmap(changeBitmapColor(Color.parseColor(asset.getColor()), asset.getType())));
							iv_current_loc.setImageBitmap(changeBitmapColor(Color.parseColor(asset.getColor()), asset.getType()));
							locationMarker = googleMap.addMarker(markerOption);
						}
					}
				}
			}
			driverInfo(asset);
			routeDraw(asset);
		}
	}

	/**
	 * 2000 ms after the call, recomputes the peek height like buildPadding but applies it even
	 * when 0, pads the map bottom by that height plus 50 px so the map's controls and centre sit
	 * above the sheet, and shows the sheet. Every call posts its own delayed run, so several calls
	 * in a row each recentre the camera.
	 */
	private void setPaddingGoogleIcon() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (googleMap != null && cv_current_loc != null && isAvailable()) {
					BottomSheetBehavior behavior = BottomSheetBehavior.from((View) cv_parent_bottom.getParent());
					int measuredHeight = device_address_layout.getMeasuredHeight() + cv_current_loc.getMeasuredHeight() +
							(ShareLiveActivity.this.ll_header_tab != null && ShareLiveActivity.this.ll_header_tab.getMeasuredHeight() > 0 ? ShareLiveActivity.this.ll_header_tab.getMeasuredHeight() : 0);
					behavior.setPeekHeight(measuredHeight);
					googleMap.setPadding(5, 5, 5, measuredHeight + 50);
					bottom_sheet.setVisibility(View.VISIBLE);
					// Each run also recentres the camera on the device.
					showDevice();
				}
			}
		}, 2000);
	}

	/**
	 * Sets only the map's bottom padding, 100 ms later; the sheet listener passes 0 when the sheet
	 * is hidden.
	 */
	private void setPaddingGoogleIconOnly(final Integer measuredHeight) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (googleMap != null && cv_current_loc != null) {
					googleMap.setPadding(5, 5, 5, measuredHeight);
				}
			}
		}, 100);
	}

	/**
	 * Keeps the timeline bar beside a box 20 px taller than the box, 5 px wide and centred, so an
	 * 80 px box gives a 100 px bar. The listener stays registered, so the bar follows later size
	 * changes of the box.
	 */
	private void setViewHeight(final LinearLayout container, final View root) {
		ViewTreeObserver vto = container.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int height = container.getMeasuredHeight();
				// Only a changed height sets new params: each set asks for another layout pass.
				if (root.getLayoutParams() != null && root.getLayoutParams().height == height + 20) {
					return;
				}
				lp = new RelativeLayout.LayoutParams(5, height + 20);
				root.setLayoutParams(lp);
				lp = (RelativeLayout.LayoutParams) root.getLayoutParams();
				lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				root.setLayoutParams(lp);
			}
		});
	}

	/**
	 * Dismisses a menu still showing before opening a new one, so this method leaves at most one
	 * menu open.
	 */
	private void showMenuDialog() {
		if (menuDialog != null && menuDialog.isShowing()) {
			menuDialog.dismiss();
			menuDialog = null;
		}
		menuDialog = new MenuDialog();
		menuDialog.show();
	}

	/**
	 * Rebuilds the timeline with one row per item, coloured from its colour strings, with icon,
	 * label, optional date line, optional address, info rows and a bar sized by setViewHeight.
	 * With no items the list hides and the error text shows msg, keeping its earlier text when msg
	 * is empty.
	 */
	private void timeLine(List<TrackWidgetItem> items, String msg) {
		ll_timeline.removeAllViews();
		if (items != null && !items.isEmpty()) {
			ll_timeline.setVisibility(View.VISIBLE);
			tv_error.setVisibility(View.GONE);
			for (TrackWidgetItem i : items) {
				View prepareInflateView = LayoutInflater.from(instance).inflate(R.layout.track_summary_timeline_item, null);
				ImageView iv_arrow = (ImageView) prepareInflateView.findViewById(R.id.iv_arrow);
				LinearLayout ll_box = (LinearLayout) prepareInflateView.findViewById(R.id.ll_box);
				com.cyrobex.track.views.FontTextView tv_label = (com.cyrobex.track.views.FontTextView) prepareInflateView.findViewById(R.id.tv_label);
				com.cyrobex.track.views.FontTextView tv_date = (com.cyrobex.track.views.FontTextView) prepareInflateView.findViewById(R.id.tv_date);
				LinearLayout ll_address = (LinearLayout) prepareInflateView.findViewById(R.id.ll_address);
				com.cyrobex.track.views.FontTextView tv_address = (com.cyrobex.track.views.FontTextView) prepareInflateView.findViewById(R.id.tv_address);
				View barUp = prepareInflateView.findViewById(R.id.view_divider);
				ImageView iv_dot = (ImageView) prepareInflateView.findViewById(R.id.iv_dot);
				ImageView iv_image = (ImageView) prepareInflateView.findViewById(R.id.iv_image);
				final LinearLayout ll_info = (LinearLayout) prepareInflateView.findViewById(R.id.ll_info);

				barUp.setBackgroundColor(Color.parseColor(i.getIconBgColor()));
				iv_dot.setColorFilter(Color.parseColor(i.getIconBgColor()));

				iv_arrow.setColorFilter(Color.parseColor(i.getBgColor()));

				ll_box.setBackground(Utils.roundedBox(Color.parseColor(i.getBgColor()), 10, 0, Color.parseColor(i.getBgColor())));

				Picasso.with(instance).load(i.getIcon()).placeholder(getResources().getDrawable(R.drawable.ic_marker)).into(iv_image);
				tv_label.setText(i.getLabel());
				tv_label.setTextColor(Color.parseColor(i.getTextColor()));
				// Date and time taken together give, for example, "10:05 ( 12 min )"; either alone
				// is shown as it is, and with neither the line is hidden.
				if (i.getDate() != null || i.getTimeTaken() != null) {
					tv_date.setVisibility(View.VISIBLE);
					String date = "";
					if (i.getDate() != null) {
						date = i.getDate();
					}
					if (i.getTimeTaken() != null) {
						if (i.getDate() != null) {
							date = date + " ( " + i.getTimeTaken() + " )";
						}
						else {
							date = i.getTimeTaken();
						}
					}
					tv_date.setText(date);
					tv_date.setTextColor(Color.parseColor(i.getTextColor()));
				}
				else {
					tv_date.setVisibility(View.GONE);
				}
				if (i.getAddress() != null) {
					ll_address.setVisibility(View.VISIBLE);
					tv_address.setTextColor(Color.parseColor(i.getTextColor()));
					tv_address.setText(i.getAddress());
				}
				else {
					ll_address.setVisibility(View.GONE);
				}
				infoView(i.getInfo(), ll_info);
				setViewHeight(ll_box, barUp);
				ll_timeline.addView(prepareInflateView);
			}
		}
		else {
			ll_timeline.setVisibility(View.GONE);
			tv_error.setVisibility(View.VISIBLE);
			if (Utils.isNotEmpty(msg)) {
				tv_error.setText(msg);
			}
		}
	}

	/**
	 * Runs the first poll at once on the calling thread; the runnable then schedules the rest
	 * itself.
	 */
	void startPolling() {
		pollRunnable.run();
	}

	/**
	 * Cancels the queued next poll so no request goes out while paused.
	 */
	void stopPolling() {
		mHandler.removeCallbacks(pollRunnable);
	}

	/**
	 * Slides locationMarker from where it is now to toLocation over TrackApplication.live ms, the
	 * same span as the poll interval. startLocation serves only for the bearing, which
	 * non-employee markers take on every frame. Without a marker nothing happens, and an exception
	 * in a frame is caught so later frames still run.
	 */
	public void animateMarker(Location startLocation, final Location toLocation) {
		final LatLngInterpolator latLngInterpolator;
		final ValueAnimator markerAnimator;
		if (locationMarker != null) {
			latLngInterpolator = new LatLngInterpolator.LinearFixed();
			markerAnimator = new ValueAnimator();

			final LatLng startPosition = locationMarker.getPosition();
			LatLng fromLatLng = toLatLng(startLocation);
			LatLng toLatLng = toLatLng(toLocation);

			final float bearing = getBearing(fromLatLng, toLatLng);
			markerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					try {
						if (locationMarker == null) {
							return;
						}

						float v = animation.getAnimatedFraction();
						LatLng newPosition = latLngInterpolator.interpolate(v, startPosition, toLatLng(toLocation));
						if (!asset.getAssetType().equals("EMPLOYEE")) {
							locationMarker.setRotation(bearing);
						}
						locationMarker.setPosition(newPosition);
						locationMarker.hideInfoWindow();
					}
					catch (Exception ex) {

					}
				}
			});
			markerAnimator.setFloatValues(0, 1);
			markerAnimator.setDuration(TrackApplication.live);
			markerAnimator.start();
		}
	}

	public static LatLng toLatLng(Location location) {
		return new LatLng(location.getLatitude(), location.getLongitude());
	}

	@Override
	public void logout() {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onLogOut(int from) {
	}

	@Override
	public void onNetworkErrorClose() {
	}

	@Override
	public void onRequestTimeOut() {
	}

	@Override
	public Context getContext() {
		return instance;
	}

	/**
	 * Builds the employee marker from the downloaded photo: scaled to emp_icon_size, cropped by
	 * Utils.getCroppedBitmap, placed in the labelled marker layout and added with the options from
	 * setCurrentDeviceLocation; it also becomes the locate button image. A null bitmap adds no
	 * marker.
	 */
	@Override
	public void getImageBitMap(Bitmap bitmap) {
		if (isAvailable()) {
			IconGenerator iconFactory = new IconGenerator(instance);
			View markerView = LayoutInflater.from(instance).inflate(R.layout.custom_marker, null);
			ImageView iv_marker = (ImageView) markerView.findViewById(R.id.iv_marker);

			com.cyrobex.track.views.FontTextView tv_veh_number = (com.cyrobex.track.views.FontTextView) markerView.findViewById(R.id.tv_veh_number);
			if (asset.getColor() != null) {
				tv_veh_number.setBackgroundColor(Color.parseColor(asset.getColor()));
				if (Utils.isColorDark(Color.parseColor(asset.getColor()))) {
					tv_veh_number.setTextColor(getResources().getColor(R.color.white));
				}
				else {
					tv_veh_number.setTextColor(getResources().getColor(R.color.black));
				}
			}
			if (asset.getTitle() != null) {
				tv_veh_number.setText(asset.getTitle());
			}
			if (bitmap != null) {
				Bitmap scaledBitmap = Utils.getCroppedBitmap(Bitmap.createScaledBitmap(bitmap, getResources().getDimensionPixelSize(R.dimen.emp_icon_size), getResources().getDimensionPixelSize(R.dimen.emp_icon_size), true));
				iv_marker.setImageBitmap(scaledBitmap);
				iconFactory.setContentView(markerView);
				iconFactory.setBackground(null);
				markerOption.icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon()));
				iv_current_loc.setImageBitmap(scaledBitmap);
				locationMarker = googleMap.addMarker(markerOption);
			}
		}
	}

	/**
	 * False once the activity is finishing; marker and padding work is skipped then.
	 */
	@Override
	public boolean isAvailable() {
		return !isFinishing();
	}

	/**
	 * Mirrors the application's loaded state; onStart and each poll depend on it.
	 */
	@Override
	public boolean loaded() {
		return application.loaded();
	}

	/**
	 * Only reads the share code and sets the layout; views are bound in buildViews after the first
	 * device reply.
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (TrackApplication) getApplicationContext();
		instance = this;
		Intent intent = getIntent();
		shareCode = intent.getStringExtra("share_code");
		mHandler = new Handler();
		setContentView(R.layout.activity_share_live);
	}

	/**
	 * Runs before onResume, so a missing config finishes the screen before its first poll.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Rebuilt after the process ended, the app has no config: the start screen loads it and
		// opens this share again.
		if (!loaded()) {
			startActivity(new Intent(instance, StartActivity.class).putExtra("share_code", shareCode).putExtra("share_medium", "share"));
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Polling stops while paused and starts again in onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		stopPolling();
	}

	/**
	 * Stops the refresh spin and hides progress for any reply. Request 2 carries the shared
	 * device; request 1 the timeline summary.
	 */
	@Override
	public void onResponse(GenericResponse response, APIError error, int request) {
		if (iv_refresh_address != null) {
			iv_refresh_address.clearAnimation();
		}
		Utils.hideProgress(instance);
		switch (request) {
			case 2:
				// A rejected reply leaves asset as it was, so a failed first request is simply
				// sent again on the next poll.
				if (Utils.handleResponse(this, error, response, this, false, true, true, request, false, null)) {
					com.cyrobex.track.model.Asset asset = (com.cyrobex.track.model.Asset) response;
					if (this.asset == null) {
						this.asset = asset;
						buildViews();
					}
					else {
						this.asset = asset;
						refreshFragment();
					}
				}
				break;
			case 1:
				// Fills the summary and timeline, using msg or else ed as the empty-list text,
				// then resizes the sheet and map padding.
				if (Utils.handleResponse(this, error, response, instance, false, false, true, request)) {
					TrackSummaryResponse res = (TrackSummaryResponse) response;
					buildSummaryView(res.getWidgets());
					timeLine(res.getItems(), res.getMsg() != null ? res.getMsg() : res.getEd());
					buildPadding();
					setPaddingGoogleIcon();
				}
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		startPolling();
	}

	/**
	 * Request 1 asks for today's timeline of the asset, dated with Constants.dateFormat, and is
	 * skipped until the asset has an id. Request 2 asks for the shared device by share code and
	 * shows a loading dialog only before the first asset arrives.
	 */
	@Override
	public void process(int request) {
		switch (request) {
			case 1:
				if (asset != null && asset.getId() != null) {
					TrackAPIManager.getInstance()
							.assetTimeline(instance, application.getCurrentUser(),
									Constants.dateFormat.format(Calendar.getInstance().getTimeInMillis()),
									asset.getId(), request);
				}
				break;
			case 2:
				if (asset == null) {
					Utils.showProgress(Utils.getLocaleValue(instance,
							getResources().getString(R.string.loading)),
							false, instance);
				}
				TrackAPIManager.getInstance().deviceShare(this, application.getCurrentUser(), shareCode, request);
				break;
		}
	}

	/**
	 * Applies the latest asset to the screen: header, top bar, address row, marker movement and
	 * locate button, then the peek height. It runs from buildViews and after every later poll, so
	 * each step has to bear repeats.
	 */
	public void refreshFragment() {
		if (asset != null) {
			tv_header_name.setText(asset.getTitle());
			tv_header_no.setText(asset.getNumber());
			rl_chase_view.setVisibility(View.GONE);
			if (newFragment != null) {
				newFragment.updatedLiveData(asset);
			}
			buildTopBar(asset);
			iv_refresh_address.setVisibility(View.GONE);
			iv_daily_playback.setVisibility(View.GONE);
			// The header colour tints the address marker. A place title takes precedence over the
			// address; an address shows only when isRl is false and is hidden otherwise, and with
			// neither the row keeps its last state.
			if (asset.getGeoData() != null) {
				trip_marker.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
				if (Utils.isNotEmpty(asset.getGeoData().getPlaceTitle())) {
					tv_device_address.setVisibility(View.VISIBLE);
					device_address_layout.setVisibility(View.VISIBLE);
					findViewById(R.id.view_sep).setVisibility(View.VISIBLE);
					tv_device_address.setText(asset.getGeoData().getPlaceTitle());
					trip_marker.setImageResource(R.drawable.places);
				}
				else {
					if (Utils.isNotEmpty(asset.getGeoData().getAddress())) {
						if (!asset.isRl()) {
							// The sheet grows only when the address row appears, so later polls
							// leave the camera where the user moved it.
							boolean addressShown = device_address_layout.getVisibility() == View.VISIBLE;
							tv_device_address.setVisibility(View.VISIBLE);
							device_address_layout.setVisibility(View.VISIBLE);
							findViewById(R.id.view_sep).setVisibility(View.VISIBLE);
							tv_device_address.setText(asset.getGeoData().getAddress());
							if (!addressShown) {
								setPaddingGoogleIcon();
							}
						}
						else {
							tv_device_address.setVisibility(View.GONE);
							findViewById(R.id.view_sep).setVisibility(View.GONE);
							device_address_layout.setVisibility(View.GONE);
						}
						trip_marker.setImageResource(R.drawable.address_marker);
					}
				}
			}
			if (asset != null && asset.getGeoData() != null) {
				// Animates only when a coordinate differs from the stored pair: stored (10.0,
				// 20.0) and new (10.1, 20.0) moves the marker and stores the new pair, while an
				// unchanged fix does nothing.
				if (asset.getGeoData().getLng() != assetLng || asset.getGeoData().getLat() != assetLat) {
					Location startLocation = new Location("google");
					startLocation.setLatitude(assetLat);
					startLocation.setLongitude(assetLng);
					Location toLocation = new Location("google");
					toLocation.setLatitude(asset.getGeoData().getLat());
					toLocation.setLongitude(asset.getGeoData().getLng());
					currentDeviceLoc = toLatLng(toLocation);
					builder.include(new LatLng(asset.getGeoData().getLat(), asset.getGeoData().getLng()));
					animateMarker(startLocation, toLocation);
					assetLat = asset.getGeoData().getLat();
					assetLng = asset.getGeoData().getLng();
				}
				if (locationMarker != null && googleMap != null) {
					// Repeats the camera listener's off-screen check, because the marker can move
					// without any camera change.
					LatLngBounds bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
					if (bounds.contains(locationMarker.getPosition())) {
						iv_current_loc_container.setVisibility(View.GONE);
					}
					else {
						iv_current_loc_container.setVisibility(View.VISIBLE);
					}
				}
				else {
					// While locationMarker is still null, a poll calls setCurrentDeviceLocation
					// only if the marker options were never set up, as when the geo data was
					// missing when the map became ready.
					if (googleMap != null && markerOption == null) {
						setCurrentDeviceLocation();
					}
				}
			}
			buildPadding();
		}
	}

	@Override
	public Object getEntity(int i) {
		return null;
	}

	/**
	 * Binds views and listeners once, after the first asset arrives; asset must be set because its
	 * notice banner is read directly. rl_chase_view is found before refreshFragment, which hides
	 * it, and the timeline request goes out last if the asset enables it.
	 */
	public void buildViews() {
		v_seprator = findViewById(R.id.v_seprator);
		tv_header_name = findViewById(R.id.tv_header_name);
		tv_header_no = findViewById(R.id.tv_header_no);
		device_address_layout = (LinearLayout) findViewById(R.id.device_address_layout);
		ll_header_tab = (LinearLayout) findViewById(R.id.ll_header_tab);
		tv_notification_live = findViewById(R.id.tv_notification_live);
		rl_driver_details = (RelativeLayout) findViewById(R.id.rl_driver_details);
		iv_driver_icon = (ImageView) findViewById(R.id.iv_driver_icon);
		iv_driver_calling = (ImageView) findViewById(R.id.iv_driver_calling);
		tv_driver_name = (com.cyrobex.track.views.FontTextView) findViewById(R.id.tv_driver_name);
		findViewById(R.id.ll_sec_header).setVisibility(View.VISIBLE);
		findViewById(R.id.iv_settings).setVisibility(View.VISIBLE);
		// Header text and icon colours come from the app config's UI colours, so the config must
		// already be loaded.
		Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(),
				tv_header_name);
		Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(),
				tv_header_no);
		((ImageView) findViewById(R.id.btnHome)).setColorFilter(Color.parseColor(application
				.getConfig()
				.getUi()
				.getColors()
				.getHeader()
				.getSlider()));
		((ImageView) findViewById(R.id.iv_settings)).setColorFilter(Color.parseColor(application
				.getConfig()
				.getUi()
				.getColors()
				.getHeader()
				.getSlider()));

		iv_satellite = findViewById(R.id.iv_satellite);
		iv_daily_playback = (RelativeLayout) findViewById(R.id.iv_daily_playback);
		iv_btn_sheet_open = findViewById(R.id.iv_btn_sheet_open);
		ll_timeline = findViewById(R.id.ll_timeline);
		tv_error = findViewById(R.id.tv_error);
		iv_current_loc_container = findViewById(R.id.iv_current_loc_container);
		iv_satelite_loc_container = findViewById(R.id.iv_satelite_loc_container);
		iv_current_loc = findViewById(R.id.iv_current_loc);
		ll_reff_top_bar = (LinearLayout) findViewById(R.id.ll_reff_top_bar);
		bottom_sheet = (LinearLayout) findViewById(R.id.bottom_sheet);
		iv_refresh_address = (ImageView) findViewById(R.id.iv_refresh_address);

		iv_refresh_address.setColorFilter(getResources().getColor(R.color.black));
		rl_route_view = (RelativeLayout) findViewById(R.id.rl_route_view);

		findViewById(R.id.header_home_logo).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.iv_settings).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenuDialog();
			}
		});
		View view = findViewById(R.id.header_layout);
		Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), view);

		iv_current_loc_container.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDevice();
			}
		});

		// Toggles between satellite and normal map types, with the button's tint and background
		// showing the current one.
		iv_satelite_loc_container.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (googleMap != null) {
					if (googleMap.getMapType() != GoogleMap.MAP_TYPE_SATELLITE) {
						googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
						iv_satellite.setColorFilter(Color.WHITE);
						iv_satelite_loc_container.setBackgroundResource(R.drawable.bg_locator_selected);
					}
					else {
						googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
						iv_satellite.setColorFilter(Color.BLACK);
						iv_satelite_loc_container.setBackgroundResource(R.drawable.bg_locator);
					}
				}
			}
		});
		cv_current_loc = findViewById(R.id.cv_current_loc);
		cv_parent_bottom = findViewById(R.id.cv_parent_bottom);
		tv_device_address = (TextView) findViewById(R.id.tv_device_address);
		trip_marker = findViewById(R.id.iv_trip_end_marker);
		rl_route_view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (boundsRoute != null) {
					// Fits the whole route with a margin of 10% of the screen width, for example
					// 108 px on a 1080 px wide screen.
					int padding = instance.getResources().getDisplayMetrics().widthPixels * 10 / 100;
					CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(boundsRoute, padding);
					googleMap.moveCamera(cu);
				}
			}
		});
		// The notice banner takes its message and both colours from the asset; the colours must be
		// parseable strings.
		if (asset.getNoti() != null) {
			tv_notification_live.setVisibility(View.VISIBLE);
			tv_notification_live.setText(asset.getNoti().getMsg());
			tv_notification_live.setBackgroundColor(Color.parseColor(asset.getNoti().getBgColor()));
			tv_notification_live.setTextColor(Color.parseColor(asset.getNoti().getTextColor()));
		}
		else {
			tv_notification_live.setVisibility(View.GONE);
		}
		initilizeMap();

		rl_chase_view = (RelativeLayout) findViewById(R.id.rl_chase_view);
		cv_current_loc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mapTab = true;
			}
		});
		iv_btn_sheet_open.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openBottomSheet();
			}
		});

		refreshFragment();
		addListnerForBottom();
		if (asset != null && asset.isTimelineEnable()) {
			process(1);
		}
	}

	/**
	 * Jumps the camera without animation to the last device position at zoom 15; before a position
	 * is known nothing happens.
	 */
	public void showDevice() {
		if (currentDeviceLoc != null) {
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(currentDeviceLoc, 15.0f);
			googleMap.moveCamera(cameraUpdate);
		}
	}

	/**
	 * Full-width, untitled menu with three choices: track another share, go to login or dashboard
	 * depending on whether a user is signed in, or close the menu.
	 */
	private class MenuDialog extends Dialog {
		public MenuDialog() {
			super(instance);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_share_menu);
			WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
			Window window = getWindow();
			layoutParams.copyFrom(window.getAttributes());
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			window.setAttributes(layoutParams);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			com.cyrobex.track.views.FontTextView tv_go_to = (com.cyrobex.track.views.FontTextView) findViewById(R.id.tv_go_to);
			if (application.getCurrentUser() == null) {
				tv_go_to.setText(Utils.getLocaleValue(instance, getResources().getString(R.string.go_to_login)));
			}
			else {
				tv_go_to.setText(Utils.getLocaleValue(instance, getResources().getString(R.string.go_to_dashboard)));
			}
			findViewById(R.id.tv_track_another).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the share entry screen and closes both the menu and this activity.
					Intent intent = new Intent(instance, ShareActivity.class);
					startActivity(intent);
					dismiss();
					finish();
				}
			});
			tv_go_to.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Either target starts in a fresh task that clears the current one, and this
					// activity finishes as well.
					Intent intent = null;
					if (application.getCurrentUser() == null) {
						intent = new Intent(instance, LoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					}
					else {
						intent = new Intent(instance, BaseActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					}
					startActivity(intent);
					dismiss();
					finish();
				}
			});
			findViewById(R.id.tv_exit).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dismiss();
				}
			});
		}
	}
}
