/*
 * Runs the app's main screen: a drawer menu, a header with action icons, and a content frame whose
 * fragment is picked from the customer's channel tree. onCreate sends the user to StartActivity
 * when no user or config is loaded. Otherwise it wires each header icon to act on whichever
 * GenericFragment is in the content frame, and onPostCreate then selects the saved, pushed or
 * first channel. Push actions from intent extras, in-app messages and the asset screen's result
 * all pass through pushHandleAction, which may switch the user's customer and call the info API
 * before opening an asset. API replies return through onResponse keyed by an int type (0 logout, 1
 * info, 2 document delete), and the static Constants.REFRESH_DATA flag lets other screens and
 * dialogs ask for a reload of the shown list.
 */
package com.cyrobex.track;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnActivityResult;
import com.cyrobex.track.api.listeners.OnAddPhoto;
import com.cyrobex.track.api.listeners.OnFomMulData;
import com.cyrobex.track.api.listeners.OnGetLocation;
import com.cyrobex.track.api.listeners.OnSuccess;
import com.cyrobex.track.api.listeners.PermissionReceiver;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.Constants;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.AddDocumentDialog;
import com.cyrobex.track.dialog.AddGeoFenceDialog;
import com.cyrobex.track.dialog.AddUserDialog;
import com.cyrobex.track.dialog.AssetListRouteDialog;
import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.dialog.CreateEditAssetDialog;
import com.cyrobex.track.dialog.DriverDialog;
import com.cyrobex.track.dialog.FormMultipleDataDialog;
import com.cyrobex.track.dialog.GenericMapDialog;
import com.cyrobex.track.dialog.GoogleMapDialogFragment;
import com.cyrobex.track.dialog.MultiUserDialog;
import com.cyrobex.track.dialog.PlaceCreateDialog;
import com.cyrobex.track.dialog.RingtoneSettingDialog;
import com.cyrobex.track.dialog.RouteMapDialog;
import com.cyrobex.track.dialog.RouteUserAttachDialog;
import com.cyrobex.track.dialog.SettingPushDialog;
import com.cyrobex.track.dialog.StoppageDialog;
import com.cyrobex.track.dialog.TrackerDetailsDialog;
import com.cyrobex.track.dialog.UserResetPassDialog;
import com.cyrobex.track.fragment.DocumentListFragment;
import com.cyrobex.track.fragment.DriverFragment;
import com.cyrobex.track.fragment.FeedbackFragment;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.fragment.GeoFenceCreateFragment;
import com.cyrobex.track.fragment.GeoFenceListFragment;
import com.cyrobex.track.fragment.MenuFragment;
import com.cyrobex.track.fragment.MessageFragment;
import com.cyrobex.track.fragment.PlaceListFragment;
import com.cyrobex.track.fragment.PlaceMapCreateFragment;
import com.cyrobex.track.fragment.RouteFragment;
import com.cyrobex.track.fragment.RouteTabFragment;
import com.cyrobex.track.fragment.SettingsFragment;
import com.cyrobex.track.fragment.UserListFragment;
import com.cyrobex.track.fragment.WebFragment;
import com.cyrobex.track.fragment.asset.AlertsFragment;
import com.cyrobex.track.fragment.asset.AssetGroupFragment;
import com.cyrobex.track.fragment.asset.DashboardFragment;
import com.cyrobex.track.fragment.asset.FuelSettingFragment;
import com.cyrobex.track.fragment.asset.InsightsFragment;
import com.cyrobex.track.fragment.asset.ReportV2Fragment;
import com.cyrobex.track.fragment.asset.TrackerListFragment;
import com.cyrobex.track.fragment.asset.TripFragment;
import com.cyrobex.track.fragment.asset.VehicleFragment;
import com.cyrobex.track.helper.AddPhotoDialog;
import com.cyrobex.track.helper.DatePickerHelper;
import com.cyrobex.track.helper.NotificationDialogHelper;
import com.cyrobex.track.model.GeoData;
import com.cyrobex.track.model.GeoTargetResponse;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.MapModel;
import com.cyrobex.track.model.Place;
import com.cyrobex.track.model.Trip;
import com.cyrobex.track.model.UserResponse;
import com.cyrobex.track.response.Account;
import com.cyrobex.track.response.AppChannel;
import com.cyrobex.track.response.ChannelType;
import com.cyrobex.track.response.ConfigResponse;
import com.cyrobex.track.response.CustomerResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.RouteGetResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.GenericToast;
import com.cyrobex.track.views.TrackOlapActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.taldator.sdk.InAppPushReceiver;
import com.taldator.sdk.TaldatorSDK;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The main screen: the drawer menu (MenuFragment), the header, and the content of the chosen
 * channel. It handles push actions of the form "kind:arg1:arg2" like AssetDetailActivity.
 */
public class BaseActivity extends AppCompatActivity implements APICallBack, TrackOlapActivity, InAppPushReceiver {

    /**
     * Key of the intent extra and push message entry that carries a colon-separated action such as
     * "asset:<assetId>:<customerId>", "screen:<channelType>" or "log_out".
     */
    public static final String ACTION_EXT = "mx-ext";
    public static String currentChatUserId;
    /**
     * Request code for the asset detail screen. onActivityResult reads an action back only for
     * this code and hands every other code to the onActivityResult hook.
     */
    public static final int DEVICE_DETAIL = 1;

