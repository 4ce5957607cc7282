/*
 * Static helpers used across the app. They build a map of device, app-version, network and screen
 * details for request headers, check location permission and read the last known location, compute
 * distance in meters, parse date strings, hand out view ids, scale bitmaps and show a styled
 * popup. Popups share one static PopupWindow, so showing a new one closes the previous one. The
 * header map reads the static locale that TrackApplication sets, and the popup reads header colors
 * from the application's config, so both expect that state to be in place first.
 */
package com.cyrobex.track.commons;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.core.content.PermissionChecker;

import com.cyrobex.track.R;
import com.cyrobex.track.util.Utils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class AndroidUtils {
	/**
	 * The popup currently shown, or null; popUpWindow replaces it, and the backing dialog's
	 * dismiss clears it.
	 */
	private static PopupWindow popupWindow;
	/**
	 * Next id generateViewId hands out; starts at 1 and wraps back to 1 after 0x00FFFFFF.
	 */
	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

	/**
	 * Kilometers; distance multiplies by 1000 to return meters.
	 */
	private static final double EQUATORIAL_EARTH_RADIUS = 6378.1370D;
	private static final double DEG_TO_RAD = 0.017453292519943295769236907684886D;


	/**
	 * Any exception stops filling early, and the map returned holds only the keys added before it,
	 * so callers must treat every key as optional.
	 */
	public static Map<String, String> buildDeviceHeader(Context mActivity) {
		Map<String, String> deviceParams = new HashMap<>();
		try {
			deviceParams.put("locale", TrackApplication.getLocale());
			deviceParams.put("brand", Build.BRAND);
			deviceParams.put("device", Build.DEVICE);
			deviceParams.put("model", Build.MODEL);
			deviceParams.put("manufacturer", Build.MANUFACTURER);
			// getPackageInfo throws NameNotFoundException into the catch below, leaving only
			// locale and build fields.
			PackageInfo info = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
			deviceParams.put("vname", info.versionName);
			deviceParams.put("vcode", String.valueOf(info.versionCode));
			deviceParams.put("os", Build.VERSION.RELEASE);
			DisplayMetrics metrics = new DisplayMetrics();
			ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			// With no active network, the roaming and network keys are left out entirely.
			if (ni != null) {
				int type = ni.getType();
				int subType = ni.getSubtype();
				String str = "UNKNOWN";
				// Only Wi-Fi and UMTS mobile get a label; every other transport or mobile subtype
				// is sent as UNKNOWN.
				if (type == ConnectivityManager.TYPE_WIFI) {
					// WIFI
					str = "WIFI";
				} else if (type == ConnectivityManager.TYPE_MOBILE && subType == TelephonyManager.NETWORK_TYPE_UMTS) {
					// 3G
					str = "3G";
				}
				deviceParams.put("roaming", String.valueOf(ni.isRoaming()));
				deviceParams.put("network", str);

			}
			TelephonyManager telephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
			String carrier = telephonyManager.getNetworkOperatorName();
			deviceParams.put("carrier", carrier);
			// Large and extra-large screens both count as tablet, the same split as getPlatform.
			if ((mActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				deviceParams.put("platform", "ANDROID_TABLET");
			} else if ((mActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
				deviceParams.put("platform", "ANDROID_TABLET");
			} else {
				deviceParams.put("platform", "ANDROID_PHONE");
			}
		} catch (Exception e) {
		}
		return deviceParams;
	}


	/**
	 * True only when both fine and coarse location are granted.
	 */
	public static boolean checkPermission(Context context) {
		return PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Returns null for a null input or format, or when parsing fails, after printing the
	 * ParseException. The formatter uses the device default locale, and parse accepts a matching
	 * prefix and ignores any trailing text.
	 */
	public static Calendar convertStringToCalendar(String input, String format) {
		if (format == null || input == null) {
			return null;
		}

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
		Date date = null;
		try {
			date = simpleDateFormat.parse(input);

		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		if (date == null) {
			return null;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;

	}

	/**
	 * Haversine great-circle distance on a sphere of equatorial radius. Example: latitude 0 to 1
	 * at the same longitude gives an angle of about 0.017453 radians, so 6378.137 * 0.017453 *
	 * 1000 ≈ 111,319 meters.
	 */
	public static double distance(double startLatitude, double startLongitude, double endLatitude, double endLongitude) {

		double dlat = Math.sin((endLatitude - startLatitude) * DEG_TO_RAD / 2);
		dlat *= dlat;

		double dlon = Math.sin((endLongitude - startLongitude) * DEG_TO_RAD / 2);
		dlon *= dlon * Math.cos(startLatitude * DEG_TO_RAD) * Math.cos(endLatitude * DEG_TO_RAD);

		double angle = 2 * Math.atan2(Math.sqrt(dlat + dlon), Math.sqrt(1 - dlat - dlon));

		double meters = EQUATORIAL_EARTH_RADIUS * angle * 1000;
		return meters;
	}


	/**
	 * Lock-free: the successor is written only if no other thread changed the counter in between,
	 * and otherwise the loop retries. Results run from 1 to 0x00FFFFFF and never include 0.
	 * Returning 0x00FFFFFF resets the next value to 1.
	 */
	public static int generateViewId() {
		for (; ; ) {
			final int result = sNextGeneratedId.get();
			// Keep generated IDs within 0x00FFFFFF.
			int newValue = result + 1;
			if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
			if (sNextGeneratedId.compareAndSet(result, newValue)) {
				return result;
			}
		}
	}

	/**
	 * Returns the first non-null cached fix from the enabled providers, in the order
	 * LocationManager lists them. Gives null when permission is missing, no provider has a fix or
	 * any exception occurs.
	 */
	public static Location getLastKnownLocation(Context mContext) {
		Location location = null;
		boolean check = checkPermission(mContext);
		try {
			if (check) {
				LocationManager locationManager = (LocationManager) mContext
						.getSystemService(Context.LOCATION_SERVICE);
				List<String> providers = locationManager.getProviders(true);
				for (String provider : providers) {
					location = locationManager.getLastKnownLocation(provider);
					if (location == null) {
						continue;
					}
					return location;
				}
			}
		} catch (Exception e) {

		}
		return location;

	}

	/**
	 * Example: "Name" becomes "Name *"; a null input gives "null *".
	 */
	public static String getMandatoryString(String input) {
		return input + " *";
	}

	public static String getPlatform(Context mActivity) {
		if ((mActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			return "ANDROID_TABLET";
		} else if ((mActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			return "ANDROID_TABLET";
		} else {
			return "ANDROID_PHONE";
		}
	}

	/**
	 * The file must lie in a path the FileProvider under this authority exposes, else
	 * getUriForFile throws IllegalArgumentException.
	 */
	public static Uri getURIFromFile(Context mActivity, File file) {
		Uri uri;
		uri = FileProvider.getUriForFile(mActivity, "com.eduwick.provider", file);
		return uri;
	}

	/**
	 * Shows text in a popup anchored under view, over a full-screen transparent dialog. Tapping
	 * the dialog's ll_reff view dismisses the dialog, and its dismiss listener then closes and
	 * clears the popup. type 0 shifts the popup up 30 pixels, any other value 180, both 50 to the
	 * right.
	 */
	public static void popUpWindow(View view, String text, Context mActivity, TrackApplication application, int type) {
		View popupView;
		Dialog fakeDialog = new Dialog(mActivity, R.style.search_places_dialog);
		fakeDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		fakeDialog.setContentView(R.layout.fake_dialog);
		fakeDialog.getWindow().getDecorView().setBackgroundColor(0);
		fakeDialog.findViewById(R.id.ll_reff).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						fakeDialog.dismiss();
					}
				});

		fakeDialog.show();
		fakeDialog.setOnDismissListener(new Dialog.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}
			}
		});
		LayoutInflater layoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupView = layoutInflater.inflate(R.layout.dilaog_pop_up, null);
		RelativeLayout rl_reff = (RelativeLayout) popupView.findViewById(R.id.rl_reff_popup);
		LinearLayout ll_reff = (LinearLayout) popupView.findViewById(R.id.ll_reff_boarder);
		TextView tv_retu = (TextView) popupView.findViewById(R.id.tv_pop_up);

		tv_retu.setText(text);
		// Closes an earlier popup that is still showing before the static field is overwritten.
		if (null != popupWindow) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		popupWindow = new PopupWindow(
				popupView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		);

		if (type == 0) {
			popupWindow.showAsDropDown(view, 50, -30);
		} else {
			popupWindow.showAsDropDown(view, 50, -180);
		}
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);

		// Needs the application config already set. The header bg color styles the border and the
		// text; the header title color styles the inner layout.
		Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), ll_reff);
		Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getTitle(), rl_reff);
		Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getBg(), tv_retu);

		popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// Any touch on the popup closes it; returning false lets the touch go on to other
		// handlers.
		popupView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {
				popupWindow.dismiss();
				return false;
			}
		});
	}

	/**
	 * Height follows the new width so the aspect ratio is kept, and multiplying before the integer
	 * division keeps precision. Example: 400x300 to width 200 gives 300*200/400 = 150. The width
	 * must be non-zero.
	 */
	public static Bitmap scaleImage(Bitmap icon, int resizeWidth) {
		int width = icon.getWidth();
		int height = icon.getHeight();
		int newWidth = resizeWidth;
		int newHeight = height * newWidth / width;
		return Bitmap.createScaledBitmap(icon, newWidth, newHeight, false);
	}

	/**
	 * Below Jelly Bean the drawable is loaded and set directly; from Jelly Bean on, the resource
	 * id is passed.
	 */
	@SuppressWarnings("deprecation")
	public static void setBackground(final View view, final Context context, final int id) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackgroundDrawable(context.getResources().getDrawable(id));
		} else {
			view.setBackgroundResource(id);
		}
	}

	/**
	 * False when there is no telephony service or the SIM is absent or network locked; every other
	 * SIM state counts as able to call.
	 */
	public static boolean showCallButton(Context mContext) {
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			int simState = tm.getSimState();
			switch (simState) {
				case TelephonyManager.SIM_STATE_ABSENT:
				case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
					return false;
			}
		} else {
			return false;
		}
		return true;
	}

}
