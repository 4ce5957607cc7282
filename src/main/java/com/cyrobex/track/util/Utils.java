package com.cyrobex.track.util;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnDate;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.AndroidUtils;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.User;
import com.cyrobex.track.response.CustomerResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.views.GenericToast;
import com.cyrobex.track.views.TrackOlapActivity;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The app's shared helpers: texts from the locale, permissions, the reply gate of every screen
 * (handleResponse), the progress dialog, colours and drawables, bitmaps, and small intents.
 */
public class Utils {

    /** Position of the custom range in the customer's date ranges; it gets no suffix in getTypeText. */
    private static final int CUSTOM_RANGE = 6;
    private static final int ANIMATION_MS = 250;

    /** One progress dialog per screen. */
    private static final Map<Context, Dialog> progressDialogs = new WeakHashMap<>();
    /** The retry dialog on screen and its screen, so failures that arrive together ask once. */
    private static Dialog retryDialog;
    private static Activity retryScreen;

    private Utils() {
    }

    // ---- tasks and text

    /**
     * Runs the task on the shared thread pool, so requests don't wait for one another.
     */
    @SafeVarargs
    public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * False for null, empty and blank text.
     */
    public static boolean isNotEmpty(String text) {
        return text != null && !text.trim().isEmpty();
    }

    /**
     * The text for a locale key (string resources hold the keys): the signed-in user's own text
     * first, then the locale file of the config, else the key itself.
     */
    public static String getLocaleValue(Context context, String key) {
        if (key == null || context == null || !(context.getApplicationContext() instanceof TrackApplication)) {
            return key;
        }
        TrackApplication app = (TrackApplication) context.getApplicationContext();
        User user = app.getCurrentUser();
        String value = null;
        if (user != null && user.getLocaleData() != null) {
            value = user.getLocaleData().get(key);
        }
        Map<String, String> locale = app.getAppLocale();
        if (value == null && locale != null) {
            value = locale.get(key);
        }
        return isNotEmpty(value) ? value : key;
    }

    /**
     * View.VISIBLE when the signed-in user's role grants the permission, else View.GONE. The
     * customer's permissions are a string of '1' and '0', one per key, in the order StartActivity
     * lists the keys (TrackApplication.getPermissionKeys maps each key to its position).
     */
    public static int getPermissionVisibility(Context context, String permissionKey) {
        if (permissionKey == null || context == null || !(context.getApplicationContext() instanceof TrackApplication)) {
            return View.GONE;
        }
        TrackApplication app = (TrackApplication) context.getApplicationContext();
        if (app.getConfig() == null || app.getConfig().getCustomer() == null) {
            return View.GONE;
        }
        String permissions = app.getConfig().getCustomer().getPermissions();
        Integer index = app.getPermissionKeys().get(permissionKey);
        if (index == null) {
            // A few keys are listed with stray spaces; they still match by their trimmed name.
            for (Map.Entry<String, Integer> entry : app.getPermissionKeys().entrySet()) {
                if (entry.getKey().trim().equals(permissionKey.trim())) {
                    index = entry.getValue();
                    break;
                }
            }
        }
        if (permissions == null || index == null || index >= permissions.length()) {
            return View.GONE;
        }
        return permissions.charAt(index) == '1' ? View.VISIBLE : View.GONE;
    }

    /**
     * " (Today)" and the like: the label of the customer's quick date range at this position,
     * to append after "from - to". The custom range, and a position past the list but one, give
     * ""; the position right after the list is "all dates".
     */
    public static String getTypeText(Context context, int filterType) {
        if (filterType == CUSTOM_RANGE || filterType < 0 || context == null || !(context.getApplicationContext() instanceof TrackApplication)) {
            return "";
        }
        TrackApplication app = (TrackApplication) context.getApplicationContext();
        CustomerResponse customer = app.getConfig() == null ? null : app.getConfig().getCustomer();
        List<KeyValue> ranges = customer == null ? null : customer.getDateRange();
        if (ranges == null || ranges.isEmpty()) {
            return "";
        }
        String label = null;
        if (filterType < ranges.size()) {
            label = ranges.get(filterType).getValue();
        } else if (filterType == ranges.size()) {
            label = getLocaleValue(context, context.getString(R.string.all_date));
        }
        return isNotEmpty(label) ? " (" + label + ")" : "";
    }