    /**
     * Pixel sizes of 5dp and 10dp for this display, scaled by density in onCreate and truncated by
     * the int cast. For example, density 2.75 gives 13 and 27.
     */
    public int DP_5, DP_10;
    public boolean showNoDataText = true;
    /**
     * Set by whoever requests a runtime permission. onRequestPermissionsResult calls it once, when
     * all requested results are granted, and then clears it, so each request must set it again.
     */
    public PermissionReceiver permissionReceived;
    /**
     * Receives the results of every request code except DEVICE_DETAIL. It stays set until
     * something replaces it.
     */
    public OnActivityResult onActivityResult;

    /**
     * The same object as this, kept so the anonymous callbacks below can pass the activity without
     * qualifying this.
     */
    private BaseActivity instance;
    private TrackApplication application;
    /**
     * Private preferences file. logout removes the stored user entry from it.
     */
    private SharedPreferences usrPref;
    private MenuFragment menuFragment;
    private DrawerLayout drawerLayout;
    private TextView tv_header_title;
    /**
     * Header icons. onMenuItemSelected and the show...Fragment methods set their visibility for
     * each new screen.
     */
    private View iv_create, iv_delete, iv_share, iv_calendar, iv_filter;
    /**
     * Channel whose screen is shown now. It is null until the first selection and is reset to null
     * when the customer changes, which lets handleIntent tell whether any screen was chosen yet.
     */
    private AppChannel currentChannel;
    /**
     * Blocking loader, created lazily by genericLoaderStart and dropped again by
     * genericLoaderClose.
     */
    private Dialog genericLoaderDialog;
    private NotificationDialogHelper notificationDialogHelper;
    private MultiUserDialog multiUserDialog;
    private AddPhotoDialog addPhotoDialog;
    /**
     * Asset to open once the info call for a switched customer succeeds (onResponse type 1).
     */
    private String pendingAssetId;
    /**
     * Customer id in effect before a push switched accounts. A failed info reply restores it
     * through restoreCustomer, and a successful one clears it.
     */
    private String previousCustomerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        application = (TrackApplication) getApplication();
        usrPref = getSharedPreferences("TlpLocalPref", Context.MODE_PRIVATE);
        DP_5 = (int) (5 * getResources().getDisplayMetrics().density);
        DP_10 = (int) (10 * getResources().getDisplayMetrics().density);
        // After process death the config and user are gone: the start screen loads them again.
        if (!loaded()) {
            startActivity(new Intent(this, StartActivity.class));
            finish();
            return;
        }
        // The layout is set only after the loaded check, so none of the view wiring below runs for
        // a screen that is already redirecting and finishing.
        setContentView(R.layout.activity_base);
        Utils.setTaskBarColored(this);
        drawerLayout = findViewById(R.id.drawer_layout);
        tv_header_title = findViewById(R.id.tv_header_title);
        iv_create = findViewById(R.id.iv_create);
        // The add icon acts on the type of the fragment in the content frame. A fragment type not
        // listed here makes the click do nothing.
        iv_create.setOnClickListener(v -> {
            GenericFragment fragment = currentFragment();
            if (fragment instanceof AssetGroupFragment) {
                // The icon is hidden before the group fragment's create call, so another tap
                // cannot start a second create. The next onMenuItemSelected shows it again.
                iv_create.setVisibility(View.GONE);
                ((AssetGroupFragment) fragment).CreateAssetGroup(null, null, false);
            } else if (fragment instanceof DriverFragment) {
                showDriverDialog(null, true);
            } else if (fragment instanceof VehicleFragment) {
                // An assets channel creates an ASSET and any other channel showing VehicleFragment
                // creates a VEHICLE, matching the type onMenuItemSelected gave the fragment.
                new CreateEditAssetDialog(this, null, currentChannel.getChannelType() == ChannelType.assets ? "ASSET" : "VEHICLE").show();
            } else if (fragment instanceof UserListFragment) {
                showAddUserDialog(null, null, null);
            } else if (fragment instanceof DocumentListFragment) {
                // A document added from the header is tied to the current user's customer with
                // action type CUSTOMER.
                showDocumentDialog(null, "CUSTOMER", application.getCurrentUser().getCustomerId(), true);
            } else if (fragment instanceof PlaceListFragment) {
                showPlaceCreateFragment(null);
            } else if (fragment instanceof GeoFenceListFragment) {
                // Type 1 is the new-geofence mode. showGeoFenceCreateFragment offers delete only
                // for type 2.
                showGeoFenceCreateFragment(1, null);
            } else if (fragment instanceof RouteFragment) {
                // The route map wants the location; the answer opens it (RouteFragment.onPermissionReceived).
                permissionReceived = fragment;
                // Request code 1 is passed back to onPermissionReceived when access is granted. If
                // any result is denied, permissionReceived stays as set here.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            } else if (fragment instanceof RouteTabFragment) {
                ((RouteTabFragment) fragment).updateRoute();
            }
        });
        // The place and geofence screens offer delete (and share) from the header.
        iv_delete = findViewById(R.id.iv_delete);
        iv_share = findViewById(R.id.iv_share);
        // Delete applies only on the place or geofence editor. These are the screens where the
        // delete icon can be visible.
        iv_delete.setOnClickListener(v -> {
            GenericFragment fragment = currentFragment();
            if (fragment instanceof PlaceMapCreateFragment) {
                ((PlaceMapCreateFragment) fragment).placeDelete();
            } else if (fragment instanceof GeoFenceCreateFragment) {
                ((GeoFenceCreateFragment) fragment).geoFenceDelete();
            }
        });
        iv_share.setOnClickListener(v -> {
            GenericFragment fragment = currentFragment();
            if (fragment instanceof PlaceMapCreateFragment) {
                ((PlaceMapCreateFragment) fragment).sharePlace();
            }
        });
        iv_calendar = findViewById(R.id.iv_calendar);
        iv_calendar.setOnClickListener(v -> showDateFilter());
        iv_filter = findViewById(R.id.iv_filter);
        // The filter icon is shown only on the alerts channel, so only AlertsFragment is handled
        // here.
        iv_filter.setOnClickListener(v -> {
            if (currentFragment() instanceof AlertsFragment) ((AlertsFragment) currentFragment()).showFilter();
        });
        // The toolbar takes the application's primary colour.
        findViewById(R.id.toolbar).setBackgroundColor(TrackApplication.primary);
        menuFragment = new MenuFragment();
        // commitNow attaches the menu fragment synchronously, so setUp on the next line works on
        // an attached fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.navigation_drawer, menuFragment).commitNow();
        menuFragment.setUp(R.id.navigation_drawer, drawerLayout, findViewById(R.id.iv_menu));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The menu's views exist from onStart on, so the first (or the saved) channel is chosen here.
        if (menuFragment != null) {
            // The channel id saved in onSaveInstanceState is searched for anywhere in the channel
            // tree. It is null when there is no saved state or the id no longer exists.
            AppChannel saved = savedInstanceState == null ? null : findChannelById(application.getConfig().getCustomer().getChannels(), savedInstanceState.getString("channel"));
            if (saved != null) {
                onMenuItemSelected(saved);
            } else {
                // A fresh start, or a saved id without a match, leaves the choice to the launching
                // intent.
                handleIntent(getIntent());
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the channel id is stored. onPostCreate looks it up again in the current config
        // after recreation.
        super.onSaveInstanceState(outState);
        if (currentChannel != null) {
            outState.putString("channel", currentChannel.getId());
        }
    }

    /**
     * Puts back the customer id that a push switched away from. Nothing happens when no switch is
     * pending.
     */
    private void restoreCustomer() {
        if (previousCustomerId != null) {
            application.getCurrentUser().setCustomerId(previousCustomerId);
            previousCustomerId = null;
        }
    }

    /**
     * Handles a show_home action or a pushed action extra, then makes sure some channel is shown.
     */
    private void handleIntent(Intent intent) {
        String action = intent.getStringExtra(ACTION_EXT);
        if ("show_home".equals(intent.getAction())) {
            onMenuItemSelected(firstChannel(application.getConfig().getCustomer().getChannels()));
        } else if (action != null) {
            // The extra is removed before acting, so a later handleIntent on the same intent
            // object does not repeat the action.
            intent.removeExtra(ACTION_EXT);
            pushHandleAction(action);
        }
        // A push that opened another screen (an asset) leaves the first channel behind it.
        if (currentChannel == null && !isFinishing() && !application.getConfig().getCustomer().getChannels().isEmpty()) {
            // Runs only when nothing is selected yet, the activity is not finishing and the
            // customer has channels. For example, after "log_out" has called finish(), no screen
            // is loaded.
            onMenuItemSelected(firstChannel(application.getConfig().getCustomer().getChannels()));
        }
    }

    /**
     * Follows the first sub-channel at each level down to a leaf: channels A → B → C give C.
     * get(0) needs at least one top-level channel, which notificationShow and the fallback in
     * handleIntent check first.
     */
    private AppChannel firstChannel(List<AppChannel> channels) {
        AppChannel channel = channels.get(0);
        while (channel.getSubChannels() != null && !channel.getSubChannels().isEmpty()) {
            channel = channel.getSubChannels().get(0);
        }
        return channel;
    }

    /**
     * Splits on ':', so an id containing a colon shifts the parts. For example, "asset:42:7" gives
     * kind asset, asset 42 and customer 7. An action with too few parts, or an unknown kind, is
     * ignored.
     */
    private void pushHandleAction(String action) {
        String[] actions = action.split(":");
        if (actions[0].equals("log_out")) {
            logout();
        } else if (actions[0].equals("asset") && actions.length > 2) {
            // When the pushed customer equals the current one, the asset opens at once without any
            // API call.
            if (!actions[2].equals(application.getCurrentUser().getCustomerId())) {
                // The asset is in another account of the user: switch to it (info), then open it.
                pendingAssetId = actions[1];
                previousCustomerId = application.getCurrentUser().getCustomerId();
                application.getCurrentUser().setCustomerId(actions[2]);
                // The info request (type 1) reloads the switched customer. onResponse then opens
                // pendingAssetId, or restores the old customer id if the reply fails.
                process(1);
                return;
            }
            openAsset(actions[1]);
        } else if (actions[0].equals("screen") && actions.length > 1) {
            // The name is compared with channel type names, ignoring case. For example,
            // "screen:ALERTS" selects the first alerts channel found depth-first, and a name that
            // matches nothing changes nothing.
            AppChannel channel = findChannel(application.getConfig().getCustomer().getChannels(), actions[1]);
            if (channel != null) {
                onMenuItemSelected(channel);
            }
        }
    }

    /**
     * Started for a result so the asset screen can hand back a further ACTION_EXT action, which
     * onActivityResult runs.
     */
    private void openAsset(String assetId) {
        Intent intent = new Intent(this, AssetDetailActivity.class);
        intent.putExtra("data", assetId);
        startActivityForResult(intent, DEVICE_DETAIL);
    }

    /**
     * Depth-first search: a parent is checked before its sub-channels. A channel with a null type
     * is skipped, but its sub-channels are still searched. A null list yields null.
     */
    private AppChannel findChannel(List<AppChannel> channels, String name) {
        if (channels == null) return null;
        for (AppChannel channel : channels) {
            if (channel.getChannelType() != null && channel.getChannelType().name().equalsIgnoreCase(name)) {
                return channel;
            }
            AppChannel sub = findChannel(channel.getSubChannels(), name);
            if (sub != null) return sub;
        }
        return null;
    }

    /**
     * The same depth-first order as findChannel, matched on the channel id. A null id or list
     * returns null without searching.
     */
    private AppChannel findChannelById(List<AppChannel> channels, String id) {
        if (channels == null || id == null) return null;
        for (AppChannel channel : channels) {
            if (id.equals(channel.getId())) return channel;
            AppChannel sub = findChannelById(channel.getSubChannels(), id);
            if (sub != null) return sub;
        }
        return null;
    }

    public AppChannel getCurrentChannel() {
        return currentChannel;
    }

    /**
     * Switches the content to the chosen channel's screen and remembers it as current.
     */
    public void onMenuItemSelected(AppChannel appChannel) {
        // Null channels or types are ignored, so configCallBack passing a null currentChannel does
        // nothing.
        if (appChannel == null || appChannel.getChannelType() == null) return;
        Fragment fragment = null;
        switch (appChannel.getChannelType()) {
            // External links and store entries open in another app through ACTION_VIEW. The
            // header, the content and currentChannel stay as they were.
            case html_external:
            case store:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appChannel.getAction())));
                return;
            // Logout only opens the confirmation here. The current channel and screen are kept
            // until the session actually ends.
            case logout:
                logoutAction();
                return;
            // A call channel dials the number in its action and also leaves the current screen
            // unchanged.
            case call_phone:
                setUpCalling(appChannel);
                return;
            case html_intenal:
                WebFragment webFragment = new WebFragment();
                webFragment.setChannel(appChannel);
                fragment = webFragment;
                break;
            case dashboard:
                fragment = new DashboardFragment();
                break;
            case vehicles:
                fragment = VehicleFragment.newInstance("VEHICLE");
                break;
            case assets:
                fragment = VehicleFragment.newInstance("ASSET");
                break;
            case messages:
                fragment = new MessageFragment();
                break;
            case feedback:
                fragment = new FeedbackFragment();
                break;
            case settings:
                fragment = new SettingsFragment();
                break;
            case alerts:
                fragment = new AlertsFragment();
                break;
            case trips:
                fragment = new TripFragment();
                break;
            case insights:
                fragment = new InsightsFragment();
                break;
            case reportV2:
                fragment = new ReportV2Fragment();
                break;
            case places:
                fragment = new PlaceListFragment();
                break;
            case geofence:
                fragment = new GeoFenceListFragment();
                break;
            case admin:
                fragment = new UserListFragment();
                break;
            case asset_groups:
                fragment = new AssetGroupFragment();
                break;
            case documents:
                fragment = DocumentListFragment.newInstance(application.getCurrentUser().getCustomerId());
                break;
            case routes:
            case route:
                fragment = new RouteFragment();
                break;
            case fuel_setting:
                fragment = new FuelSettingFragment();
                break;
            case trackers:
                fragment = new TrackerListFragment();
                break;
            case driver:
                fragment = new DriverFragment();
                break;
            // A type without a case here still updates the header title and becomes current, but
            // the content frame keeps its old fragment.
            default:
                break;
        }
        // All add, delete and share icons are hidden first. Only the permission check for the new
        // screen type shows the add icon again.
        iv_create.setVisibility(View.GONE);
        iv_delete.setVisibility(View.GONE);
        iv_share.setVisibility(View.GONE);
        // Each list screen passes the permission key for creating its kind of item, so the add
        // icon appears only for users allowed to create it.
        if (fragment instanceof PlaceListFragment) {
            createIconVisibility(getString(R.string.place_add));
        } else if (fragment instanceof GeoFenceListFragment) {
            createIconVisibility(getString(R.string.geofence_add));
        }
        if (fragment instanceof AssetGroupFragment) createIconVisibility(getString(R.string.group_add));
        if (fragment instanceof DriverFragment) createIconVisibility(getString(R.string.driver_create));
        if (fragment instanceof VehicleFragment) createIconVisibility(getString(R.string.asset_add));
        if (fragment instanceof UserListFragment) createIconVisibility(getString(R.string.user_add));
        if (fragment instanceof DocumentListFragment) createIconVisibility(getString(R.string.emp_customer_document_upload));
        if (fragment instanceof RouteFragment) createIconVisibility(getString(R.string.route_create));
        ChannelType type = appChannel.getChannelType();
        // The calendar appears on alerts, trips, insights and reportV2, which are exactly the
        // screens showDateFilter can open a picker for.
        iv_calendar.setVisibility(type == ChannelType.alerts || type == ChannelType.trips || type == ChannelType.insights || type == ChannelType.reportV2 ? View.VISIBLE : View.GONE);
        iv_filter.setVisibility(type == ChannelType.alerts ? View.VISIBLE : View.GONE);
        // Set even when no fragment was created, so the saved state and the header follow the menu
        // choice.
        currentChannel = appChannel;
        updateHeaderTitle(appChannel.getName());
        if (fragment != null) {
            showContent(fragment);
        }
        menuFragment.refreshFragment();
    }

    /**
     * Applies the customer of a newly chosen account: its channels, the user's account, the menu
     * and the first screen of the new customer.
     */
    public void notificationShow(CustomerResponse customer) {
        TrackAPIManager.getInstance().handleChannels(customer);
        application.getConfig().setCustomer(customer);
        // Picks the account whose customer id matches the user's current customer. If several
        // match, the last one wins. If none match, the user keeps the account they had.
        for (Account account : customer.getAccounts()) {
            if (application.getCurrentUser().getCustomerId().equals(account.getCustomerId())) {
                application.getCurrentUser().setAccount(account);
            }
        }
        // Cluster view follows the new customer's app settings.
        application.applyClusterView(customer.getAppSettings().isCluster());
        if (multiUserDialog != null && multiUserDialog.isShowing()) {
            multiUserDialog.dismiss();
        }
        // Cleared so the old customer's channel cannot stay current. The new customer's first leaf
        // channel is then selected, but only if the customer has channels.
        currentChannel = null;
        menuFragment.refreshFragment();
        if (!customer.getChannels().isEmpty()) {
            onMenuItemSelected(firstChannel(customer.getChannels()));
        }
    }

    public void showNotificationDialog(CustomerResponse customer, String previousCustomerId) {
        // Only one notification dialog is kept: an open one is dismissed before the new one is
        // built. The multi-user and photo dialogs below follow the same rule.
        if (notificationDialogHelper != null) {
            notificationDialogHelper.dismiss();
        }
        notificationDialogHelper = new NotificationDialogHelper(instance, customer, null, previousCustomerId);
        notificationDialogHelper.show();
    }

    public void showMutliUserDialog() {
        if (multiUserDialog != null) {
            multiUserDialog.dismiss();
        }
        multiUserDialog = new MultiUserDialog(this, menuFragment, null);
        multiUserDialog.show();
    }

    public void showAddPhotoDialog(boolean cameraPermission, boolean storagePermission, OnAddPhoto callbacksAdd) {
        if (addPhotoDialog != null) {
            addPhotoDialog.dismiss();
        }
        addPhotoDialog = new AddPhotoDialog(this, cameraPermission, storagePermission, callbacksAdd);
        addPhotoDialog.show();
    }

    /**
     * True only when one of the configured customer's accounts has the user's current customer id
     * (ignoring case) and the traffic feature on. With no user or no accounts the answer is false.
     */
    public boolean customerShowTraffic() {
        if (application.getCurrentUser() != null && application.getConfig().getCustomer().getAccounts() != null) {
            for (Account ac : application.getConfig().getCustomer().getAccounts()) {
                if (ac.getCustomerId().equalsIgnoreCase(application.getCurrentUser().getCustomerId()) && ac.getFeatures().isTraffic()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The header's add icon follows the permission of what the current screen can create.
     */
    public void createIconVisibility(String permissionKey) {
        // Utils.getPermissionVisibility turns the permission key into a View visibility constant
        // for the add icon.
        iv_create.setVisibility(Utils.getPermissionVisibility(this, permissionKey));
    }

    private void showContent(Fragment fragment) {
        // commitAllowingStateLoss lets the swap happen even after the state was saved, for example
        // when an API reply arrives while the activity is stopped. In that case the new screen may
        // not be restored after recreation.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitAllowingStateLoss();
    }

    /**
     * The header's calendar opens the date range picker of the current list or report screen.
     */
    private void showDateFilter() {
        // Alerts and trips open the picker with the third argument true, insights and reports with
        // false. Each fragment is passed in together with its current filter_type.
        GenericFragment f = currentFragment();
        if (f instanceof AlertsFragment) {
            new DatePickerHelper(this, TrackApplication.background, true, (AlertsFragment) f, ((AlertsFragment) f).filter_type);
        } else if (f instanceof TripFragment) {
            new DatePickerHelper(this, TrackApplication.background, true, (TripFragment) f, ((TripFragment) f).filter_type);
        } else if (f instanceof InsightsFragment) {
            new DatePickerHelper(this, TrackApplication.background, false, (InsightsFragment) f, ((InsightsFragment) f).filter_type);
        } else if (f instanceof ReportV2Fragment) {
            new DatePickerHelper(this, TrackApplication.background, false, (ReportV2Fragment) f, ((ReportV2Fragment) f).filter_type);
        }
    }

    private GenericFragment currentFragment() {
        // Returns null when the frame is empty or holds something other than a GenericFragment, so
        // every caller's instanceof check simply fails.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return fragment instanceof GenericFragment ? (GenericFragment) fragment : null;
    }

    /**
     * Re-selects the first channel of the given type. This builds a fresh fragment, so the list is
     * loaded again. Nothing happens if the customer has no such channel.
     */
    private void reloadChannel(ChannelType type) {
        AppChannel channel = findChannel(application.getConfig().getCustomer().getChannels(), type.name());
        if (channel != null) {
            onMenuItemSelected(channel);
        }
    }

    public void showVehicleFragment() {
        reloadChannel(ChannelType.vehicles);
    }

    public void showAssetFragment() {
        reloadChannel(ChannelType.assets);
    }

    public void showAssetGroupFragment() {
        reloadChannel(ChannelType.asset_groups);
    }

    public void showListUserFragment() {
        reloadChannel(ChannelType.admin);
    }

    public void selectGeoFenceViaPlace() {
        reloadChannel(ChannelType.geofence);
    }

    /**
     * Reloads only when places is the current channel. On any other screen the call is ignored.
     */
    public void updateCustomerNameList() {
        if (currentChannel != null && currentChannel.getChannelType() == ChannelType.places) {
            onMenuItemSelected(currentChannel);
        }
    }

    public void showPlaceCreateFragment(String placeId) {
        // currentChannel and the title stay on the places channel while the editor is shown, so
        // the header still names the list.
        PlaceMapCreateFragment fragment = new PlaceMapCreateFragment();
        Bundle bundle = new Bundle();
        bundle.putString("placeId", placeId);
        fragment.setArguments(bundle);
        showContent(fragment);
        iv_create.setVisibility(View.GONE);
        // A null placeId means a new place, so delete and share stay hidden. An existing place
        // shows share, and shows delete only with the delete permission.
        iv_delete.setVisibility(placeId == null ? View.GONE : Utils.getPermissionVisibility(this, getString(R.string.place_delete)));
        iv_share.setVisibility(placeId == null ? View.GONE : View.VISIBLE);
    }

    public void showPlaceNameMap() {
        showPlaceCreateFragment(null);
    }

    public void showGeoFenceCreateFragment(int type, GeoTargetResponse geoTargetResponse) {
        // An existing geofence is passed to the editor as a Gson JSON string under "data". Without
        // one, the editor gets only the type.
        GeoFenceCreateFragment fragment = new GeoFenceCreateFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        if (geoTargetResponse != null) {
            bundle.putString("data", new Gson().toJson(geoTargetResponse));
        }
        fragment.setArguments(bundle);
        showContent(fragment);
        iv_create.setVisibility(View.GONE);
        // Only type 2 can show the delete icon, and only with the delete permission. The header
        // add icon always passes type 1.
        iv_delete.setVisibility(type == 2 ? Utils.getPermissionVisibility(this, getString(R.string.geofence_delete)) : View.GONE);
    }

    public void showRouteTabDetails(String routeId, Boolean edit) {
        // The route id travels as the "id" argument. The add icon becomes the edit action that
        // RouteTabFragment.updateRoute handles.
        RouteTabFragment fragment = new RouteTabFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", routeId);
        fragment.setArguments(bundle);
        showContent(fragment);
        // A route the user may edit gets the header action, which opens it on the route map.
        iv_create.setVisibility(Boolean.TRUE.equals(edit) ? Utils.getPermissionVisibility(this, getString(R.string.route_update)) : View.GONE);
    }

    public void refreshRoute(RouteGetResponse routeGetResponse) {
        // A route tab reloads through success() and any other GenericFragment through refresh().
        // An empty frame does nothing.
        GenericFragment fragment = currentFragment();
        if (fragment instanceof RouteTabFragment) {
            ((RouteTabFragment) fragment).success();
        } else if (fragment != null) {
            fragment.refresh();
        }
    }

    public void showCreateRouteMap(RouteGetResponse routeGetResponse) {
        RouteMapDialog.newInstance(routeGetResponse).show(getSupportFragmentManager(), "routeMap");
    }

    public void showManageUserDialog(String routeId, OnSuccess onSuccess, String stoppageId) {
        new RouteUserAttachDialog(this, routeId, onSuccess, stoppageId).show();
    }

    public void showAssetListRouteDialog(OnSuccess onSuccess, String routeId) {
        new AssetListRouteDialog(this, routeId, onSuccess).show();
    }

    public void showDriverDialog(String id, Boolean edit) {
        DriverDialog dialog = new DriverDialog(this, id, edit);
        // On dismiss, refreshIfChanged reloads the shown list if the dialog set
        // Constants.REFRESH_DATA. The document dialog below does the same.
        dialog.setOnDismissListener(d -> refreshIfChanged());
        dialog.show();
    }

    public void showDocumentDialog(String docId, String actionType, String actionId, Boolean edit) {
        AddDocumentDialog dialog = new AddDocumentDialog(this, docId, actionType, actionId, edit);
        dialog.setOnDismissListener(d -> refreshIfChanged());
        dialog.show();
    }

    public void showAddUserDialog(UserResponse userResponse, String empCustId, String routeId) {
        new AddUserDialog(this, userResponse, empCustId, routeId).show();
    }

    public void showUserResetPassDialog(String userId) {
        new UserResetPassDialog(this, userId).show();
    }

    public void showPlaceCreateDialog(LatLng latLng, Place place, int mode) {
        new PlaceCreateDialog(this, latLng, place, mode).show();
    }

    public void showAddGeoFenceDialog(GeoTargetResponse geoTargetResponse, boolean selectTab) {
        new AddGeoFenceDialog(this, geoTargetResponse, selectTab).show();
    }

    public void showFormMultipleDataDialog(List<String> data, LinkedHashMap<String, Object> formFieldData, OnFomMulData onFomMulData, String fieldId) {
        new FormMultipleDataDialog(this, data, formFieldData, onFomMulData, fieldId).show();
    }

    public void showSettingPushDialog(String title, int pushType) {
        new SettingPushDialog(this, title, pushType).show();
    }

    public void showStoppageDialog() {
        new StoppageDialog(this).show();
    }

    public void showRingtoneSettingDialog() {
        new RingtoneSettingDialog(this).show();
    }

    public void showTrackerDetailsDialog(String trackerId) {
        new TrackerDetailsDialog(this, trackerId).show();
    }

    public void showMap(final Trip trip) {
        // The trip screen is passed to the map only when it is the current fragment, otherwise
        // null.
        GenericFragment fragment = currentFragment();
        GoogleMapDialogFragment.newInstance(trip, fragment instanceof TripFragment ? (TripFragment) fragment : null, null)
                .show(getSupportFragmentManager(), "gmap");
    }

    public void showOnMapTracker(MapModel mapModel, List<KeyValue> keyValues) {
        GenericMapDialog.newInstance(mapModel, keyValues).show(getSupportFragmentManager(), "genMap");
    }

    public void showOnLocMap(GeoData data, OnGetLocation onGetLocation, LinkedHashMap<String, Object> markers) {
        // The location map opens 200 ms later through LocationRunnable, posted on a Handler for
        // the calling thread's looper.
        new Handler().postDelayed(new LocationRunnable(this, data, onGetLocation, markers), 200);
    }

    public void deleteDialog(final String id, String layoutType) {
        // Acts only for the documents layout while the documents list is shown. Any other
        // layoutType does nothing.
        if (layoutType.equals("LAYOUT_DOCUMENTS") && currentFragment() instanceof DocumentListFragment) {
            // The delete's reply (type 2) reloads the customer's documents list.
            ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                @Override
                public void onYes() {
                    // The delete request uses type 2, so onResponse refreshes the documents list
                    // when it succeeds.
                    TrackAPIManager.getInstance().docDelete(instance, application.getCurrentUser(), "emp/customer/document/delete", id, 2);
                }

                @Override
                public void onNo() {
                }
            }, Utils.getLocaleValue(instance, getResources().getString(R.string.are_sure)), Utils.getLocaleValue(instance, getResources().getString(R.string.delete_confirm)), null).show(getSupportFragmentManager(), Utils.getLocaleValue(instance, getResources().getString(R.string.confirm)));
        }
    }

    public void setUpCalling(AppChannel appChannel) {
        Utils.calling(appChannel.getAction(), this);
    }

    public void updateHeaderTitle(String title) {
        tv_header_title.setText(title);
    }

    public void closeBottomSheet() {
        GenericFragment fragment = currentFragment();
        if (fragment instanceof VehicleFragment) {
            ((VehicleFragment) fragment).closeBottomSheet();
        }
    }

    public void refreshMenuUser() {
        menuFragment.handleUserProfile();
    }

    public void logoutAction() {
        // Nothing happens until the user confirms. Yes shows a progress dialog and sends the
        // logout request, whose type 0 reply ends the session.
        ConfirmDialog df = ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
            @Override
            public void onYes() {
                Utils.showProgress(Utils.getLocaleValue(instance, getResources().getString(R.string.loading)), false, instance);
                process(0);
            }

            @Override
            public void onNo() {

            }
        }, Utils.getLocaleValue(instance, getResources().getString(R.string.are_sure)), Utils.getLocaleValue(instance, getResources().getString(R.string.please_log_out)), null);
        df.show(getSupportFragmentManager(), Utils.getLocaleValue(instance, getResources().getString(R.string.confirm)));
    }

    public void genericLoaderClose() {
        // The dialog is dropped after dismiss, so the next genericLoaderStart builds a new one.
        if (genericLoaderDialog != null && genericLoaderDialog.isShowing()) {
            genericLoaderDialog.dismiss();
            genericLoaderDialog = null;
        }
    }

    public void genericLoaderStart() {
        // A loader that is already showing is left alone, so repeated starts do not stack. The
        // user cannot cancel it, and it is sized to its content.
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

    @Override
    public void onResponse(GenericResponse response, APIError error, int type) {
        // The progress from logoutAction is hidden first, whatever the reply type.
        Utils.hideProgress(instance);
        if (type == 0) {
            // The session ends only when handleResponse accepts the logout reply. After a failure
            // the user stays logged in.
            if (Utils.handleResponse(this, error, response, instance, false, false, true, type, false, null)) {
                GenericToast.getInstance(instance).show(Utils.getLocaleValue(instance, getResources().getString(R.string.logged_out)), Toast.LENGTH_SHORT);
                logout();
            }
        } else if (type == 1) {
            if (Utils.handleResponse(this, error, response, instance, type)) {
                // Cleared first, so restoreCustomer cannot undo the switch after it has succeeded.
                previousCustomerId = null;
                CustomerResponse customer = (CustomerResponse) response;
                application.setSettings(customer.getAppSettings());
                // The user with the switched customer id is persisted through TrackAPIManager
                // before the new customer is applied.
                TrackAPIManager.getInstance().persistUser(instance, application.getCurrentUser());
                notificationShow(customer);
                // The asset opens only after notificationShow has applied the new customer and its
                // channels.
                openAsset(pendingAssetId);
            } else {
                // On failure the user goes back to the previous customer, and the pending asset is
                // not opened.
                restoreCustomer();
            }
        } else if (type == 2) {
            // After a successful document delete, the list reloads only if it is still the screen
            // being shown.
            if (Utils.handleResponse(this, error, response, instance, type) && currentFragment() instanceof DocumentListFragment) {
                currentFragment().refresh();
            }
        }
    }

    @Override
    public void process(int type) {
        // Type 0 sends the logout to the config's "logout" URL, and type 1 calls info for the
        // current user. Any other type sends nothing.
        if (type == 0) {
            TrackAPIManager.getInstance().logout(instance, application.getConfig().getUrls().get("logout"), application.getCurrentUser(), type);
        } else if (type == 1) {
            TrackAPIManager.getInstance().info(instance, application.getCurrentUser(), type);
        }
    }

    @Override
    public Object getEntity(int type) {
        return null;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public boolean isAvailable() {
        // Reports unavailable once finish() has been called.
        return !isFinishing();
    }

    @Override
    public void onRequestTimeOut() {
    }

    @Override
    public void onNetworkErrorClose() {
    }

    @Override
    public void onLogOut(int i) {
        logout();
    }

    @Override
    public boolean loaded() {
        // Needs both a current user and the application's loaded state. onCreate redirects to
        // StartActivity when either is missing.
        return application.getCurrentUser() != null && application.loaded();
    }

    @Override
    public void logout() {
        // commit() writes the removal synchronously, before the login screen starts.
        usrPref.edit().remove("userpref_v1").commit();
        application.setUser(null);
        Intent i = new Intent(this, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK clears every activity of the task, so back cannot
        // return to this screen.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }

    @Override
    public void handleMemory() {
        // Re-initialises through configCallBack, which stores the fresh config and user and then
        // re-selects the current channel.
        TrackAPIManager.getInstance().init(configCallBack);
    }

    @Override
    public void onMessageReceive(Map message) {
        // In-app messages use the same ACTION_EXT key as intents. A message without it is ignored.
        if (message != null && message.get(ACTION_EXT) != null) {
            pushHandleAction((String) message.get(ACTION_EXT));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent, so the extra removal in
        // handleIntent affects the stored intent.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picks up changes flagged while another screen, such as the asset screen, was in front.
        refreshIfChanged();
    }

    /** A screen or dialog that changed data (e.g. the asset screen on back) asks for a reload of the shown list. */
    private void refreshIfChanged() {
        // The flag is cleared before refreshing, so one change causes one reload. The change is
        // dropped if no GenericFragment is shown.
        if (Constants.REFRESH_DATA) {
            Constants.REFRESH_DATA = false;
            GenericFragment fragment = currentFragment();
            if (fragment != null) fragment.refresh();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The push SDK is told about each start and stop together with this activity.
        TaldatorSDK.getInstance(this).onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        TaldatorSDK.getInstance(this).onStop(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DEVICE_DETAIL) {
            // Only an OK result that carries an action is handled. For example, the asset screen
            // returning "screen:alerts" switches to the alerts channel.
            if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra(ACTION_EXT) != null) {
                pushHandleAction(data.getStringExtra(ACTION_EXT));
            }
        } else if (onActivityResult != null) {
            onActivityResult.activityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as in an interrupted request, counts as denied. Otherwise every
        // result must be granted.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) granted &= result == PackageManager.PERMISSION_GRANTED;
        if (permissionReceived != null && granted) {
            // Cleared after one call, so a later, unrelated permission result cannot reach this
            // receiver.
            permissionReceived.onPermissionReceived(requestCode);
            permissionReceived = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the activity only when the drawer is closed.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(findViewById(R.id.navigation_drawer))) {
            menuFragment.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    // Reloads the config and user after memory pressure, then the current screen.
    APICallBack configCallBack = new APICallBack() {
        @Override
        public boolean isAvailable() {
            // Always reports available, unlike the activity's own isAvailable, which depends on
            // finishing.
            return true;
        }

        @Override
        public Context getContext() {
            return instance;
        }

        @Override
        public void onResponse(GenericResponse response, APIError error, int type) {
            // The reply is used only when handleResponse accepts it. Otherwise the activity keeps
            // its old config.
            if (Utils.handleResponse(this, error, response, instance, true, type)) {
                ConfigResponse configResponse = (ConfigResponse) response;
                application.setConfig(configResponse);
                // A config without a customer has no channels to build the menu from, so the
                // session ends through logout.
                if (configResponse.getCustomer() != null) {
                    application.setSettings(configResponse.getCustomer().getAppSettings());
                    // The user is read back from preferences only after the new config and
                    // settings are in place. The current channel is then re-selected, which does
                    // nothing while it is null.
                    application.setUser(Utils.readUserFromPref(instance));
                    onMenuItemSelected(currentChannel);
                } else {
                    logout();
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
            logout();
        }

        @Override
        public void process(int type) {
            // A retry runs the same init again with this callback, so its reply comes back here.
            TrackAPIManager.getInstance().init(configCallBack);
        }

        @Override
        public Object getEntity(int type) {
            return null;
        }
    };
}
