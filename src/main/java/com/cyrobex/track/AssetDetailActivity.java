/*
 * Shows the detail screen for one tracked asset and keeps it current while the screen is in front.
 * The asset id comes from the "data" extra or from a colon-separated push action. If the user or
 * app configuration is not loaded yet, configCallBack fetches the configuration first and then
 * calls process(0); otherwise process(0) requests the asset directly. The first asset response
 * builds the header, tabs and buttons through setupView, and later responses only replace the
 * asset and refresh the header and some tabs. pollTask repeats the request between onResume and
 * onPause, and the activity also hosts the dialogs its tab fragments open, passing activity and
 * permission results back to listeners they register.
 */
package com.cyrobex.track;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.cyrobex.track.adapter.DeviceDetailPagerAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnActivityResult;
import com.cyrobex.track.api.listeners.OnAddPhoto;
import com.cyrobex.track.api.listeners.OnGetLocation;
import com.cyrobex.track.api.listeners.PermissionReceiver;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.Constants;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.AddDocumentDialog;
import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.dialog.CreateEditAssetDialog;
import com.cyrobex.track.dialog.DriverDialog;
import com.cyrobex.track.dialog.GenericMapDialog;
import com.cyrobex.track.dialog.GoogleMapDialogFragment;
import com.cyrobex.track.dialog.LocationSearchMapDialog;
import com.cyrobex.track.dialog.PlaceCreateDialog;
import com.cyrobex.track.dialog.RouteInfoDialog;
import com.cyrobex.track.fragment.DocumentListFragment;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.fragment.asset.AssetAlertFragment;
import com.cyrobex.track.fragment.asset.AssetHistoryFragment;
import com.cyrobex.track.fragment.asset.AssetLiveFragment;
import com.cyrobex.track.fragment.asset.AssetSettingFragment;
import com.cyrobex.track.fragment.asset.AssetTripFragment;
import com.cyrobex.track.helper.AddPhotoDialog;
import com.cyrobex.track.helper.DatePickerHelper;
import com.cyrobex.track.helper.SendIntentHelper;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.model.GeoData;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.Loc;
import com.cyrobex.track.model.MapModel;
import com.cyrobex.track.model.Place;
import com.cyrobex.track.model.Trip;
import com.cyrobex.track.response.Account;
import com.cyrobex.track.response.AssetRouteResponse;
import com.cyrobex.track.response.ConfigResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;
import com.cyrobex.track.views.TrackOlapActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;
import com.taldator.sdk.InAppPushReceiver;
import com.taldator.sdk.TaldatorSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AssetDetailActivity extends AppCompatActivity implements APICallBack, TrackOlapActivity, InAppPushReceiver {

    /**
     * Request codes for permission prompts; onRequestPermissionsResult handles only these five
     * values and ignores any other code.
     */
    public static final int REQUEST_PERMISSION_LOCATION = 1;
    public static final int REQUEST_PERMISSION_CAMERA = 2;
    public static final int REQUEST_PERMISSION_WRITE = 3;
    public static final int REQUEST_PERMISSION_RECORD = 4;
    public static final int REQUEST_PERMISSION_LOCATION_SHOW_CURRENT = 5;
    /**
     * Extra and message key that carries a push action string such as
     * "asset:<assetId>:<customerId>", "screen:<name>" or "log_out", which pushHandleAction parses.
     */
    public static String ACTION_EXT = "mx-ext";

    /**
     * Holds 1, the same value as REQUEST_PERMISSION_LOCATION and the request code that
     * onActivityResult treats as a returned push action.
     */
    public static final int DEVICE_DETAIL = 1;
    /**
     * One-shot callback a caller sets before asking for a permission; it is invoked with the
     * request code after a full grant and then cleared.
     */
    public PermissionReceiver permissionReceived;
    /**
     * String forms of the asset's speed and stop filter values, set in setupView and handed to the
     * history tab's DatePickerHelper.
     */
    public String speedLimit = null;
    public String stopageLimit = null;
    /**
     * True when the matching asset filter value is non-zero; these flags are also handed to
     * DatePickerHelper for the history tab.
     */
    public boolean isSpeedFilterApplied = false;
    public boolean isStopageFilterApplied = false;
    public boolean showPolyline;
    public boolean extraMarkers;
    /**
     * Daily playback points, copied from the first asset response that carries them while this
     * list is still empty.
     */
    public List<Loc> locs = new ArrayList<>();
    /**
     * Listener that receives activity results whose request code is not 1 and that an open
     * AddPhotoDialog does not take.
     */
    public OnActivityResult onActivityResult;
    private ImageView iv_status, iv_add, iv_share, iv_expense, iv_veh_edit, iv_calendar, iv_filter;
    private SharedPreferences usrPref;
    private ViewPager viewPager = null;
    /**
     * Index of the page first shown, read from the "tabSelected" extra with 0 as the default.
     */
    private int tabSelect = 0;
    /**
     * Id of the asset to load; while it is null, process() goes back instead of sending a request.
     */
    private String assetId = null;
    private AddPhotoDialog addPhotoDialog;
    private CreateEditAssetDialog addVehicleDialog;
    private DriverDialog driverDialog;
    private AddDocumentDialog addDocumentDialog;
    private RouteInfoDialog routeInfoDialog;
    private PlaceCreateDialog placeCreateDialog;
    private DatePickerHelper datePickerHelper;
    private Dialog expenseDetailDialog, genericLoaderDialog;
    private Asset asset;
    /**
     * True only for the first asset request; onResponse sets it to null, so every later request
     * and poll passes null to the API call.
     */
    private Boolean daily_playback = true;
    /**
     * Set to this in onCreate so that anonymous listeners and callbacks can reach the activity.
     */
    private AssetDetailActivity instance;
    /**
     * Created in onCreate; pollTask reposts itself on it, and stopPolling removes it from it.
     */
    private Handler mHandler;
    private DeviceDetailPagerAdapter dashboardViewPagerAdapter;
    private TrackApplication application;
    private FontTextView tv_header_name, tv_header_no, imei_lock;

    /**
     * Shows the add-document icon only for the asset types "VEHICLE", "EMPLOYEE" and "ASSET",
     * using the upload permission for that type. Any other type, or no asset yet, hides the icon.
     */
    private void addDocIconVisible() {
        if (asset != null) {
            if (asset.getAssetType().equals("VEHICLE")) {
                iv_add.setVisibility(Utils.getPermissionVisibility(instance, getResources().getString(R.string.vehicle_document_upload)));
            } else if (asset.getAssetType().equals("EMPLOYEE")) {
                iv_add.setVisibility(Utils.getPermissionVisibility(instance, getResources().getString(R.string.employee_document_upload)));
            } else if (asset.getAssetType().equals("ASSET")) {
                iv_add.setVisibility(Utils.getPermissionVisibility(instance, getResources().getString(R.string.asset_document_upload)));
            } else {
                iv_add.setVisibility(View.GONE);
            }
        } else {
            iv_add.setVisibility(View.GONE);
        }
    }


    // Reloads the asset periodically while the activity is resumed
    Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            // The finally block reposts the task after TrackApplication.live milliseconds even
            // when loaded() is false or process throws, so polling keeps going until stopPolling
            // removes it.
            try {
                if (loaded())
                    process(0);
            } finally {
                mHandler.postDelayed(pollTask, TrackApplication.live);
            }
        }
    };

    /**
     * Hides the status icon; it is called from setupView and again after every asset response.
     */
    private void forcePunchView() {
        iv_status.setVisibility(View.GONE);
    }

    /**
     * When the user and config are loaded, the asset is requested at once. Otherwise
     * configCallBack.process(0) starts the config request, and its response calls process(0). The
     * progress shown here is hidden by whichever onResponse runs.
     */
    private void handelIntent(Intent intent) {
        // The asset id is read from the given intent. A "data" extra takes priority over a push
        // action, and with neither the screen closes.
        Bundle extras = intent.getExtras();
        String key = intent.getStringExtra("data");
        assetId = key;
        if (key != null) {
            Utils.showProgress(Utils.getLocaleValue(instance, getResources().getString(R.string.loading)), false, instance);
            if (!loaded()) {
                configCallBack.process(0);
            } else {
                assetId = intent.getStringExtra("data");
                process(0);
            }
        } else if (extras != null && extras.getString(ACTION_EXT, null) != null) {
            pushHandleAction(extras.getString(ACTION_EXT, null));
        } else {
            finish();
        }
    }

    /**
     * Called whenever a new tab page is selected; any exception from the input method lookup is
     * swallowed.
     */
    private void hideKeyboard() {
        try {
            if (instance != null) {
                if (instance.getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) instance.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(instance.getCurrentFocus().getWindowToken(), 0);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Shown after a permission is denied. The positive button opens this package's app details
     * page in system settings, and the negative button only cancels the dialog.
     */
    private void openDialogIfPermissionFailed(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg)
                .setPositiveButton(Utils.getLocaleValue(this, getResources().getString(R.string.yes)), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                    }
                })
                .setNegativeButton(
                        Utils.getLocaleValue(this, getResources().getString(R.string.cncl)),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        builder.create().show();
    }

    /**
     * Splits the action on ":" and looks at the first part. For example, "asset:42:7" loads asset
     * 42 here when the current user's customer id is "7". With another customer id, the action is
     * handed back to the calling screen as a RESULT_OK extra and this screen finishes. "log_out"
     * logs out, and any other form does nothing.
     */
    private void pushHandleAction(String action) {
        if (action != null) {
            String[] actions = action.split(":");
            if (actions[0].equals("log_out")) {
                logout();
            } else if (actions[0].equals("asset") && actions.length > 2) {
                Utils.showProgress(Utils.getLocaleValue(instance, getResources().getString(R.string.loading)), false, instance);
                assetId = actions[1];
                String custId = actions[2];
                if (application.getCurrentUser().getCustomerId().equals(custId)) {
                    // Clearing the asset makes the next type-0 response take the first-load
                    // branch, so setupView rebuilds the tabs for the new asset.
                    asset = null;
                    if (!loaded()) {
                        configCallBack.process(0);
                    } else {
                        process(0);
                    }
                } else {
                    Intent i = new Intent();
                    i.putExtra(ACTION_EXT, action);
                    setResult(Activity.RESULT_OK, i);
                    finish();
                }
            } else if (actions[0].equals("screen") && actions.length > 1) {
                // When this screen is the task root, there is no caller to return a result to, so
                // BaseActivity is started with the action instead.
                if (isTaskRoot()) {
                    Intent intent = new Intent(this, BaseActivity.class);
                    intent.putExtra(ACTION_EXT, action);
                    startActivity(intent);
                    finish();
                } else {
                    Intent i = new Intent();
                    i.putExtra(ACTION_EXT, action);
                    setResult(Activity.RESULT_OK, i);
                    finish();
                }
            }
        }
    }

    /**
     * Fills the header with the asset's title and number. The IMEI is shown in parentheses only
     * when it is non-empty and the asset allows unlocking, and tapping that label starts the
     * unlock flow.
     */
    private void refresh() {
        if (asset != null) {
            tv_header_name.setText(asset.getTitle());
            tv_header_no.setText(asset.getNumber());
            if(Utils.isNotEmpty(asset.getImei()) && asset.isUnlockImei()){
                imei_lock.setText("("+asset.getImei()+")");
                imei_lock.setVisibility(View.VISIBLE);
            }else {
                imei_lock.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds two parallel lists in a fixed order, tab titles and fragment class names, from the
     * asset's feature flags. The adapter receives both lists, so each title lines up with its
     * class name. With no asset, the pager gets an empty adapter.
     */
    private void setUpViewPager() {
        List<String> tabNameList = new ArrayList<>();
        List<String> fragClassName = new ArrayList<>();
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        if (asset != null) {
            if (asset.getFeatures().isLive()) {
                tabNameList.add(Utils.getLocaleValue(this, getResources().getString(R.string.live_small)));
                fragClassName.add("AssetLiveFragment");
            }
            if (asset.getFeatures().isPositions()) {
                tabNameList.add(Utils.getLocaleValue(this, getResources().getString(R.string.device_tab_history)));
                fragClassName.add("AssetHistoryFragment");
            }
            if (asset.getFeatures().isRoute()) {
                tabNameList.add(Utils.getLocaleValue(this, getResources().getString(R.string.route)));
                fragClassName.add("AssetRouteFragment");
            }
            // The trips tab needs both the asset feature and the account feature of the current
            // user.
            if (asset.getFeatures().isTrip() && application.getCurrentUser().getAccount().getFeatures().isTrips()) {
                tabNameList.add(Utils.getLocaleValue(this, getResources().getString(R.string.trips)));
                fragClassName.add("AssetTripFragment");
            }
            if (asset.getFeatures().isAlert()) {
                tabNameList.add(Utils.getLocaleValue(this, getResources().getString(R.string.alerts)));
                fragClassName.add("AssetAlertFragment");
            }
            if (asset.getFeatures().isAttendance()) {
                tabNameList.add(Utils.getLocaleValue(this, getResources().getString(R.string.attendance)));
                fragClassName.add("AssetAttendanceFragment");
            }
            // The leave feature adds two tabs, the leave list and its summary.
            if (asset.getFeatures().isLeaves()) {
                tabNameList.add(Utils.getLocaleValue(this, getResources().getString(R.string.leave)));
                fragClassName.add("AssetLeaveFragment");
                tabNameList.add(Utils.getLocaleValue(this, getResources().getString(R.string.leave_summary)));
                fragClassName.add("AssetLeaveDetailFragment");
            }
            if (asset.getFeatures().isFeeds()) {
                tabNameList.add(Utils.getLocaleValue(this, getResources().getString(R.string.feeds)));
                fragClassName.add("EmployeeFeedsFragment");
            }
            if (asset.getFeatures().isDocument()) {
                tabNameList.add(Utils.getLocaleValue(this, getResources().getString(R.string.documents)));
                fragClassName.add("DocumentListFragment");
            }
            if (asset.getFeatures().isSettings()) {
                tabNameList.add(Utils.getLocaleValue(this, getResources().getString(R.string.settings_small)));
                fragClassName.add("AssetSettingFragment");
            }
        }
        dashboardViewPagerAdapter = new DeviceDetailPagerAdapter(getSupportFragmentManager(), tabNameList, fragClassName);
        viewPager.setAdapter(dashboardViewPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
        // Unselected tab text uses the header title color with alpha 150, and selected text and
        // the indicator use the full color. Color.parseColor throws IllegalArgumentException for a
        // string it cannot parse.
        tabLayout.setTabTextColors(Utils.setAlpha(application.getConfig().getUi().getColors().getHeader().getTitle(), 150, instance),
                Color.parseColor(application.getConfig().getUi().getColors().getHeader().getTitle()));
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getTitle()));
        // The index refers to the filtered tab list. For example, if the live feature is off,
        // index 0 opens the history tab.
        tabSelect = getIntent().getIntExtra("tabSelected", 0);
        viewPager.setCurrentItem(tabSelect);
        // ViewPager raises a limit below 1 to 1, so the neighbouring pages on each side are still
        // kept alive.
        viewPager.setOffscreenPageLimit(0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // onPageScrolled fires many times during a swipe and on layout. Each call re-reads
                // the current fragment, sets the header icons for it and asks it to refresh with
                // no new data.
                GenericFragment fragment = dashboardViewPagerAdapter.getCurrentFragment();
                // The icon is reset to the calendar image first, so only the history tab, which
                // swaps in the filter image below, shows a different one.
                iv_calendar.setImageResource(R.drawable.calendar);
                if (fragment instanceof AssetTripFragment) {
                    iv_share.setVisibility(View.GONE);
                    iv_calendar.setVisibility(View.VISIBLE);
                    iv_filter.setVisibility(View.GONE);
                    iv_add.setVisibility(View.GONE);
                    ((AssetTripFragment) fragment).refreshFragmentNoData();
                } else if (fragment instanceof AssetAlertFragment) {
                    iv_calendar.setVisibility(View.VISIBLE);
                    iv_filter.setVisibility(View.VISIBLE);
                    iv_share.setVisibility(View.GONE);
                    iv_add.setVisibility(View.GONE);
                    ((AssetAlertFragment) fragment).refreshFragmentNoData();
                } else if (fragment instanceof AssetHistoryFragment) {
                    iv_calendar.setVisibility(View.VISIBLE);
                    iv_share.setVisibility(View.GONE);
                    iv_filter.setVisibility(View.GONE);
                    iv_add.setVisibility(View.GONE);
                    ((AssetHistoryFragment) fragment).refreshFragmentNoData();
                    iv_calendar.setImageResource(R.drawable.filter);
                } else if (fragment instanceof AssetLiveFragment) {
                    iv_share.setVisibility(View.VISIBLE);
                    iv_calendar.setVisibility(View.GONE);
                    iv_filter.setVisibility(View.GONE);
                    iv_add.setVisibility(View.GONE);
                } else if (fragment instanceof AssetSettingFragment) {
                    iv_calendar.setVisibility(View.GONE);
                    iv_share.setVisibility(View.GONE);
                    iv_filter.setVisibility(View.GONE);
                    iv_add.setVisibility(View.GONE);
                    ((AssetSettingFragment) fragment).refreshFragmentNoData();
                } else if (fragment instanceof DocumentListFragment) {
                    iv_calendar.setVisibility(View.GONE);
                    iv_share.setVisibility(View.GONE);
                    iv_filter.setVisibility(View.GONE);
                    // The document tab's add icon depends on the asset type permission, not on a
                    // fixed visibility.
                    addDocIconVisible();
                    ((DocumentListFragment) fragment).refreshFragmentNoData();
                } else {
                    iv_add.setVisibility(View.GONE);
                    iv_calendar.setVisibility(View.GONE);
                    iv_share.setVisibility(View.GONE);
                    iv_filter.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageSelected(int i) {
                hideKeyboard();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Runs once per asset load, when the first asset response arrives, and needs a non-null asset
     * because it reads the asset's filters before any null check. It binds the header views,
     * builds the pager, wires the click listeners, applies the configured colors and finally fills
     * the header.
     */
    private void setupView() {
        if (asset.getSpeedFilter() != 0)
            isSpeedFilterApplied = true;
        else
            isSpeedFilterApplied = false;

        if (asset.getStopFilter() != 0)
            isStopageFilterApplied = true;
        else
            isStopageFilterApplied = false;

        // For example, a speed filter of 0 gives isSpeedFilterApplied false and speedLimit "0".
        speedLimit = Integer.toString(asset.getSpeedFilter());
        stopageLimit = Integer.toString(asset.getStopFilter());

        iv_calendar = (ImageView) findViewById(R.id.iv_calendar);
        iv_veh_edit = (ImageView) findViewById(R.id.iv_veh_edit);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_filter = (ImageView) findViewById(R.id.iv_filter);
        viewPager = (ViewPager) findViewById(R.id.pager);
        iv_status = (ImageView) findViewById(R.id.iv_status);
        iv_expense = (ImageView) findViewById(R.id.iv_expense);
        iv_add = (ImageView) findViewById(R.id.iv_add);

        if (asset != null && asset.getExpPaymentInfo() != null && (!asset.getExpPaymentInfo().isEmpty())) {
            iv_expense.setVisibility(View.VISIBLE);
        } else {
            iv_expense.setVisibility(View.GONE);
        }

        setUpViewPager();

        // Opens the date picker for the current tab. The trip and alert tabs pass their
        // filter_type, and the history tab also passes the speed and stop filters and the asset's
        // limiter feature. The helper is kept so onBackPressed can dismiss its calendar, and other
        // tabs do nothing.
        iv_calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GenericFragment tabFragment = dashboardViewPagerAdapter.getCurrentFragment();
                if (tabFragment instanceof AssetTripFragment) {
                    datePickerHelper = new DatePickerHelper(instance, TrackApplication.background, true, (AssetTripFragment) tabFragment, ((AssetTripFragment) tabFragment).filter_type);
                } else if (tabFragment instanceof AssetAlertFragment) {
                    datePickerHelper = new DatePickerHelper(instance, TrackApplication.background, true, (AssetAlertFragment) tabFragment, ((AssetAlertFragment) tabFragment).filter_type);
                } else if (tabFragment instanceof AssetHistoryFragment) {
                    datePickerHelper = new DatePickerHelper(instance, TrackApplication.background, (AssetHistoryFragment) tabFragment, isSpeedFilterApplied, isStopageFilterApplied, speedLimit, stopageLimit, ((AssetHistoryFragment) tabFragment).filter_type, asset.getFeatures().isFilterLimitor());
                }
            }
        });

        iv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GenericFragment tabFragment = dashboardViewPagerAdapter.getCurrentFragment();
                if (tabFragment instanceof AssetAlertFragment) {
                    ((AssetAlertFragment) tabFragment).showFilter();
                }
            }
        });

        iv_expense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked again at click time because polling may have replaced the asset since
                // the icon was shown.
                if (asset != null && asset.getExpPaymentInfo() != null && (!asset.getExpPaymentInfo().isEmpty())) {
                    expenseDetailDialog(asset);
                }
            }
        });

        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GenericFragment tabFragment = dashboardViewPagerAdapter.getCurrentFragment();
                if (tabFragment instanceof DocumentListFragment) {
                    if (asset != null) {
                        // A null document id opens the dialog for a new document on this asset.
                        showDocumentDialog(null, asset.getAssetType(), asset.getId(), true);
                    }
                }
            }
        });

        iv_veh_edit.setVisibility(Utils.getPermissionVisibility(instance, getResources().getString(R.string.asset_edit)));
        iv_veh_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddVehicleDialog();
            }
        });

        forcePunchView();
        View header_layout = (View) findViewById(R.id.header_layout);
        ImageView btnHome = (ImageView) findViewById(R.id.btnHome);
        // The header slider color tints the home button, the action icons and both border views.
        btnHome.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        ((ImageView) findViewById(R.id.iv_veh_edit)).setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        ((ImageView) findViewById(R.id.iv_share)).setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        ((ImageView) findViewById(R.id.iv_calendar)).setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        ((ImageView) findViewById(R.id.iv_done)).setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        ((ImageView) findViewById(R.id.iv_expense)).setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        ((ImageView) findViewById(R.id.iv_add)).setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        findViewById(R.id.view_boarder).setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        findViewById(R.id.view_boarder_reff).setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        iv_filter.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));


        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), header_layout);
        LinearLayout sec_header = (LinearLayout) findViewById(R.id.ll_sec_header);
        ((TextView) findViewById(R.id.title)).setVisibility(View.GONE);
        sec_header.setVisibility(View.VISIBLE);
        tv_header_name = (FontTextView) findViewById(R.id.tv_header_name);
        tv_header_no = (FontTextView) findViewById(R.id.tv_header_no);
        imei_lock = (FontTextView) findViewById(R.id.imei_lock);

        imei_lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After the user confirms, process(1) sends the unlock request; the type-1 branch
                // of onResponse hides this label when the reply succeeds.
                ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                    @Override
                    public void onYes() {
                        Utils.showProgress(Utils.getLocaleValue(instance, getResources().getString(R.string.loading)), false, instance);
                        process(1);
                    }

                    @Override
                    public void onNo() {

                    }
                }, Utils.getLocaleValue(instance, getResources().getString(R.string.are_sure)), "Confirm to unlock", null).show(getSupportFragmentManager(), Utils.getLocaleValue(instance, getResources().getString(R.string.confirm)));
            }
        });

        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), tv_header_name);
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), tv_header_no);
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), imei_lock);
        // The share action is wired only if the asset loaded at setup has a share text, but the
        // text is read from the current asset at click time.
        if (asset.getShareDesc() != null) {
            iv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    String shareBody = asset.getShareDesc();
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(sendIntent, "Share via"));
                }
            });
        }
        refresh();
    }

    /**
     * Looks through the configured accounts for the current user's customer and sets the flag when
     * that account has the traffic feature. Once an asset is loaded, the asset's own traffic flag
     * is returned instead, so the account result counts only while the asset is null.
     */
    public boolean customerShowTraffic() {
        boolean shareTrfic = false;
        if (application != null && application.getConfig() != null && application.getConfig().getCustomer() != null && application.getConfig().getCustomer().getAccounts() != null) {
            if (application.getCurrentUser() != null) {
                for (Account ac : application.getConfig().getCustomer().getAccounts()) {
                    if (ac.getCustomerId().equalsIgnoreCase(application.getCurrentUser().getCustomerId())) {
                        if (ac.getFeatures().isTraffic()) {
                            shareTrfic = true;
                        }
                    }
                }
            }
        }
        if (asset != null) {
            return asset.isTraffic();
        }
        return shareTrfic;
    }

    /**
     * Reuses one dialog and returns early if it is already showing. Each open resets the content
     * view and adds one row per key/value pair. The dialog cannot be cancelled, so only the close
     * button dismisses it.
     */
    public void expenseDetailDialog(Asset asset) {
        if (expenseDetailDialog != null && expenseDetailDialog.isShowing()) {
            return;
        }

        if (expenseDetailDialog == null) {
            expenseDetailDialog = new Dialog(instance);
            expenseDetailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        expenseDetailDialog.setContentView(R.layout.dialog_expense_details);
        expenseDetailDialog.show();
        expenseDetailDialog.setCancelable(false);
        // The window size is set after show() so the dialog spans the full width and wraps its
        // rows in height.
        expenseDetailDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout ll_details = expenseDetailDialog.findViewById(R.id.ll_details);
        FontBoldTextView tv_header = expenseDetailDialog.findViewById(R.id.tv_header);
        tv_header.setTextColor(Color.BLACK);
        ll_details.removeAllViews();

        for (KeyValue keyValue : asset.getExpPaymentInfo()) {
            View view = LayoutInflater.from(instance).inflate(R.layout.expense_payment_item, null);
            FontTextView tvDetails = view.findViewById(R.id.tv_value);
            FontBoldTextView tvKey = view.findViewById(R.id.tv_key);
            tvKey.setTextColor(Color.BLACK);
            tvDetails.setText(keyValue.getValue());
            tvKey.setText(keyValue.getKey());
            ll_details.addView(view);
        }

        View iv_close = expenseDetailDialog.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expenseDetailDialog.dismiss();
            }
        });
    }

    /**
     * The dialog is dropped after dismissal, so the next genericLoaderStart builds a new one.
     */
    public void genericLoaderClose() {
        if (genericLoaderDialog != null && genericLoaderDialog.isShowing()) {
            genericLoaderDialog.dismiss();
            genericLoaderDialog = null;
        }
    }

    /**
     * Shows a non-cancellable loader dialog; it does nothing while the loader is already showing,
     * so repeated starts need only one genericLoaderClose.
     */
    public void genericLoaderStart() {
        if (genericLoaderDialog != null && genericLoaderDialog.isShowing()) {
            return;
        }

        if (genericLoaderDialog == null) {
            genericLoaderDialog = new Dialog(instance);
            genericLoaderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        genericLoaderDialog.setContentView(R.layout.dialog_uplaod_images);
        genericLoaderDialog.show();
        genericLoaderDialog.setCancelable(false);
        genericLoaderDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);


    }

    public Asset getAsset() {
        return asset;
    }

    @Override
    public void handleMemory() {
        TrackAPIManager.getInstance().init(configCallBack);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public boolean isAvailable() {
        // Becomes false as soon as the activity is finishing.
        return !this.isFinishing();
    }

    @Override
    public boolean loaded() {
        // True only when a current user exists and the application reports its data as loaded;
        // polling and handelIntent use this to choose between the config path and a direct asset
        // request.
        return application.getCurrentUser() != null && application.loaded();
    }

    @Override
    public void logout() {
        // commit() writes the removal synchronously before the login screen starts, and the flags
        // clear the whole task so back cannot return here.
        usrPref.edit().remove("userpref_v1").commit();
        application.setUser(null);
        Intent i = new Intent(this, LoginActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 means a screen started from here returned a push action. Otherwise an
        // open add-photo dialog takes the result first, and only then the registered listener
        // does.
        if (requestCode == 1) {
            Utils.hideProgress(this);
            if (resultCode == Activity.RESULT_OK) {
                pushHandleAction(data.getStringExtra(ACTION_EXT));
            }
        } else if (addPhotoDialog != null && addPhotoDialog.isShowing()) {
            addPhotoDialog.onActivityResult(requestCode, resultCode, data);
        } else if (onActivityResult != null) {
            onActivityResult.activityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Constants.REFRESH_DATA = true;
        if (isTaskRoot()) {
            SendIntentHelper sendIntentHelper = new SendIntentHelper(this, "show_home", null);
            sendIntentHelper.send();
        }
        if (datePickerHelper != null) {
            datePickerHelper.dismissCalendarDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // application and instance are set before handelIntent, and mHandler before onResume
        // starts polling, because both use them.
        application = (TrackApplication) getApplication();
        instance = this;
        usrPref = getSharedPreferences("TlpLocalPref", Context.MODE_PRIVATE);
        setContentView(R.layout.activity_device_detail);
        mHandler = new Handler();
        findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        handelIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLogOut(int i) {
        logout();
    }

    @Override
    public void onMessageReceive(Map message) {
        if (message != null && message.get(ACTION_EXT) != null) {
            pushHandleAction((String) message.get(ACTION_EXT));
        }
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent() still returns the original intent, so setUpViewPager keeps reading
        // "tabSelected" from it rather than from this one.
        handelIntent(intent);
    }

    public void onRequestTimeOut() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the polling started in onResume, so no asset requests are sent while the screen is
        // in the background.
        stopPolling();
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_LOCATION || requestCode == REQUEST_PERMISSION_CAMERA || requestCode == REQUEST_PERMISSION_WRITE || requestCode == REQUEST_PERMISSION_RECORD || requestCode == REQUEST_PERMISSION_LOCATION_SHOW_CURRENT) {
            boolean denied = grantResults.length == 0;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    openDialogIfPermissionFailed(Utils.getLocaleValue(instance, getResources().getString(R.string.open_settings)));
                    denied = true;
                    break;
                }
            }

            if (denied) return;
            if (permissionReceived != null) {
                permissionReceived.onPermissionReceived(requestCode);
                permissionReceived = null;
            } else {
                GenericToast.getInstance(getContext()).show("Permission received!! Please try now", Toast.LENGTH_SHORT);
            }
        }
    }


    @Override
    public void onResponse(GenericResponse response, APIError error, int type) {
        // Cleared on every response, so only the first request asks for daily playback.
        daily_playback = null;
        Utils.hideProgress(instance);
        // Type 0 is the asset fetch; the response replaces the asset, and setupView runs only when
        // no asset was held before.
        if (type == 0) {
            if (!Utils.handleResponse(this, error, response, this, false, true, true, type, false, null)) {
                return;
            }
            Asset asset = (Asset) response;
            // The field is assigned before setupView because setupView reads this.asset.
            if (this.asset == null) {
                this.asset = asset;
                setupView();
            } else {
                this.asset = asset;
            }
            if(asset!=null) {
                // Playback points are copied only while locs is empty, so later polls do not
                // append the same points again.
                if (asset.getDailyPlayback() != null && (!asset.getDailyPlayback().isEmpty()) && locs.isEmpty()) {
                    locs.addAll(asset.getDailyPlayback());
                }
                this.asset = asset;
                forcePunchView();
                refresh();
                GenericFragment tabFragment = dashboardViewPagerAdapter.getCurrentFragment();
                // Only the live and settings tabs are refreshed on each poll; the other tabs
                // refresh when scrolled to.
                if (tabFragment instanceof AssetLiveFragment || tabFragment instanceof AssetSettingFragment) {
                    tabFragment.refresh();
                }
            }

        }else if(type == 1){
            if (!Utils.handleResponse(this, error, response, this, false, true, false, type, false, null)) {
                return;
            }
            if(response.isS()){
                imei_lock.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // startPolling runs the task at once, so a resume triggers an immediate asset request when
        // loaded.
        startPolling();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The SDK is told about start and stop in matching lifecycle callbacks.
        TaldatorSDK.getInstance(this).onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        TaldatorSDK.getInstance(this).onStop(this);
    }

    @Override
    public void process(int type) {
        if (assetId != null) {
            if(type == 0) {
                TrackAPIManager.getInstance().device(this, application.getConfig().getUrls().get("asset"), application.getCurrentUser(), assetId, daily_playback);
            }else if(type == 1){
                TrackAPIManager.getInstance().unlock(this, application.getConfig().getUrls().get("asset/unlock/login"), application.getCurrentUser(), assetId, type);
            }
        } else {
            onBackPressed();
        }
    }

    public void refreshDocumentsView() {
        // Refreshes the document list only if it is the tab currently shown.
        GenericFragment tabFragment = dashboardViewPagerAdapter.getCurrentFragment();
        if (tabFragment instanceof DocumentListFragment) {
            ((DocumentListFragment) tabFragment).refresh();
        }
    }

    @Override
    public Object getEntity(int type) {
        return null;
    }

    // Loads the app configuration and user before the asset itself is requested
    APICallBack configCallBack = new APICallBack() {
        // Always reports available, so config responses are handled even while the activity is
        // finishing.
        @Override
        public boolean isAvailable() {
            return true;
        }

        @Override
        public Context getContext() {
            return instance;
        }

        @Override
        public void onResponse(GenericResponse response, APIError error, int type) {
            Utils.hideProgress(instance);
            // If the response does not pass Utils.handleResponse, only the progress is hidden and
            // nothing else happens.
            if (Utils.handleResponse(this, error, response, instance, true, type)) {
                if (type == 0) {
                    ConfigResponse configResponse = (ConfigResponse) response;
                    application.setConfig(configResponse);
                    // With a customer, settings and cluster view are applied, the user is read
                    // back from preferences, and the user's id and email are mapped in the SDK
                    // before the asset request starts. Without a customer, the SDK user is
                    // unmapped and the screen closes.
                    if (configResponse.getCustomer() != null) {
                        application.setSettings(configResponse.getCustomer().getAppSettings());
                        application.applyClusterView(configResponse.getCustomer().getAppSettings().isCluster());
                        application.setUser(Utils.readUserFromPref(instance));
                        Map<String, String> map = new HashMap<>();
                        map.put("id", application.getCurrentUser().getId());
                        map.put("email", application.getCurrentUser().getEmail());
                        TaldatorSDK.getInstance(instance).mapUser(map);
                        instance.process(0);
                    } else {
                        TaldatorSDK.getInstance(instance).unMapUser();
                        instance.finish();
                    }
                }
            }
        }

        @Override
        public void onRequestTimeOut() {

        }

        @Override
        public void onNetworkErrorClose() {

        }

        @Override
        public void onLogOut(int i) {
        }

        @Override
        public void process(int type) {
            // Both the first load and handleMemory start the config request from here.
            TrackAPIManager.getInstance().init(configCallBack);
        }

        @Override
        public Object getEntity(int type) {
            return null;
        }
    };

    /**
     * Runs pollTask directly, which requests the asset if loaded and schedules the next run.
     */
    void startPolling() {
        pollTask.run();
    }

    public void setAsset(Asset asset) {
        this.asset = asset;
    }

    /**
     * Any earlier photo dialog is dismissed first; the new one is kept so onActivityResult can
     * forward results to it while it shows.
     */
    public void showAddPhotoDialog(boolean cameraPermission, boolean storagePermission, OnAddPhoto callbacksAdd) {
        if (addPhotoDialog != null) {
            addPhotoDialog.dismiss();
            addPhotoDialog = null;
        }
        addPhotoDialog = new AddPhotoDialog(this, cameraPermission, storagePermission, callbacksAdd);
        addPhotoDialog.show();
    }

    public void showAddVehicleDialog() {
        if (addVehicleDialog != null) {
            addVehicleDialog.dismiss();
            addVehicleDialog = null;
        }
        // Needs a loaded asset, since the asset type is read here.
        addVehicleDialog = new CreateEditAssetDialog(this, asset, asset.getAssetType());
        addVehicleDialog.show();
    }

    /**
     * An open document dialog is replaced. When the new one is dismissed, the add icon is
     * re-evaluated and, if REFRESH_DATA is set, the flag is cleared and the document tab is
     * reloaded.
     */
    public void showDocumentDialog(String documentId, String assetType, String assetId, Boolean isEditable) {
        if (addDocumentDialog != null && addDocumentDialog.isShowing()) {
            addDocumentDialog.dismiss();
            addDocumentDialog = null;
        }
        addDocumentDialog = new AddDocumentDialog(this, documentId, assetType, assetId, isEditable);
        addDocumentDialog.show();
        addDocumentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                addDocIconVisible();
                if (Constants.REFRESH_DATA) {
                    Constants.REFRESH_DATA = false;
                    GenericFragment tabFragment = dashboardViewPagerAdapter.getCurrentFragment();
                    if (tabFragment instanceof DocumentListFragment) {
                        ((DocumentListFragment) tabFragment).refresh();
                    }
                }
            }
        });
    }

    /**
     * Dismisses any earlier driver dialog before showing one for the given id and editable flag.
     */
    public void showDriverDialog(String id, Boolean editable) {
        if (driverDialog != null) {
            driverDialog.dismiss();
            driverDialog = null;
        }
        driverDialog = new DriverDialog(this, id, editable);
        driverDialog.show();
    }

    /**
     * An open route dialog is dismissed before one for the new route is shown.
     */
    public void showRouteInfoDialog(AssetRouteResponse route) {
        if (routeInfoDialog != null && routeInfoDialog.isShowing()) {
            routeInfoDialog.dismiss();
            routeInfoDialog = null;
        }
        routeInfoDialog = new RouteInfoDialog(this, route);
        routeInfoDialog.show();
    }

    /**
     * The trip fragment is passed to the map dialog only when it is the current tab; otherwise
     * null is passed.
     */
    public void showMap(final Trip trip) {
        GenericFragment tabFragment = dashboardViewPagerAdapter.getCurrentFragment();
        final AssetTripFragment activityTripFragment;
        if (tabFragment instanceof AssetTripFragment) {
            activityTripFragment = (AssetTripFragment) tabFragment;
        } else {
            activityTripFragment = null;
        }
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GoogleMapDialogFragment fragment = GoogleMapDialogFragment.newInstance(trip, null, activityTripFragment);
                if (!fragment.isAdded()) {
                    fragment.show(getSupportFragmentManager(), "gmap");
                }
            }
        });
    }


    /**
     * A Handler created here uses the calling thread's Looper. After 200 ms the dialog is shown on
     * the UI thread under the "genMap" tag, the same tag showOnMap uses.
     */
    public void showOnLocMap(final GeoData data, final OnGetLocation onGetLocation, LinkedHashMap<String, Object> markers) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        LocationSearchMapDialog fragment = LocationSearchMapDialog.newInstance(data, onGetLocation, markers);
                        if (!fragment.isAdded()) {
                            fragment.show(getSupportFragmentManager(), "genMap");
                        }
                    }
                });
            }
        }, 200);
    }

    /**
     * Builds the map dialog from the model and shows it on the UI thread under the "genMap" tag.
     */
    public void showOnMap(final MapModel mapModel) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GenericMapDialog fragment = GenericMapDialog.newInstance(mapModel);
                if (!fragment.isAdded()) {
                    fragment.show(getSupportFragmentManager(), "genMap");
                }
            }
        });
    }

    /**
     * Any earlier place dialog is dismissed before a new one opens for the given position, place
     * and mode.
     */
    public void showPlaceCreateDialog(LatLng latLng, Place place, int mode) {
        if (placeCreateDialog != null) {
            placeCreateDialog.dismiss();
            placeCreateDialog = null;
        }
        placeCreateDialog = new PlaceCreateDialog(this, latLng, place, mode);
        placeCreateDialog.show();
    }

    /**
     * Removes any pending runs of pollTask from mHandler; a run already in progress still reposts
     * itself in its finally block.
     */
    void stopPolling() {
        mHandler.removeCallbacks(pollTask);
    }
}
