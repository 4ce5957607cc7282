/*
 * Edits the push notification settings for either fleet (pushType 1) or employees (pushType 0): a
 * master switch plus one checkbox row per notification kind, all read from the application's
 * stored settings. buildPush fills the pushFleetSettings map with the starting values and keeps it
 * in step with every switch or checkbox change. The update button calls process, which sends the
 * map, or only the master key when the switch is off, to the update_settings URL. onResponse then
 * copies the returned profile into the current user and closes the dialog.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.response.Account;
import com.cyrobex.track.response.CustomerResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.PushSettings;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class SettingPushDialog extends Dialog implements APICallBack {

    private LinearLayout ll_push_fleet, ll_notification;
    private BaseActivity baseActivity;
    private TrackApplication application;
    private CheckBox tb_notification;
    private SettingPushDialog instance = this;
    /**
     * The request body being edited: the master key ("push" or "emp_push") plus one Boolean per
     * settings entry, keyed by that entry's key.
     */
    private Map<String, Object> pushFleetSettings = new HashMap<>();
    /**
     * Static, so it is shared by all instances and threads; generateViewId advances it atomically.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
    private String headerTitle;
    /**
     * 1 selects fleet settings and 0 selects employee settings; any other value builds no rows and
     * leaves the map empty.
     */
    private int pushType = -1;

    public SettingPushDialog(Context context, String headerTitle, int pushType) {
        super(context, android.R.style.Theme_Black_NoTitleBar);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The context must be a BaseActivity; any other context fails this cast with a
        // ClassCastException.
        baseActivity = (BaseActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        this.headerTitle = headerTitle;
        this.pushType = pushType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_push_fleet);
        View header_layout = findViewById(R.id.header_layout);
        ImageView btnHome = findViewById(R.id.btnHome);
        View view_boarder = findViewById(R.id.view_boarder);
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), header_layout);
        TextView title = findViewById(R.id.title);
        title.setText(headerTitle);
        btnHome.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), title);
        findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.dismiss();
            }
        });
        if (application.getConfig().getUi().isBg()) {
            view_boarder.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            view_boarder.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }
        ll_push_fleet = findViewById(R.id.ll_push_fleet);
        tb_notification = findViewById(R.id.tb_notification);
        ll_notification = findViewById(R.id.ll_notification);
        Button btn_update = findViewById(R.id.btn_update);
        TextView pushTitle = findViewById(R.id.tv_push_title);
        if (pushType == 1) {
            buildPush(application.getFleetPush(), application.getFleetPushSettings());
            pushTitle.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.push_fleet)));
        } else if (pushType == 0) {
            buildPush(application.getEmployeePush(), application.getEmpPushSettings());
            pushTitle.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.emp_push)));
        }
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request body is built from the map in process().
                process(0);
            }
        });
    }

    private void buildPush(Boolean push, Map<String, PushSettings> pushSettingses) {
        // Clearing the rows and the map first means a repeat call rebuilds from scratch instead of
        // appending.
        ll_push_fleet.removeAllViews();
        pushFleetSettings.clear();
        // A null master value hides the whole notification section and leaves the map empty.
        if (push != null) {
            ll_notification.setVisibility(View.VISIBLE);
            if (pushType == 1) {
                pushFleetSettings.put("push", push);
            } else {
                pushFleetSettings.put("emp_push", push);
            }
            // Attached before setChecked so the initial value goes through the same path as a user
            // toggle. CompoundButton only notifies on an actual change, so an initial false does
            // not invoke it and the rows are collapsed after they are built instead.
            tb_notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        Utils.expandText(ll_push_fleet);
                    } else {
                        Utils.collapseText(ll_push_fleet);
                    }
                    if (pushType == 1) {
                        pushFleetSettings.put("push", b);
                    } else {
                        pushFleetSettings.put("emp_push", b);
                    }
                }
            });
            // push is known to be non-null in this branch, so neither the unboxing here nor the
            // !push check below can throw.
            tb_notification.setChecked(push);
            if (pushSettingses != null && !pushSettingses.isEmpty()) {
                ll_push_fleet.setVisibility(View.VISIBLE);
                for (final Map.Entry<String, PushSettings> entry : pushSettingses.entrySet()) {
                    // Each entry's starting value goes into the map as its row is built, so rows
                    // the user never touches are still sent.
                    pushFleetSettings.put(entry.getKey(), entry.getValue().isEnable());
                    View view = LayoutInflater.from(baseActivity).inflate(R.layout.item_push_notification, null);
                    FontTextView tv_notification_name = view.findViewById(R.id.tv_notification_name);
                    CheckBox cb_notification = view.findViewById(R.id.cb_notification);
                    // Every inflated row carries the same cb_notification id from its layout; a
                    // generated id gives each checkbox its own id within the dialog.
                    cb_notification.setId(generateViewId());
                    tv_notification_name.setText(entry.getValue().getTitle());
                    cb_notification.setChecked(entry.getValue().isEnable());
                    cb_notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            // The captured entry ties each checkbox to its own key, so a change
                            // updates only that key.
                            pushFleetSettings.put(entry.getKey(), b);
                        }
                    });
                    ll_push_fleet.addView(view);
                }
            } else {
                ll_push_fleet.setVisibility(View.GONE);
            }
            if (!push) {
                Utils.collapseText(ll_push_fleet);
            }
        } else {
            ll_notification.setVisibility(View.GONE);
        }

    }

    @Override
    public void onNetworkErrorClose() {

    }

    /**
     * Generates a view id that stays below the range used by aapt-generated R.id values.
     *
     * @return a generated ID value
     */
    public static int generateViewId() {
        // If another thread moves the counter between get and compareAndSet, the loop retries with
        // the new value. For example, at 0x00FFFFFF it returns 0x00FFFFFF and stores 1, so 0 is
        // never returned.
        for (; ; ) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    @Override
    public void onLogOut(int type) {

    }

    @Override
    public void onResponse(GenericResponse response, APIError apiError, int type) {
        // Proceeds only when Utils.handleResponse accepts the result; the response is then read as
        // a CustomerResponse holding the updated profile.
        if (Utils.handleResponse(instance, apiError, response, baseActivity, type)) {
            if (response != null) {
                CustomerResponse user = (CustomerResponse) response;
                application.getCurrentUser().setFirstName(user.getFirstName());
                application.getCurrentUser().setLastName(user.getLastName());
                // Sets the account whose customer id matches the current user's; if several match,
                // the last one wins.
                for (Account account : user.getAccounts()) {
                    if (application.getCurrentUser().getCustomerId().equals(account.getCustomerId())) {
                        application.getCurrentUser().setAccount(account);
                    }
                }
                application.setSettings(user.getAppSettings());
                baseActivity.refreshMenuUser();
                // Dismissed only while still showing, and instance is cleared so a later response
                // does not dismiss again.
                if (instance != null && instance.isShowing()) {
                    instance.dismiss();
                    instance = null;
                }
            }
        }
    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void process(int type) {
        // This is the only request this dialog makes. type is passed through so it comes back in
        // onResponse. When the master switch is off, only the master key set to false is sent,
        // so no per-type flags go out. When it is on, every flag is sent.
        Map<String, Object> body = pushFleetSettings;
        String masterKey = pushType == 1 ? "push" : "emp_push";
        // Example: for fleet with the master off, {push=false} is sent; with it on, push plus
        // every entry key is sent. If the map has no master key, as for a pushType other than 0 or
        // 1, get returns null and the whole map, which is empty, is sent.
        if (Boolean.FALSE.equals(pushFleetSettings.get(masterKey))) {
            body = new HashMap<>();
            body.put(masterKey, false);
        }
        TrackAPIManager.getInstance().updateSettings(instance, body, application.getConfig().getUrls().get("update_settings"), application.getCurrentUser(), type);
    }

    @Override
    public Object getEntity(int type) {
        return null;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }
}
