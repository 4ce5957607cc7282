/*
 * Runs the launch splash screen. It reads login and share parameters from the launching intent or
 * a deep link, plays an animation chosen by resource flags, and after a fixed delay asks
 * TrackAPIManager for the app configuration. The configuration returns through onResponse, which
 * stores it and a permission-key index on TrackApplication, maps or unmaps the analytics user, and
 * then calls continueBuildingIntent. That method picks the next screen and either starts it at
 * once (school_user builds) or first downloads the logo and goes through exitSplashScreen and
 * exitSplash, which may play a car exit animation or show a notification dialog. The delayed
 * request is posted in onStart and cancelled in onStop, so it only fires if the activity stays
 * started for the whole delay.
 */
package com.cyrobex.track;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.DownloadCallBack;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.MultiUserDialog;
import com.cyrobex.track.helper.ImageHelper;
import com.cyrobex.track.helper.NotificationDialogHelper;
import com.cyrobex.track.manager.LocalePreferences;
import com.cyrobex.track.response.ConfigResponse;
import com.cyrobex.track.response.CustomerResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.TrackOlapActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.taldator.sdk.TaldatorSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StartActivity extends AppCompatActivity implements APICallBack,
        TrackOlapActivity {
    /**
     * Milliseconds that onStart waits before requesting the configuration; 4000 gives the splash
     * animations four seconds to play, and each onStart begins a fresh wait.
     */
    public static final int ANIMATION_DELAY = 4000;
    /**
     * The wheel views are only looked up for the non-school layout with animate_car set, so
     * otherwise they stay null.
     */
    ImageView logoView, wheelOne, wheelTwo;
    private MultiUserDialog multiUserDialog;
    private NotificationDialogHelper notificationDialogHelper;
    /**
     * Custom Intents
     */
    public static String ACTION_EXT = "mx-ext";
    /**
     * Credentials come from launch extras or deep-link query parameters and are only forwarded to
     * LoginActivity; either may remain null.
     */
    private String username = null, password = null;
    /**
     * Set in onCreate; checkForShare only acts on these when the medium equals "share", ignoring
     * case.
     */
    private String shareCode;
    private String shareMedium;
    /**
     * Holds this activity and is the listener handed to TrackAPIManager.init, so configuration
     * results come back to onResponse.
     */
    APICallBack apiCallBack;
    /**
     * The loader view and its spin animation exist only for school_user builds, and
     * continueBuildingIntent touches them only on that same branch.
     */
    private ImageView iv_loader;
    private RotateAnimation rotateAnimation;
    /**
     * The last configuration passed to continueBuildingIntent. exitSplash reads it after the
     * asynchronous logo download and exit animation, so it must be set before those start.
     */
    private ConfigResponse configResponse;
    TrackApplication trackApplication;
    private SharedPreferences usrPref;
    LocalePreferences localePreferences;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so the delayed request runs there; onStop clears everything queued on it.
     */
    private final Handler startHandler = new Handler();

    /**
     * Sets the window's fullscreen flag; onCreate calls this before inflating either layout.
     */
    public void fullscreen() {
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Availability here only means the activity is not finishing; no other state is checked.
     */
    @Override
    public boolean isAvailable() {

        return !(isFinishing());
    }

    @Override
    public void logout() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Chooses a ShareActivity intent from two sources, in order: first the values read from this
     * launch, then the share values stored in LocalePreferences. Each source needs a non-empty
     * code and a medium equal to "share" ignoring case, so medium "SHARE" with code "x" yields an
     * intent carrying shareCode "x". Returns null when neither source qualifies.
     */
    private Intent checkForShare() {
        boolean postsShare = Utils.isNotEmpty(shareCode) && Utils.isNotEmpty(shareMedium) && shareMedium.equalsIgnoreCase("share");
        if (postsShare) {
            Intent intent = new Intent(StartActivity.this, ShareActivity.class);
            intent.putExtra("shareCode", shareCode);
            return intent;
        } else if (Utils.isNotEmpty(localePreferences.getShareCodeIntent()) && Utils.isNotEmpty(localePreferences.getShareMediumIntent()) && localePreferences.getShareMediumIntent().equalsIgnoreCase("share")) {
            // read the stored share code before the stored params are cleared
            String storedShareCode = localePreferences.getShareCodeIntent();
            // Clearing the stored params makes the stored share act once: a later launch with no
            // share extras falls through to the normal screen.
            localePreferences.unsetIntentParams();
            Intent intent = new Intent(StartActivity.this, ShareActivity.class);
            intent.putExtra("shareCode", storedShareCode);
            return intent;
        }
        return null;
    }

    /**
     * Decides the next screen with this precedence. An app block in the config comes first, then a
     * share intent from checkForShare, then BaseActivity when the config is null or reports logged
     * in, and LoginActivity otherwise. For example, a logged-out config with no block and no share
     * launches LoginActivity carrying whatever username and password onCreate read.
     */
    private void continueBuildingIntent(ConfigResponse response) {
        Intent intent = checkForShare();
        // Stored before branching because exitSplash reads this field later, after the logo
        // download callbacks.
        configResponse = response;

        if (response != null && response.getBlock() != null) {
            // This replaces any share intent already built, so a blocked app never opens the share
            // screen.
            intent = new Intent(StartActivity.this, AppBlockActivity.class);

        } else if (intent == null) {
            if (response == null || response.isLoggedIn()) {
                intent = new Intent(StartActivity.this, BaseActivity.class);
                // Copies the launch's BaseActivity.ACTION_EXT string into a fresh Bundle for
                // BaseActivity, then removes the extra named by this class's ACTION_EXT from the
                // launch intent.
                if (getIntent().getStringExtra(BaseActivity.ACTION_EXT) != null) {
                    Bundle b = new Bundle();
                    b.putString(BaseActivity.ACTION_EXT, getIntent().getStringExtra(BaseActivity.ACTION_EXT));
                    intent.putExtras(b);
                    getIntent().removeExtra(ACTION_EXT);
                }
            } else {
                intent = new Intent(StartActivity.this, LoginActivity.class);
                // Either value may be null when the launch had no credentials; the extra is added
                // anyway.
                intent.putExtra("username", username);
                intent.putExtra("password", password);
            }
        }


        // School builds skip the logo download and exit animation. The loader spin is cancelled
        // and reset, the next screen starts at once with a fade, and this branch never checks the
        // config for a notification dialog.
        if (getResources().getBoolean(R.bool.school_user)) {
            rotateAnimation.cancel();
            rotateAnimation.reset();
            iv_loader.setVisibility(View.GONE);
            startActivity(intent);
            overridePendingTransition(R.anim.start_animation_fade_in, R.anim.start_animation_fade_out);
            finish();

        } else {
            // Other builds fetch the configured logo URL through ImageHelper before leaving. This
            // branch reads response.getUi() directly, so it requires a non-null response with UI
            // images.
            List<String> urls = new ArrayList<>();
            urls.add(response.getUi().getImages().getLogo());
            // Copied into an effectively final local so the anonymous callback can capture it,
            // because the reassigned intent variable cannot be captured.
            Intent nextIntent = intent;
            new ImageHelper().getInstance(this, new DownloadCallBack() {
                // Failure and success both lead to exitSplashScreen, so a failed logo download
                // delays leaving only until its callback fires and never stops it.
                @Override
                public void onFailed() {
                    exitSplashScreen(nextIntent);
                }

                @Override
                public void onSuccess() {
                    exitSplashScreen(nextIntent);
                }
            }).downloadImages(urls);
        }
    }

    /**
     * The last step out of the splash screen for non-school builds. When the stored config is
     * logged in and its customer carries a notification, the intent and customer id go to the
     * dialog helper and this method does not start the activity itself. Otherwise the intent
     * starts with a fade and the splash finishes. With a null configResponse nothing is started.
     */
    private void exitSplash(Intent intent) {
        if (configResponse != null) {
            if (configResponse.isLoggedIn()) {
                if (configResponse.getCustomer().getNotification() != null) {
                    showNotificationDialog(configResponse.getCustomer(), intent, configResponse.getCustomer().getCustomerId());
                } else {
                    startActivity(intent);
                    overridePendingTransition(R.anim.start_animation_fade_in, R.anim.start_animation_fade_out);
                    finish();
                }
            } else {
                startActivity(intent);
                overridePendingTransition(R.anim.start_animation_fade_in, R.anim.start_animation_fade_out);
                finish();
            }
        }
    }

    /**
     * Plays the car exit animation only when animate_car is set, then hides the car container when
     * it ends and calls exitSplash; without animate_car, exitSplash runs immediately.
     */
    private void exitSplashScreen(Intent intent) {
        if (getResources().getBoolean(R.bool.animate_car)) {
            Animation exitAnimation = AnimationUtils.loadAnimation(StartActivity.this, R.anim.exit_in_right);
            exitAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The container is hidden before exitSplash, which may show a dialog over this
                    // screen instead of leaving it.
                    findViewById(R.id.rl_car_parent).setVisibility(View.GONE);
                    exitSplash(intent);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            findViewById(R.id.rl_car_parent).startAnimation(exitAnimation);
        } else {
            exitSplash(intent);
        }
    }

    /**
     * Reads launch parameters, builds the splash UI for the school_user resource flag and starts
     * background work; the configuration request itself waits for onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as a field so the delayed runnable, through process, hands this activity to
        // TrackAPIManager as the listener.
        apiCallBack = this;
        trackApplication = (TrackApplication) getApplication();
        fullscreen();
        localePreferences = new LocalePreferences(this);
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                // Extras are read first, and any key missing from them leaves its field null.
                username = getIntent().getExtras().getString("username", null);
                password = getIntent().getExtras().getString("password", null);
                shareCode = getIntent().getExtras().getString("share_code", null);
                shareMedium = getIntent().getExtras().getString("share_medium", null);
            }

            // A deep-link URI overrides the extras, even with null: an absent query parameter sets
            // its field to null. For example, extras with share_code "A" plus a URI with no
            // share_code leave shareCode null.
            Uri deepLinkUrl = getIntent().getData();
            if (deepLinkUrl != null) {
                username = deepLinkUrl.getQueryParameter("username");
                password = deepLinkUrl.getQueryParameter("password");
                shareCode = deepLinkUrl.getQueryParameter("share_code");
                shareMedium = deepLinkUrl.getQueryParameter("share_medium");
            }

        }
        if (getResources().getBoolean(R.bool.school_user)) {
            setContentView(R.layout.activity_start_school_user);
            iv_loader = findViewById(R.id.iv_loader);
            // The pivot sits at 0.5 of the view's own width and height, so the loader spins about
            // its centre, one turn per 1000 ms, repeating until continueBuildingIntent cancels it.
            rotateAnimation = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setDuration(1 * 1000);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            iv_loader.startAnimation(rotateAnimation);

        } else {
            setContentView(R.layout.activity_start);
            logoView = (ImageView) findViewById(R.id.iv_logo);

            // Both animations are loaded up front; the car enter animation is chained to start
            // only when the logo animation ends.
            final Animation logoAnimation = AnimationUtils.loadAnimation(this, R.anim.logo_anim);
            final Animation enterAnimation = AnimationUtils.loadAnimation(this, R.anim.enter_in_left);
            logoAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The car container is shown only when animate_car is set; otherwise it stays
                    // hidden and the logo shows alone.
                    if (getResources().getBoolean(R.bool.animate_car)) {
                        findViewById(R.id.rl_car_parent).setVisibility(View.VISIBLE);
                        findViewById(R.id.rl_car_parent).startAnimation(enterAnimation);
                    } else {
                        findViewById(R.id.rl_car_parent).setVisibility(View.GONE);
                    }


                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // With animate_car, the progress bar is hidden and the car body and both wheels are
            // tinted with car_bg; without it, the progress bar is the busy indicator.
            if (getResources().getBoolean(R.bool.animate_car)) {
                findViewById(R.id.pb).setVisibility(View.GONE);
                wheelOne = findViewById(R.id.iv_wheel_1);
                wheelTwo = findViewById(R.id.iv_wheel_2);
                wheelOne.setColorFilter(ContextCompat.getColor(this, R.color.car_bg));
                wheelTwo.setColorFilter(ContextCompat.getColor(this, R.color.car_bg));
                ((ImageView) findViewById(R.id.iv_car_splash)).setColorFilter(ContextCompat.getColor(this, R.color.car_bg));

                // One Animation instance drives both wheels, so they rotate in step.
                Animation animationOne = AnimationUtils.loadAnimation(this, R.anim.rotate);
                wheelOne.startAnimation(animationOne);
                wheelTwo.startAnimation(animationOne);
            } else {
                findViewById(R.id.pb).setVisibility(View.VISIBLE);
            }

            logoView.startAnimation(logoAnimation);
        }

        /**
         * This piece of code will just log start screen of app
         */
        TaldatorSDK.getInstance(this).screen("Start");
        // Location fetching starts here, independent of the configuration request.
        Utils.fetchLocation(this);

        // Fetches the Firebase messaging token asynchronously and saves it under "push" in the
        // private "TlpLocalPref" preferences, where apply() writes in the background. An
        // unsuccessful task returns early and any exception is swallowed, so a missing token never
        // affects the splash flow.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                try {
                    if (!task.isSuccessful()) {
                        return;
                    }
                    String mPush = task.getResult();

                    usrPref = getApplicationContext().getSharedPreferences("TlpLocalPref", Context.MODE_PRIVATE);
                    usrPref.edit().putString("push", mPush).apply();
                } catch (Exception e) {

                }
            }
        });

    }

    @Override
    public void onNetworkErrorClose() {
        // Closing the network error ends the splash screen; nothing here retries the request.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only delegates. The new intent is not passed to setIntent, so getIntent() keeps
        // returning the original launch intent and the new extras are never read.
        super.onNewIntent(intent);
    }

    @Override
    public void onRequestTimeOut() {

    }

    /**
     * Builds the permission-key index stored on TrackApplication. Each key maps to its position in
     * the list, counting from 0, and the LinkedHashMap keeps that order. For example "asset_view"
     * maps to 0, "asset_detail" to 1 and "asset_add" to 2. Keys are used exactly as written, so
     * lookups must match them character for character.
     */
    private void permissionKeyData() {
        List<String> permissionKeys = new ArrayList<>();
        permissionKeys.add("asset_view");
        permissionKeys.add("asset_detail");
        permissionKeys.add("asset_add");
        permissionKeys.add("asset_update");
        permissionKeys.add("asset_delete");
        permissionKeys.add("asset_live");
        permissionKeys.add("asset_playback");
        permissionKeys.add("asset_setting_view");
        permissionKeys.add("asset_setting_update");
        permissionKeys.add("asset_device_attach");
        permissionKeys.add("asset_geo_attach");
        permissionKeys.add("asset_summary_view");
        permissionKeys.add("asset_trip_view");
        permissionKeys.add("asset_alert_view");
        permissionKeys.add("asset_alert_update");
        permissionKeys.add("asset_report_view");
        permissionKeys.add("asset_share");
        permissionKeys.add("asset_immobilizer");
        permissionKeys.add("insight_view");
        permissionKeys.add("employee_track");
        permissionKeys.add("customer_view");
        permissionKeys.add("customer_add");
        permissionKeys.add("customer_update");
        permissionKeys.add("customer_user_view");
        permissionKeys.add("customer_user_add");
        permissionKeys.add("customer_user_update");
        permissionKeys.add("customer_user_delete");
        permissionKeys.add("task_type_view");
        permissionKeys.add("task_type_add");
        permissionKeys.add("task_type_update");
        permissionKeys.add("task_view");
        permissionKeys.add("task_add");
        permissionKeys.add("task_update");
        permissionKeys.add("expense_type_view");
        permissionKeys.add("expense_type_add");
        permissionKeys.add("expense_type_update");
        permissionKeys.add("expense_view");
        permissionKeys.add("expense_add");
        permissionKeys.add("expense_update");
        permissionKeys.add("expense_comment");
        permissionKeys.add("service_request_type_view");
        permissionKeys.add("service_request_type_add");
        permissionKeys.add("service_request_type_update");
        permissionKeys.add("service_request_view");
        permissionKeys.add("service_request_add");
        permissionKeys.add("service_request_update");
        permissionKeys.add("service_request_notes");
        permissionKeys.add("service_request_stage_update");
        permissionKeys.add("broadcast_view");
        permissionKeys.add("broadcast_add");
        permissionKeys.add("broadcast_update");
        permissionKeys.add("broadcast_delete");
        permissionKeys.add("broadcast_msg_view");
        permissionKeys.add("broadcast_msg_send");
        permissionKeys.add("broadcast_msg_delete");
        permissionKeys.add("chat_view");
        permissionKeys.add("chat_msg_send");
        permissionKeys.add("chat_msg_view");
        permissionKeys.add("attendance_view");
        permissionKeys.add("attendance_add");
        permissionKeys.add("attendance_update");
        permissionKeys.add("leave_view");
        permissionKeys.add("leave_update");
        permissionKeys.add("leave_summary_view");
        permissionKeys.add("feed_view");
        permissionKeys.add("group_view");
        permissionKeys.add("group_add");
        permissionKeys.add("group_update");
        permissionKeys.add("place_view");
        permissionKeys.add("place_add");
        permissionKeys.add("place_update");
        permissionKeys.add("place_delete");
        permissionKeys.add("geofence_view");
        permissionKeys.add("geofence_add");
        permissionKeys.add("geofence_update");
        permissionKeys.add("geofence_delete");
        permissionKeys.add("report_view");
        permissionKeys.add("report_add");
        permissionKeys.add("report_update");
        permissionKeys.add("report_delete");
        permissionKeys.add("report_detail_view");
        permissionKeys.add("route_view");
        permissionKeys.add("user_view");
        permissionKeys.add("user_add");
        permissionKeys.add("user_update");
        permissionKeys.add("user_delete");
        permissionKeys.add("workflow_view");
        permissionKeys.add("workflow_add");
        permissionKeys.add("workflow_update");
        permissionKeys.add("workflow_stage_add");
        permissionKeys.add("workflow_stage_update");
        permissionKeys.add("workflow_stage_delete");
        permissionKeys.add("workflow_stage_swap");
        permissionKeys.add("org_setting_view");
        permissionKeys.add("org_setting_update");
        permissionKeys.add("org_setting_leave_view");
        permissionKeys.add("org_setting_leave_add");
        permissionKeys.add("org_setting_leave_update");
        permissionKeys.add("org_setting_leave_delete");
        permissionKeys.add("org_setting_holiday_view");
        permissionKeys.add("org_setting_holiday_add");
        permissionKeys.add("org_setting_holiday_update");
        permissionKeys.add("org_setting_holiday_delete");
        permissionKeys.add("org_setting_non_working_view");
        permissionKeys.add("org_setting_non_working_add");
        permissionKeys.add("org_setting_non_working_update");
        permissionKeys.add("org_setting_non_working_delete");
        permissionKeys.add("org_setting_tag_view");
        permissionKeys.add("org_setting_tag_add");
        permissionKeys.add("org_setting_tag_update");
        permissionKeys.add("tracker_view");
        permissionKeys.add("tracker_update");
        permissionKeys.add("fuel_setting_view");
        permissionKeys.add("fuel_setting_update");
        permissionKeys.add("settings_profile_update");
        permissionKeys.add("settings_password_update");
        permissionKeys.add("setting_stoppage_update");
        permissionKeys.add("asset_speed");
        permissionKeys.add("asset_filter_limited");
        permissionKeys.add("asset_route_attach");
        permissionKeys.add("vehicle_view");
        permissionKeys.add("asset_edit");
        //domestichelp key
        permissionKeys.add("domestic_type_view");
        permissionKeys.add("domestic_type_add");
        permissionKeys.add("domestic_type_update");
        permissionKeys.add("domestic_help_view");
        permissionKeys.add("domestic_help_add");
        permissionKeys.add("domestic_help_update");
        permissionKeys.add("domestic_help_attach_customer");
        permissionKeys.add("domestic_help_dettach_customer");
        permissionKeys.add("domestic_help_gate_pass");
        permissionKeys.add("domestic_help_entry");
        permissionKeys.add("domestic_help_upload_document");
        permissionKeys.add("domestic_help_update_document");
        permissionKeys.add("domestic_help_document_view");
        permissionKeys.add("domestic_help_customer_view");
        permissionKeys.add("domestic_help_attendance_view");
        permissionKeys.add("domestic_help_review");
        permissionKeys.add("domestic_help_history");
        // end domestichelp key
        permissionKeys.add("document_type_view");
        permissionKeys.add("document_type_add");
        permissionKeys.add("document_type_update");
        permissionKeys.add("billing");
        permissionKeys.add("onboard");
        permissionKeys.add("customer_delete");
        permissionKeys.add("customer_user_password_reset");
        permissionKeys.add("customer_user_force_logout");
        //user_permission for visitor
        permissionKeys.add("visitor_view");
        permissionKeys.add("visitor_add");
        permissionKeys.add("visitor_update");
        permissionKeys.add("visitor_entry_in");
        permissionKeys.add("visitor_entry_out");
        permissionKeys.add("visitor_type_view");
        permissionKeys.add("visitor_type_add");
        permissionKeys.add("visitor_type_update");
        permissionKeys.add("vistor_add");
        permissionKeys.add("visitor_company_view");
        permissionKeys.add("visitor_company_add");
        permissionKeys.add("visitor_company_update");
        //end user_permission
        permissionKeys.add("employee_gate_pass");
        permissionKeys.add("expense_advance_payment_view");
        permissionKeys.add("expense_advance_payment_add");
        permissionKeys.add("expense_advance_payment_update");
        permissionKeys.add("expense_payment_type_view");
        permissionKeys.add("expense_payment_type_create");
        permissionKeys.add("expense_payment_type_update");
        permissionKeys.add("order_view");
        permissionKeys.add("order_create");
        permissionKeys.add("order_update");
        permissionKeys.add("order_type_view");
        permissionKeys.add("order_type_create");
        permissionKeys.add("order_type_update");
        permissionKeys.add("product_view");
        permissionKeys.add("produc_create");
        permissionKeys.add("product_update");
        permissionKeys.add("driver_view");
        permissionKeys.add("driver_create");
        permissionKeys.add("driver_update");
        permissionKeys.add("driver_attach");
        permissionKeys.add("driver_dettach");
        permissionKeys.add("vehicle_document_view");
        permissionKeys.add("vehicle_document_upload");
        permissionKeys.add("vehicle_document_update");
        permissionKeys.add("employee_document_view");
        permissionKeys.add("employee_document_upload");
        permissionKeys.add("employee_document_update");
        permissionKeys.add("emp_customer_document_view");
        permissionKeys.add("emp_customer_document_upload");
        permissionKeys.add("emp_customer_document_update");
        permissionKeys.add("asset_document_view");
        permissionKeys.add("asset_document_upload");
        permissionKeys.add("asset_document_update");
        permissionKeys.add("route_update");
        permissionKeys.add("route_create");
        permissionKeys.add("route_user_attach");
        permissionKeys.add("route_stoppage_user_attach");
        permissionKeys.add("daily_activity_report");
        permissionKeys.add("customer_user_leave_view");
        permissionKeys.add("customer_user_leave_add");
        permissionKeys.add("customer_user_leave_update");
        permissionKeys.add(" customer_user_leave_remove");
        permissionKeys.add(" emp_leads_view");
        permissionKeys.add("emp_leads_add");
        permissionKeys.add("emp_leads_update");
        permissionKeys.add("emp_leads_stage_update");
        permissionKeys.add("emp_leads_task_view");
        permissionKeys.add("emp_lead_contact_view");
        permissionKeys.add("emp_lead_contact_add");
        permissionKeys.add("emp_lead_contact_update");
        permissionKeys.add("emp_leads_source_view");
        permissionKeys.add("emp_leads_source_add");
        permissionKeys.add("emp_leads_source_update");
        permissionKeys.add("emp_leads_document_view");
        permissionKeys.add("emp_leads_document_upload");
        permissionKeys.add("emp_leads_document_update");
        permissionKeys.add("task_delete");
        permissionKeys.add("task_uploaded_data_edit");
        permissionKeys.add("employee_imei_unlock");
        permissionKeys.add("customer_user_support_view");
        permissionKeys.add("customer_user_support_add");
        permissionKeys.add("customer_user_support_update");

        // Indices follow list position, so adding or removing a key in the middle shifts every
        // later index. A key added twice would keep its first position in the map but take the
        // later index.
        LinkedHashMap<String, Integer> map = new LinkedHashMap<>();
        for (int i = 0; i < permissionKeys.size(); i++) {
            map.put(permissionKeys.get(i), i);
        }
        // Called once per configuration response, after the config itself has been stored.
        trackApplication.setPermissionKeys(map);
    }

    /**
     * Handles API results. Only request code 0, the configuration, is acted on, and only when
     * Utils.handleResponse returns true for this response and error.
     */
    @Override
    public void onResponse(GenericResponse response, APIError error,
                           int requestCode) {
        if (Utils.handleResponse(this, error, response, this, true,
                requestCode)) {
            switch (requestCode) {
                case 0:
                    // This local shadows the configResponse field, which is set later inside
                    // continueBuildingIntent.
                    final ConfigResponse configResponse = (ConfigResponse) response;
                    trackApplication.setConfig(configResponse);
                    // The permission index is built after the config is stored and before
                    // navigation begins.
                    permissionKeyData();
                    // With a customer, its id and email are mapped to the analytics user; without
                    // one, the user is unmapped. Both paths then build the next screen's intent.
                    if (configResponse.getCustomer() != null) {
                        Map<String, String> params = new HashMap<>();
                        params.put("id", configResponse.getCustomer().getId());
                        params.put("email", configResponse.getCustomer().getEmail());
                        TaldatorSDK.getInstance(this).mapUser(params);
                        continueBuildingIntent(configResponse);
                    } else {
                        TaldatorSDK.getInstance(this).unMapUser();
                        continueBuildingIntent(configResponse);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        TaldatorSDK.getInstance(this).onStart();
        // Each onStart posts process(0) after ANIMATION_DELAY. Because onStop removes the post,
        // leaving within four seconds and coming back restarts the full wait instead of queuing a
        // second request.
        Runnable runnable = new Runnable() {
            public void run() {
                process(0);
            }
        };
        startHandler.postDelayed(
                runnable,
                ANIMATION_DELAY
        );
    }

    @Override
    protected void onStop() {
        super.onStop();
        TaldatorSDK.getInstance(this).onStop();
        // Passing null removes every pending callback and message on this handler, including the
        // delayed configuration request.
        startHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void process(int processCode) {
        // Code 0 starts TrackAPIManager initialisation with this activity as the callback; any
        // other code does nothing.
        if (processCode == 0) {
            TrackAPIManager.getInstance().init(apiCallBack);
        }
    }

    public void showMutliUserDialog(Intent intent) {
        // Any dialog already showing is dismissed and replaced, and the multi-user selection flag
        // is set on the application before the new dialog for this intent is shown.
        if (multiUserDialog != null) {
            multiUserDialog.dismiss();
            multiUserDialog = null;
        }
        trackApplication.setSelectMultiUser(true);
        multiUserDialog = new MultiUserDialog(this, null, intent);
        multiUserDialog.show();
    }

    public void showNotificationDialog(CustomerResponse notification, Intent intent, String customerId) {
        // A previous notification dialog is dismissed first, so at most one stays on screen; the
        // new helper gets the pending intent and the customer id.
        if (notificationDialogHelper != null) {
            notificationDialogHelper.dismiss();
            notificationDialogHelper = null;
        }
        notificationDialogHelper = new NotificationDialogHelper(this, notification, intent, customerId);
        notificationDialogHelper.show();
    }

    @Override
    public void onLogOut(int reaon) {

    }

    @Override
    public void handleMemory() {

    }

    @Override
    public Object getEntity(int requestCode) {
        return null;
    }

    @Override
    public boolean loaded() {
        // Returns true unconditionally; no loading state is tracked here.
        return true;
    }

    @Override
    public Context getContext() {
        // Returns the activity itself as the context for callers of the interface.
        return this;
    }

}