    /**
     * Initials for an avatar: the first letters of the first two words, or the first two letters
     * of a single word, in capitals.
     */
    public static String firstTWoCharString(String text) {
        if (!isNotEmpty(text)) {
            return "";
        }
        String[] words = text.trim().split("\\s+");
        String initials = words.length > 1
                ? "" + words[0].charAt(0) + words[1].charAt(0)
                : words[0].substring(0, Math.min(2, words[0].length()));
        return initials.toUpperCase();
    }

    /**
     * Hex SHA-256 of the text (UTF-8): the request signature header. Null for null text.
     */
    public static String sig(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    public static int generateViewId() {
        return View.generateViewId();
    }

    // ---- the reply of a request

    /**
     * The reply gate of a screen, with what most screens want: the server's message when it says
     * no, a short message when the request failed, and the callback's onNetworkErrorClose or
     * onRequestTimeOut after a failed connection.
     */
    public static boolean handleResponse(APICallBack callBack, APIError error, GenericResponse response, TrackOlapActivity activity, int tag) {
        return handleResponse(callBack, error, response, activity, false, false, false, tag, true, null);
    }

    /**
     * As the five-argument gate; with loud true (a request the screen can't go on without), a
     * failed connection asks in a dialog whether to retry (callBack.process(tag)) or close.
     */
    public static boolean handleResponse(APICallBack callBack, APIError error, GenericResponse response, TrackOlapActivity activity, boolean loud, int tag) {
        return handleResponse(callBack, error, response, activity, loud, false, false, tag, true, null);
    }

    public static boolean handleResponse(APICallBack callBack, APIError error, GenericResponse response, TrackOlapActivity activity,
                                         boolean retry, boolean quietErrors, boolean quietMessage, int tag) {
        return handleResponse(callBack, error, response, activity, retry, quietErrors, quietMessage, tag, false, null);
    }

    /**
     * Decides what a reply does. Returns true only for a reply with s true, which the caller then
     * uses; every other outcome is handled here and returns false:
     * <ul>
     * <li>LOGGED_OUT (s false, rc 500): the session expired. The callback's onLogOut runs, then the
     * screen's logout() unless that already closed it.</li>
     * <li>TIME_OUT, NETWORK_FAIL: with retry, a dialog offers Retry (callBack.process(tag)) or Close
     * (onRequestTimeOut / onNetworkErrorClose). Without, a toast unless quietErrors, then the close
     * callback when notifyClose.</li>
     * <li>PARSE_FAILED, INFO_NOT_RECEIVED, or no reply at all: a generic error (or the reply's ed),
     * in the retry dialog when retry, else a toast unless quietErrors.</li>
     * <li>s false: the server's ed (else msg, else fallback, else a generic error) as a toast,
     * unless quietMessage.</li>
     * </ul>
     * Nothing is shown once the callback is no longer available, or when no screen can be found
     * (activity null and the callback's context is not an Activity).
     *
     * @param fallback text (a String, or a string resource id whose value is a locale key) shown
     *                 for an s false reply that carries no message; null for the generic error
     */
    public static boolean handleResponse(APICallBack callBack, APIError error, GenericResponse response, TrackOlapActivity activity,
                                         boolean retry, boolean quietErrors, boolean quietMessage, int tag,
                                         boolean notifyClose, Object fallback) {
        if (callBack != null && !callBack.isAvailable()) {
            return false;
        }
        Activity screen = screenOf(callBack, activity);
        APIError.ErrorType type = error == null ? null : error.getType();
        if (type == APIError.ErrorType.LOGGED_OUT) {
            String ed = response == null ? null : response.getEd();
            toast(screen, isNotEmpty(ed) ? ed : text(screen, R.string.session_expired));
            if (callBack != null) {
                callBack.onLogOut(tag);
            }
            TrackOlapActivity host = activity != null ? activity : screen instanceof TrackOlapActivity ? (TrackOlapActivity) screen : null;
            if (host != null && !(host instanceof Activity && ((Activity) host).isFinishing())) {
                host.logout();
            }
            return false;
        }
        if (type == APIError.ErrorType.TIME_OUT || type == APIError.ErrorType.NETWORK_FAIL) {
            boolean timeOut = type == APIError.ErrorType.TIME_OUT;
            String message = text(screen, timeOut ? R.string.request_time_out : R.string.network_error);
            if (retry && showRetry(screen, message, callBack, tag, timeOut)) {
                return false;
            }
            if (!quietErrors) {
                toast(screen, message);
            }
            if (notifyClose && callBack != null) {
                close(callBack, timeOut);
            }
            return false;
        }
        if (type != null || response == null) {
            String ed = response == null ? null : response.getEd();
            String message = isNotEmpty(ed) ? ed : text(screen, R.string.something_went_wrong);
            if (!(retry && showRetry(screen, message, callBack, tag, false)) && !quietErrors) {
                toast(screen, message);
            }
            return false;
        }
        if (!response.isS()) {
            if (!quietMessage) {
                String message = isNotEmpty(response.getEd()) ? response.getEd() : response.getMsg();
                if (!isNotEmpty(message) && fallback instanceof Integer && screen != null) {
                    message = text(screen, (Integer) fallback);
                } else if (!isNotEmpty(message) && fallback != null) {
                    message = fallback.toString();
                }
                toast(screen, isNotEmpty(message) ? message : text(screen, R.string.something_went_wrong));
            }
            return false;
        }
        return true;
    }

    /**
     * The Activity to show messages on: the host, else the Activity behind the callback's context.
     */
    private static Activity screenOf(APICallBack callBack, TrackOlapActivity activity) {
        if (activity instanceof Activity) {
            return (Activity) activity;
        }
        Context context = null;
        try {
            context = callBack == null ? null : callBack.getContext();
        } catch (RuntimeException e) {
            // A detached screen may fail to give its context: then there is nowhere to show.
        }
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == context) {
                break;
            }
            context = base;
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    private static String text(Context context, int res) {
        return context == null ? null : getLocaleValue(context, context.getString(res));
    }

    private static void toast(Activity screen, String message) {
        if (screen != null && !screen.isFinishing()) {
            GenericToast.getInstance(screen).show(message, android.widget.Toast.LENGTH_SHORT);
        }
    }

    private static void close(APICallBack callBack, boolean timeOut) {
        if (timeOut) {
            callBack.onRequestTimeOut();
        } else {
            callBack.onNetworkErrorClose();
        }
    }

    /**
     * Returns false when there is no screen to ask on. While a retry dialog shows, later failures
     * don't stack another one.
     */
    private static boolean showRetry(Activity screen, String message, final APICallBack callBack, final int tag, final boolean timeOut) {
        if (screen == null || screen.isFinishing() || callBack == null) {
            return false;
        }
        if (retryDialog != null && retryScreen == screen && retryDialog.isShowing()) {
            return true;
        }
        retryScreen = screen;
        retryDialog = new AlertDialog.Builder(screen)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(text(screen, R.string.retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        retryDialog = null;
                        retryScreen = null;
                        callBack.process(tag);
                    }
                })
                .setNegativeButton(text(screen, R.string.close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        retryDialog = null;
                        retryScreen = null;
                        close(callBack, timeOut);
                    }
                })
                .create();
        retryDialog.show();
        return true;
    }

    // ---- progress

    /**
     * Shows the screen's progress dialog with this message, or updates the one showing.
     */
    public static void showProgress(String message, boolean cancelable, Context context) {
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        Dialog dialog = progressDialogs.get(context);
        if (dialog == null) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_progress);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            progressDialogs.put(context, dialog);
        }
        ((TextView) dialog.findViewById(R.id.tv_progress_message)).setText(message);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void hideProgress(Context context) {
        Dialog dialog = context == null ? null : progressDialogs.remove(context);
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The window is already gone with its screen.
            }
        }
    }

    // ---- stored user and device

    /**
     * The signed-in user TrackAPIManager stored (prefs TlpLocalPref, key userpref_v1), or null.
     */
    public static User readUserFromPref(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(TrackAPIManager.PREFS_LOCAL, Context.MODE_PRIVATE);
        String json = prefs.getString(TrackAPIManager.PREFS_LOCAL_USER, null);
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, User.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The device and app details of AndroidUtils.buildDeviceHeader, plus the screen.
     */
    public static Map<String, String> getDeviceInfo(Resources resources, Context context) {
        Map<String, String> info = AndroidUtils.buildDeviceHeader(context);
        DisplayMetrics metrics = resources.getDisplayMetrics();
        info.put("width", String.valueOf(metrics.widthPixels));
        info.put("height", String.valueOf(metrics.heightPixels));
        info.put("density", String.valueOf(metrics.density));
        return info;
    }

    /**
     * -1 when fine location is not granted, else Settings.Secure.LOCATION_MODE (0 off, 2 battery
     * saving, 3 high accuracy).
     */
    @SuppressWarnings("deprecation")
    public static int getLocationMode(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return -1;
        }
        try {
            return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            return Settings.Secure.LOCATION_MODE_OFF;
        }
    }

    /**
     * Tells why the map can't locate (location off, battery saving) and offers the location
     * settings.
     */
    public static void buildMapNoGps(String message, final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(text(activity, R.string.open_settings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        } catch (ActivityNotFoundException e) {
                            // No settings screen on this device.
                        }
                    }
                })
                .setNegativeButton(text(activity, R.string.cancel), null)
                .show();
    }

    /**
     * Asks each enabled provider for one fix, so the last known location (sent with every
     * request) is fresh. Does nothing without the location permission.
     */
    @SuppressWarnings("MissingPermission")
    public static void fetchLocation(Activity activity) {
        if (!AndroidUtils.checkPermission(activity)) {
            return;
        }
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        for (String provider : manager.getProviders(true)) {
            try {
                manager.requestSingleUpdate(provider, listener, Looper.getMainLooper());
            } catch (RuntimeException e) {
                // A provider that can't answer is skipped.
            }
        }
    }

    // ---- intents

    /**
     * Opens the dialer on the number (a "tel:" prefix is kept).
     */
    public static void calling(String phone, Activity activity) {
        if (!isNotEmpty(phone) || activity == null) {
            return;
        }
        String uri = phone.trim().startsWith("tel:") ? phone.trim() : "tel:" + phone.trim();
        try {
            activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(uri)));
        } catch (ActivityNotFoundException e) {
            GenericToast.getInstance(activity).show(phone, android.widget.Toast.LENGTH_SHORT);
        }
    }

    /**
     * The app's page in the Play Store app, else on the web.
     */
    public static void openStore(Activity activity) {
        String id = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }

    public static void copyToClipboard(Context context, String text, String toastMessage) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(toastMessage, text));
            GenericToast.getInstance(context).show(toastMessage, android.widget.Toast.LENGTH_SHORT);
        }
    }

    /**
     * A date picker starting on initial (today when null). The picked day, at the start of the
     * day, goes to listener.getDate(calendar, tag). Without allowPast, days before today can't be
     * picked.
     */
    public static void getDatePicker(Calendar initial, Context context, final OnDate listener, boolean allowPast, String title, final String tag) {
        Calendar start = initial != null ? initial : Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(android.widget.DatePicker view, int year, int month, int day) {
                Calendar picked = Calendar.getInstance();
                picked.clear();
                picked.set(year, month, day);
                listener.getDate(picked, tag);
            }
        }, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        if (!allowPast) {
            dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        }
        if (title != null) {
            dialog.setTitle(title);
        }
        dialog.show();
    }

    /**
     * Shows text in a popup under the view (AndroidUtils.popUpWindow, first style).
     */
    public static void popUpWindow(View view, String text, Activity activity, TrackApplication application) {
        AndroidUtils.popUpWindow(view, text, activity, application, 0);
    }

    // ---- windows

    /**
     * The status bar colour of the config (its statusBar colour, else the header colour), or the
     * theme's dark primary before the config is loaded.
     */
    private static int statusBarColor(Context context) {
        if (TrackApplication.statusBar != 0) {
            return TrackApplication.statusBar;
        }
        if (TrackApplication.headerBg != 0) {
            return TrackApplication.headerBg;
        }
        return ContextCompat.getColor(context, R.color.colorPrimaryDark);
    }

    private static void colourStatusBar(Window window, Context context) {
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(statusBarColor(context));
        }
    }

    public static void setStatusBarColorDialog(Dialog dialog) {
        colourStatusBar(dialog.getWindow(), dialog.getContext());
    }

    public static void setTaskBarColored(Activity activity) {
        colourStatusBar(activity.getWindow(), activity);
    }

    @SuppressWarnings("deprecation")
    public static void fullscreen(Activity activity) {
        Window window = activity.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    // ---- colours and drawables

    /**
     * Parses a colour like "#1565C0"; null or bad text gives the fallback.
     */
    private static int parse(String color, int fallback) {
        if (!isNotEmpty(color)) {
            return fallback;
        }
        try {
            return Color.parseColor(color.trim());
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    public static void setBackground(String color, View view) {
        if (view != null && isNotEmpty(color)) {
            view.setBackgroundColor(parse(color, Color.TRANSPARENT));
        }
    }

    public static void setTextColor(String color, TextView textView) {
        if (textView != null && isNotEmpty(color)) {
            textView.setTextColor(parse(color, textView.getCurrentTextColor()));
        }
    }

    /**
     * The colour with this alpha (0-255), e.g. for unselected tab text.
     */
    public static int setAlpha(String color, int alpha, Context context) {
        int c = parse(color, ContextCompat.getColor(context, R.color.black));
        return Color.argb(alpha, Color.red(c), Color.green(c), Color.blue(c));
    }

    /**
     * True when white text reads better than black on this colour.
     */
    public static boolean isColorDark(int color) {
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance < 0.5;
    }

    /**
     * A rectangle with rounded corners: stroke colour, corner radius and stroke width in pixels,
     * fill colour.
     */
    public static Drawable roundedBox(int strokeColor, int cornerRadius, int strokeWidth, int fillColor) {
        GradientDrawable box = new GradientDrawable();
        box.setShape(GradientDrawable.RECTANGLE);
        box.setCornerRadius(cornerRadius);
        box.setStroke(strokeWidth, strokeColor);
        box.setColor(fillColor);
        return box;
    }

    /**
     * A rounded button filled with the colour.
     */
    public static Drawable cornerBtn(String color) {
        int c = parse(color, Color.GRAY);
        return roundedBox(c, 10, 0, c);
    }

    /**
     * The outline of inputs and spinners in the theme colour: white inside, a thin border, and a
     * thicker one while focused or pressed.
     */
    public static Drawable getSelectorDrawable(String color) {
        int c = parse(color, Color.parseColor("#aaaaaa"));
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_pressed}, roundedBox(c, 8, 3, Color.WHITE));
        selector.addState(new int[]{android.R.attr.state_focused}, roundedBox(c, 8, 3, Color.WHITE));
        selector.addState(new int[]{}, roundedBox(c, 8, 2, Color.WHITE));
        return selector;
    }

    /**
     * The map marker of a vehicle type, which callers tint with the asset's colour. Employees get
     * the person marker; every vehicle type shares the pin.
     */
    public static int getVehicleImgType(String vehicleType) {
        if (vehicleType != null && (vehicleType.equalsIgnoreCase("employee") || vehicleType.equalsIgnoreCase("person"))) {
            return R.drawable.prsnl_dvc_marker;
        }
        return R.drawable.ic_marker;
    }

    /**
     * The list icon of a vehicle type.
     */
    public static void getVehicleImgTypeDevice(String vehicleType, ImageView imageView) {
        if (vehicleType != null && (vehicleType.equalsIgnoreCase("employee") || vehicleType.equalsIgnoreCase("person"))) {
            imageView.setImageResource(R.drawable.user);
        } else {
            imageView.setImageResource(R.drawable.default_asset);
        }
    }

    // ---- bitmaps

    /**
     * PNG of the bitmap in Base64 (one line); null for null.
     */
    public static String bitMapToString(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static String BitMapToString(Bitmap bitmap) {
        return bitMapToString(bitmap);
    }

    /**
     * The image in Base64 (a "data:image/...;base64," prefix is skipped); null when it can't be
     * read.
     */
    public static Bitmap StringToBitMap(String encoded) {
        if (!isNotEmpty(encoded)) {
            return null;
        }
        try {
            int comma = encoded.indexOf("base64,");
            byte[] bytes = Base64.decode(comma >= 0 ? encoded.substring(comma + 7) : encoded, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The bitmap cut to the circle inside it.
     */
    public static Bitmap getCroppedBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }

    // ---- animations

    /**
     * Turns an expand arrow down (expanded) or back.
     */
    public static void rotateArrow(ImageView arrow, boolean expanded) {
        arrow.animate().rotation(expanded ? 180f : 0f).setDuration(ANIMATION_MS).start();
    }

    /**
     * Shows the view by growing it from nothing to its full height.
     */
    public static void expandText(final View view) {
        int width = view.getParent() instanceof View ? ((View) view.getParent()).getWidth() : 0;
        view.measure(width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY) : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        animateHeight(view, 1, Math.max(1, view.getMeasuredHeight()), View.VISIBLE);
    }

    /**
     * Hides the view by shrinking it to nothing; it ends GONE.
     */
    public static void collapseText(final View view) {
        animateHeight(view, Math.max(1, view.getHeight()), 0, View.GONE);
    }

    /**
     * Animates the height, then leaves the view in its end visibility with its height back to
     * wrap_content.
     */
    private static void animateHeight(final View view, int from, int to, final int endVisibility) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(ANIMATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                view.requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(endVisibility);
                view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.requestLayout();
            }
        });
        animator.start();
    }
}
