/*
 * Shows and edits one asset's settings inside AssetDetailActivity: alert toggles with a max speed
 * and a parking time window, tracker attach and detach, driver detach, immobilizer commands behind
 * a password, a share link with an expiry, and a notification title. buildViews binds views and
 * listeners, and refreshFragment fills them from baseActivity.getAsset() only while isRefresh is
 * true, then clears the flag. A user action calls process(tag), which sends the TrackAPIManager
 * request for that tag with this fragment as callback, and onResponse switches on the same tag.
 * Several tags set isRefresh again and call baseActivity.process(0) so the reloaded asset redraws
 * the screen. Request inputs travel through the fields alert and immobilize and through valueMap,
 * which must be filled before process runs.
 */
package com.cyrobex.track.fragment.asset;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnDialogCloseListener;
import com.cyrobex.track.api.listeners.OnRouteAttachData;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.AssetGeoTargetDialog;
import com.cyrobex.track.dialog.AttachListAssetDialog;
import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.dialog.TrackerAttachDialog;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.helper.Constants;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.model.Command;
import com.cyrobex.track.model.CommandRequest;
import com.cyrobex.track.model.DeviceAlert;
import com.cyrobex.track.model.Time;
import com.cyrobex.track.model.TrackerResponse;
import com.cyrobex.track.response.DriverGetResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.AutoValidationEditText;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontRadioButton;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;

import java.util.Calendar;

/**
 * Serves as the API callback (onResponse), the check listener for cb_share, the route-attach
 * callback (attachDriver) and the click listener for the two parking time labels.
 */
public class AssetSettingFragment extends GenericFragment implements APICallBack, CompoundButton.OnCheckedChangeListener, OnRouteAttachData, View.OnClickListener {

    /**
     * Set in init from getActivity(). It holds the asset that every view reads from, and its
     * process(0) reloads that asset.
     */
    private AssetDetailActivity baseActivity;

    private EditText et_maxSpeed;

    /**
     * Only one tracker dialog is kept. showAvailableTracker dismisses the previous dialog before
     * making a new one.
     */
    private TrackerAttachDialog trackerAttachDialog;
    private AutoValidationEditText et_notification_title;
    private CheckBox cb_speed, cb_geofence, cb_ignition, cb_parking, cb_share, cb_notification, cb_immobilizer_settings;
    private CardView cv_driver_settings, cv_share_container_parent, cv_tracker_notification_parent, cv_immobilizer, cv_device_settings;
    private RelativeLayout rl_maxSpeed, rl_reff_immobilizer_settings;
    /**
     * Chosen parking window bounds. Null means the time has not been picked yet. timePickerEnd
     * refuses to open until startTime is set, and saveDeviceSetting needs both when the custom
     * radio is checked.
     */
    private Calendar startTime, endTime;
    private ImageView iv_reset_driver, iv_device_setting_arrow, iv_device_immobilizer_arrow, iv_attach_driver, iv_tracker_notification_arrow, iv_alert_setting_arrow, iv_share_setting_arrow;
    private FontTextView tv_share, tv_starting_date, tv_end_date, tv_immobilizer, tv_Kmh, tv_parking, tv_geofence, tv_geo_sett, tv_attached_attached, tv_max_speed, tv_subscription, tv_speed, tv_asset_status, tv_driver_name, tv_regenerate_link, tv_save_notification_setting, tv_setting_alert, tv_setting_device, tv_link_text, tv_start_time, tv_engine, tv_end_time, tv_link_heading;
    private FontBoldTextView tv_end, tv_start;
    private View alert_container_parent;
    private View rl_geofence;
    private View rl_speed_parent;
    private View rl_ignition;
    private View rl_parking;
    private View cv_geofence_settings;
    private FontRadioButton rb_parking_custom, rb_parking_all;
    private LinearLayout ll_reff_device_settings, ll_reff_alert_settings, ll_reff_notification, ll_reff_notification_settings, ll_reff_immobilizer_settings, ll_reff_share_settings, ll_reff_link, ll_immobilize_command;
    /**
     * Values for type. The field starts at 0, so before the first refresh a tap on the attach
     * button acts as ATTACH.
     */
    private final int ATTACH = 0, DEATTACH = 1;
    /**
     * Set in refreshFragment from asset.isAttach(). It decides whether the attach/detach button
     * lists trackers (process(2)) or asks to confirm a detach (process(3)).
     */
    private int type;
    private AttachListAssetDialog attachListAssetDialog;
    /**
     * Filled from the asset in refreshFragment so the max speed field can be refilled, then
     * replaced by a fresh object in saveDeviceSetting. process(0) sends whichever object is
     * current.
     */
    private DeviceAlert alert;
    private AssetGeoTargetDialog geoDeviceSettingsDialog;
    private Dialog dialogImmobilizePass;
    /**
     * Built by the password dialog just before process(1), which reads it as the command request
     * body.
     */
    private CommandRequest immobilize;

    /**
     * Starts true so the first refreshFragment fills every view. It is cleared after one fill, and
     * tags 3, 4 and 7 and the tracker dialog's close set it again before a reload.
     */
    private boolean isRefresh = true;

    /**
     * Shows a password prompt for one immobilizer command. On a non-empty password it builds the
     * request and sends it with tag 1.
     */
    private void createDialogImmobilizePass(final String command) {
        // A second tap while the dialog is open does nothing, so prompts do not stack.
        if (dialogImmobilizePass != null && dialogImmobilizePass.isShowing())
            return;

        // The Dialog is made once and reused. The no-title feature must be requested before
        // content is set, which is why it happens only at creation.
        if (dialogImmobilizePass == null) {
            dialogImmobilizePass = new Dialog(baseActivity);
            dialogImmobilizePass.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // Setting the content again on every call gives fresh views, so the listeners below are
        // bound to this call's command and not to an earlier one.
        dialogImmobilizePass.setContentView(R.layout.dialog_immobilize_pass);
        LinearLayout ll_immobilize_main = (LinearLayout) dialogImmobilizePass.findViewById(R.id.ll_immobilize_main);
        ll_immobilize_main.setBackgroundColor(TrackApplication.background);
        dialogImmobilizePass.show();
        dialogImmobilizePass.findViewById(R.id.btn_immobilize_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogImmobilizePass.dismiss();
            }
        });
        final FontEditTextView passField = (FontEditTextView) dialogImmobilizePass.findViewById(R.id.et_immobilize_pass);
        dialogImmobilizePass.findViewById(R.id.btn_immobilize_post_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty password shows a toast and leaves the dialog open. Otherwise the
                // request is built and the dialog closes.
                if (Utils.isNotEmpty(passField.getText().toString())) {
                    immobilize = new CommandRequest();
                    immobilize.setCommand(command);
                    immobilize.setPassword(passField.getText().toString());
                    immobilize.setAssetId(baseActivity.getAsset().getId());
                    // immobilize must be assigned before this call because process(1) reads the
                    // field. onResponse has no case for tag 1, so a reply only hides the progress
                    // and goes through handleResponse.
                    process(1);
                    dialogImmobilizePass.dismiss();
                    Utils.showProgress(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.loading)), false, baseActivity);
                } else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.pass_proceed)), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Rebuilds the command buttons from asset.getImCommands(): one inflated view per Command,
     * labelled with getLabel(), whose tap opens the password prompt for getCmd().
     */
    private void immobilizerCommandView() {
        // Clearing first keeps buttons from piling up, because refreshFragment calls this on every
        // fill.
        ll_immobilize_command.removeAllViews();
        if (baseActivity.getAsset().getImCommands() != null) {
            for (final Command command : baseActivity.getAsset().getImCommands()) {
                View v = LayoutInflater.from(baseActivity).inflate(R.layout.immobilize_command_view, null);
                FontButton btn_immobilize_apply = (FontButton) v.findViewById(R.id.btn_immobilize_apply);
                btn_immobilize_apply.setText(command.getLabel());
                btn_immobilize_apply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        createDialogImmobilizePass(command.getCmd());
                    }
                });
                ll_immobilize_command.addView(v);
            }
        }
    }

    /**
     * Looks up the views and wires their listeners. Values are filled later by refreshFragment.
     */
    @Override
    public void buildViews() {
        // Clearing the parking bounds makes a rebuilt view start with no chosen times, until
        // parkingTimeFillData loads them from the asset.
        startTime = null;
        endTime = null;
        et_notification_title = (AutoValidationEditText) findViewById(R.id.et_notification_title);
        rl_reff_immobilizer_settings = (RelativeLayout) findViewById(R.id.rl_reff_immobilizer_settings);
        ll_immobilize_command = (LinearLayout) findViewById(R.id.ll_immobilize_command);
        alert_container_parent = findViewById(R.id.alert_container_parent);
        cv_geofence_settings = findViewById(R.id.cv_geofence_settings);
        rl_speed_parent = findViewById(R.id.rl_speed_parent);
        rl_ignition = findViewById(R.id.rl_ignition);
        rl_parking = findViewById(R.id.rl_parking);
        rl_geofence = findViewById(R.id.rl_geofence);
        cb_share = (CheckBox) findViewById(R.id.cb_share);
        cb_notification = (CheckBox) findViewById(R.id.cb_notification);
        ll_reff_link = (LinearLayout) findViewById(R.id.ll_reff_link);
        iv_share_setting_arrow = (ImageView) findViewById(R.id.iv_share_setting_arrow);
        iv_tracker_notification_arrow = (ImageView) findViewById(R.id.iv_tracker_notification_arrow);
        ll_reff_share_settings = (LinearLayout) findViewById(R.id.ll_reff_share_settings);
        ll_reff_notification_settings = (LinearLayout) findViewById(R.id.ll_reff_notification_settings);
        ll_reff_notification = (LinearLayout) findViewById(R.id.ll_reff_notification);
        iv_alert_setting_arrow = (ImageView) findViewById(R.id.iv_alert_setting_arrow);
        iv_device_setting_arrow = (ImageView) findViewById(R.id.iv_device_setting_arrow);
        ll_reff_alert_settings = (LinearLayout) findViewById(R.id.ll_reff_alert_settings);
        RelativeLayout rl_device_settings = (RelativeLayout) findViewById(R.id.rl_device_settings);
        cv_device_settings = (CardView) findViewById(R.id.cv_device_settings);
        cv_share_container_parent = (CardView) findViewById(R.id.cv_share_container_parent);
        cv_tracker_notification_parent = (CardView) findViewById(R.id.cv_tracker_notification_parent);
        tv_share = (FontTextView) findViewById(R.id.tv_setting_share);
        cv_immobilizer = (CardView) findViewById(R.id.cv_immobilizer);
        tv_link_heading = (FontTextView) findViewById(R.id.tv_link_heading);
        RelativeLayout rl_share_settings = (RelativeLayout) findViewById(R.id.rl_share_settings);
        RelativeLayout rl_tracker_notification_settings = (RelativeLayout) findViewById(R.id.rl_tracker_notification);
        tv_starting_date = (FontTextView) findViewById(R.id.tv_starting_date);
        tv_end_date = (FontTextView) findViewById(R.id.tv_end_date);
        ll_reff_device_settings = (LinearLayout) findViewById(R.id.ll_reff_device_settings);
        RelativeLayout rl_alert_settings = (RelativeLayout) findViewById(R.id.rl_alert_settings);
        Button btn_apply = (Button) findViewById(R.id.btn_apply);
        iv_device_immobilizer_arrow = (ImageView) findViewById(R.id.iv_device_immobilizer_arrow);
        RelativeLayout rl_immobilizer_settings = (RelativeLayout) findViewById(R.id.rl_immobilizer_settings);
        ll_reff_immobilizer_settings = (LinearLayout) findViewById(R.id.ll_reff_immobilizer_settings);
        rl_maxSpeed = (RelativeLayout) findViewById(R.id.rl_maxSpeed);
        et_maxSpeed = (EditText) findViewById(R.id.etv_maxSpeed);
        cb_speed = (CheckBox) findViewById(R.id.cb_speed);
        cb_geofence = (CheckBox) findViewById(R.id.cb_geofence);
        cb_ignition = (CheckBox) findViewById(R.id.cb_ignition);
        cb_parking = (CheckBox) findViewById(R.id.cb_parking);
        cb_immobilizer_settings = (CheckBox) findViewById(R.id.cb_immobilizer_settings);
        tv_attached_attached = (FontTextView) findViewById(R.id.tv_attached_attached);
        tv_regenerate_link = (FontTextView) findViewById(R.id.tv_regenerate_link);
        tv_save_notification_setting = (FontTextView) findViewById(R.id.tv_save_notification_setting);
        tv_asset_status = (FontTextView) findViewById(R.id.tv_asset_status);
        tv_setting_alert = (FontTextView) findViewById(R.id.tv_setting_alert);
        tv_speed = (FontTextView) findViewById(R.id.tv_speed);
        tv_max_speed = (FontTextView) findViewById(R.id.tv_max_speed);
        tv_Kmh = (FontTextView) findViewById(R.id.tv_Kmh);
        tv_immobilizer = (FontTextView) findViewById(R.id.tv_immobilizer);
        tv_geo_sett = (FontTextView) findViewById(R.id.tv_geo_sett);
        tv_subscription = (FontTextView) findViewById(R.id.tv_subscription);
        tv_setting_device = (FontTextView) findViewById(R.id.tv_setting_device);
        tv_geofence = (FontTextView) findViewById(R.id.tv_geofence);
        tv_parking = (FontTextView) findViewById(R.id.tv_parking);
        tv_engine = (FontTextView) findViewById(R.id.tv_engine);
        tv_end = (FontBoldTextView) findViewById(R.id.tv_end);
        tv_start = (FontBoldTextView) findViewById(R.id.tv_start);
        tv_link_text = (FontTextView) findViewById(R.id.tv_link_text);
        final RadioGroup rb_parking_date = (RadioGroup) findViewById(R.id.radioGroup);
        tv_start_time = (FontTextView) findViewById(R.id.tv_start_time);
        tv_end_time = (FontTextView) findViewById(R.id.tv_end_time);
        tv_start_time.setOnClickListener(this);
        tv_end_time.setOnClickListener(this);
        final LinearLayout ll_parking_date = (LinearLayout) findViewById(R.id.ll_parking_date);
        rb_parking_custom = (FontRadioButton) findViewById(R.id.rb_parking_custom);
        rb_parking_all = (FontRadioButton) findViewById(R.id.rb_parking_all);
        // The custom radio shows the time row while it is checked. The "all" radio below does the
        // reverse, so the two agree whichever one fires last.
        rb_parking_custom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ll_parking_date.setVisibility(View.VISIBLE);
                } else {
                    ll_parking_date.setVisibility(View.GONE);
                }
            }
        });

        rb_parking_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    ll_parking_date.setVisibility(View.VISIBLE);
                } else {
                    ll_parking_date.setVisibility(View.GONE);
                }
            }
        });
        // Without the alert-update permission (the helper returns GONE), the apply button is
        // hidden and the alert inputs are disabled, so the values can be seen but not sent.
        if (Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.asset_alert_update)) == View.GONE) {
            btn_apply.setVisibility(View.GONE);
            cb_speed.setEnabled(false);
            cb_geofence.setEnabled(false);
            cb_ignition.setEnabled(false);
            cb_parking.setEnabled(false);
            et_maxSpeed.setEnabled(false);
        } else {
            btn_apply.setVisibility(View.VISIBLE);
            cb_speed.setEnabled(true);
            cb_geofence.setEnabled(true);
            cb_ignition.setEnabled(true);
            cb_parking.setEnabled(true);
            et_maxSpeed.setEnabled(true);
        }
        // The attach/detach button follows the device-attach permission directly.
        tv_attached_attached.setVisibility(Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.asset_device_attach)));
        findViewById(R.id.iv_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies whatever link text is shown, which refreshFragment or a share response
                // (tag 4) put there.
                Utils.copyToClipboard(baseActivity, tv_link_text.getText().toString(), Utils.getLocaleValue(baseActivity, getResources().getString(R.string.link_copied)));
            }
        });
        findViewById(R.id.iv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the asset's ride share description as plain text through the system
                // chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, baseActivity.getAsset().getRideShareDesc());
                startActivity(Intent.createChooser(shareIntent, Utils.getLocaleValue(baseActivity, getResources().getString(R.string.share_via))));
            }
        });
        tv_attached_attached.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ATTACH fetches the available trackers (tag 2), and onResponse then opens the
                // tracker dialog. DEATTACH first asks for confirmation and only onYes sends tag 3.
                if (type == ATTACH)
                    process(2);
                else if (type == DEATTACH) {
                    ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                        @Override
                        public void onYes() {
                            process(3);
                        }

                        @Override
                        public void onNo() {

                        }
                    }, Utils.getLocaleValue(getActivity(), getResources().getString(R.string.are_sure)), Utils.getLocaleValue(baseActivity, getResources().getString(R.string.confirm_deattch)), null).show(getActivity().getSupportFragmentManager(), Utils.getLocaleValue(getActivity(), getResources().getString(R.string.confirm)));
                }
            }
        });
        // The max speed row is visible only while the speed alert is checked.
        cb_speed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b)
                    rl_maxSpeed.setVisibility(View.VISIBLE);
                else
                    rl_maxSpeed.setVisibility(View.GONE);
            }
        });
        // When parking is checked, the radio group is shown and the time row follows the "all"
        // radio: hidden if "all" is checked, shown for custom. Unchecking hides both.
        cb_parking.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    rb_parking_date.setVisibility(View.VISIBLE);
                    ll_parking_date.setVisibility(View.VISIBLE);
                    if (rb_parking_all.isChecked())
                        ll_parking_date.setVisibility(View.GONE);
                    else
                        ll_parking_date.setVisibility(View.VISIBLE);
                } else {
                    rb_parking_date.setVisibility(View.GONE);
                    ll_parking_date.setVisibility(View.GONE);
                }
            }
        });
        btn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refills an empty max speed field from the loaded alert so that Integer.parseInt
                // in saveDeviceSetting gets a number. Example: blank field with alert max 80 gives
                // "80", and the cursor moves to position 2.
                if (et_maxSpeed.getText() == null || et_maxSpeed.getText().toString().isEmpty()) {
                    et_maxSpeed.setText("" + alert.getMaxSpeed());
                    et_maxSpeed.setSelection(et_maxSpeed.getText().length());
                }
                saveDeviceSetting();
            }
        });
        tv_regenerate_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Regenerating the link runs the same confirm, date and time flow as checking the
                // share box.
                shareAsset();
            }
        });
        rl_alert_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel's current visibility decides the direction. A visible panel collapses
                // and its arrow turns with true, and a hidden one expands with false. The other
                // section headers below follow the same pattern with their own panels.
                if (ll_reff_device_settings.getVisibility() == View.VISIBLE) {
                    Utils.collapseText(ll_reff_device_settings);
                    Utils.rotateArrow(iv_alert_setting_arrow, true);
                } else {
                    Utils.expandText(ll_reff_device_settings);
                    Utils.rotateArrow(iv_alert_setting_arrow, false);
                }
            }
        });
        rl_immobilizer_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ll_reff_immobilizer_settings.getVisibility() == View.VISIBLE) {
                    Utils.collapseText(ll_reff_immobilizer_settings);
                    Utils.rotateArrow(iv_device_immobilizer_arrow, true);
                } else {
                    Utils.expandText(ll_reff_immobilizer_settings);
                    Utils.rotateArrow(iv_device_immobilizer_arrow, false);
                }
            }
        });
        rl_share_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ll_reff_share_settings.getVisibility() == View.VISIBLE) {
                    Utils.collapseText(ll_reff_share_settings);
                    Utils.rotateArrow(iv_share_setting_arrow, true);
                } else {
                    Utils.expandText(ll_reff_share_settings);
                    Utils.rotateArrow(iv_share_setting_arrow, false);
                }
            }
        });
        rl_tracker_notification_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ll_reff_notification_settings.getVisibility() == View.VISIBLE) {
                    Utils.collapseText(ll_reff_notification_settings);
                    Utils.rotateArrow(iv_tracker_notification_arrow, true);
                } else {
                    Utils.expandText(ll_reff_notification_settings);
                    Utils.rotateArrow(iv_tracker_notification_arrow, false);
                }
            }
        });
        tv_save_notification_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A notification title is required. Tag 7 sends the current checkbox state and
                // title, and its response triggers a full reload.
                if (Utils.isNotEmpty(et_notification_title.getText().toString())) {
                    Utils.showProgress(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.loading)), false, baseActivity);
                    process(7);
                } else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.enter_title)), Toast.LENGTH_SHORT);
                }
            }
        });
        rl_device_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ll_reff_alert_settings.getVisibility() == View.VISIBLE) {
                    Utils.collapseText(ll_reff_alert_settings);
                    Utils.rotateArrow(iv_device_setting_arrow, true);
                } else {
                    Utils.expandText(ll_reff_alert_settings);
                    Utils.rotateArrow(iv_device_setting_arrow, false);
                }
            }
        });
        // Opens the geofence target dialog. The card is visible only when the asset offers
        // "geoFence" and the account has the geo tag feature.
        findViewById(R.id.cv_geofence_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGeoTargetDialog();
            }
        });

        iv_attach_driver = (ImageView) findViewById(R.id.iv_attach_driver);
        cv_driver_settings = (CardView) findViewById(R.id.cv_driver_settings);
        iv_reset_driver = (ImageView) findViewById(R.id.iv_reset_driver);
        tv_driver_name = (FontTextView) findViewById(R.id.tv_driver_name);
        RelativeLayout rl_driver = (RelativeLayout) findViewById(R.id.rl_driver);

        iv_attach_driver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the attach list dialog with mode 1. The dialog reports back through
                // attachDriver.
                showRouteListingDialog(1);
            }
        });

        iv_reset_driver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detaching needs both an asset id and an attached driver id. The confirm text
                // quotes the driver's name, and onYes sends tag 6, which reads the driver id again
                // in process.
                if (baseActivity.getAsset().getId() != null) {
                    if (baseActivity.getAsset().getDriver() != null && baseActivity.getAsset().getDriver().getId() != null)
                        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                            @Override
                            public void onYes() {
                                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                                process(6);
                            }

                            @Override
                            public void onNo() {

                            }
                        }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm_detach)) + " \"" + baseActivity.getAsset().getDriver().getName() + "\"", null).show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
                }
            }
        });
        rl_driver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the driver dialog only when a driver with an id is attached.
                if (baseActivity.getAsset().getDriver() != null && baseActivity.getAsset().getDriver().getId() != null)
                    baseActivity.showDriverDialog(baseActivity.getAsset().getDriver().getId(), false);
            }
        });
    }

    /**
     * Sets the driver card from the attach flag: attached shows the reset icon and the driver's
     * name in parentheses, not attached shows only the attach icon. A null flag hides the whole
     * card.
     */
    private void refreshDriver(DriverGetResponse response, Boolean attach) {
        Utils.hideProgress(baseActivity);
        // The only caller passes getAttachDriver() as attach, so this null check also guards the
        // unboxing of attach just below.
        if (baseActivity.getAsset().getAttachDriver() != null) {
            cv_driver_settings.setVisibility(View.VISIBLE);
            if (attach) {
                iv_attach_driver.setVisibility(View.GONE);
                iv_reset_driver.setVisibility(View.VISIBLE);
                if (response != null) {
                    // Example: a driver named Sam is shown as "(Sam)". With no driver object the
                    // name row is hidden even though the reset icon shows.
                    tv_driver_name.setText("(" + response.getName() + ")");
                    tv_driver_name.setVisibility(View.VISIBLE);
                } else {
                    tv_driver_name.setVisibility(View.GONE);
                }
            } else {
                iv_attach_driver.setVisibility(View.VISIBLE);
                iv_reset_driver.setVisibility(View.GONE);
                tv_driver_name.setVisibility(View.GONE);
            }
        } else {
            cv_driver_settings.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the parking window from the asset's alert time. Stored start and end millis become
     * Calendars and labels, with the custom radio checked. Without a stored time the bounds are
     * cleared, hint text and colours are shown, and "all" is selected.
     */
    private void parkingTimeFillData() {
        if (baseActivity.getAsset().getAlerts() != null && baseActivity.getAsset().getAlerts().getTime() != null) {
            Calendar startTime = Calendar.getInstance();
            startTime.setTimeInMillis(baseActivity.getAsset().getAlerts().getTime().getStart());
            this.startTime = startTime;

            Calendar endTime = Calendar.getInstance();
            endTime.setTimeInMillis(baseActivity.getAsset().getAlerts().getTime().getEnd());
            this.endTime = endTime;

            tv_start_time.setText(Constants.timeFormatS.format(this.startTime.getTimeInMillis()));
            tv_end_time.setText(Constants.timeFormatS.format(this.endTime.getTimeInMillis()));
            tv_start_time.setTextColor(Color.BLACK);
            tv_end_time.setTextColor(Color.BLACK);
            // Checking custom and then unchecking "all" fires both radio listeners. The last one
            // leaves the time row visible. In the else branch both listeners leave it hidden.
            rb_parking_custom.setChecked(true);
            rb_parking_all.setChecked(false);
        } else {
            this.startTime = null;
            this.endTime = null;
            tv_start_time.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.start_time)));
            tv_end_time.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.end_time)));
            tv_start_time.setTextColor(getResources().getColor(R.color.textHint));
            tv_end_time.setTextColor(getResources().getColor(R.color.textHint));
            rb_parking_custom.setChecked(false);
            rb_parking_all.setChecked(true);
        }
    }

    /**
     * Builds a new DeviceAlert from the checkboxes and the max speed field and sends it with tag
     * 0. The custom parking window must have both times, or a toast is shown and nothing is sent.
     */
    private void saveDeviceSetting() {
        alert = new DeviceAlert();
        alert.setSpeed(cb_speed.isChecked());
        alert.setIgnition(cb_ignition.isChecked());
        alert.setParking(cb_parking.isChecked());
        alert.setGeoFence(cb_geofence.isChecked());
        // The field is expected to hold digits. The apply button refills a blank field before
        // calling this method.
        alert.setMaxSpeed(Integer.parseInt(et_maxSpeed.getText().toString()));
        if (cb_parking.isChecked()) {
            if (rb_parking_custom.isChecked()) {
                if (this.startTime == null) {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.select_start_time)), Toast.LENGTH_SHORT);
                    return;
                }
                if (this.endTime == null) {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.pl_sl_end_time)), Toast.LENGTH_SHORT);
                    return;
                }
                // The window is sent as the two Calendars' millis. Because the pickers keep
                // today's date, only hour and minute come from the user.
                Time time = new Time(startTime.getTimeInMillis(), endTime.getTimeInMillis());
                alert.setTime(time);
            } else {
                // "All" sends no window and only marks the time flag, so an earlier custom window
                // is not sent with this request.
                alert.setTimeR(true);
            }
        }
        // A tag 0 response stores the returned Asset on the activity and reloads the parking
        // fields directly, without setting isRefresh.
        process(0);
        Utils.showProgress(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.loading)), false, baseActivity);
    }

    @Override
    public void onClick(View v) {
        // Only the two time labels are registered with this listener in buildViews, so other ids
        // fall through to the parent handling.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_start_time:
                timePickerStart();
                break;
            case R.id.tv_end_time:
                timePickerEnd();
                break;
        }
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
        // Only cb_share is handled here. Its listener is attached in refreshFragment after its
        // checked state is set.
        if (buttonView.getId() == cb_share.getId()) {
            if (isChecked) {
                // Checking does not share at once. The box is reset and the share dialog asks for
                // an expiry, and the checked state comes back from asset.isShared() after the
                // reload.
                cb_share.setChecked(false);
                shareAsset();
            } else {
                // Unsharing sends no expiry (index 0) and false (index 1). process(4) reads both
                // from valueMap.
                valueMap.put(0, null);
                valueMap.put(1, false);
                Utils.showProgress(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.loading)), false, baseActivity);
                process(4);
            }
        }
    }

    /**
     * Asks for confirmation, then a date and a time, and sends a share request with the chosen
     * moment as the expiry in millis (tag 4).
     */
    private void shareAsset() {
        final Calendar calendar = Calendar.getInstance();
        // The date picker opens one day ahead, and setMinDate below blocks days before today.
        calendar.add(Calendar.DATE, 1);
        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
            @Override
            public void onYes() {
                DatePickerDialog datePickerDialog = new DatePickerDialog(baseActivity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, final int year, final int month, final int dayOfMonth) {
                        // The time picker starts at the current hour and minute, since calendar
                        // only had its day moved.
                        int hour = calendar.get(Calendar.HOUR_OF_DAY);
                        int minute = calendar.get(Calendar.MINUTE);
                        TimePickerDialog mTimePicker = new TimePickerDialog(baseActivity, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                                Calendar chosen = Calendar.getInstance();
                                // DatePicker gives a zero-based month, which Calendar.set also
                                // expects. Seconds and millis stay at the current clock values.
                                chosen.set(year, month, dayOfMonth, selectedHour, selectedMinute);
                                // Index 0 holds the expiry millis and index 1 holds true.
                                // process(4) passes both to the share call.
                                valueMap.put(0, chosen.getTimeInMillis());
                                valueMap.put(1, true);
                                // Removing the listener keeps refreshFragment's programmatic
                                // setChecked from starting another share flow. It is attached
                                // again in refreshFragment, or in onResponse when the request
                                // fails.
                                cb_share.setOnCheckedChangeListener(null);
                                Utils.showProgress(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.loading)), false, baseActivity);
                                process(4);
                            }
                        }, hour, minute, false);
                        mTimePicker.setTitle(Utils.getLocaleValue(getActivity(), getResources().getString(R.string.select_time)));
                        mTimePicker.show();
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
                datePickerDialog.show();
            }

            @Override
            public void onNo() {

            }
        }, Utils.getLocaleValue(getActivity(), getResources().getString(R.string.share_dialog_title)), Utils.getLocaleValue(getActivity(), getResources().getString(R.string.share_dialog_info)), Utils.getLocaleValue(getActivity(), getResources().getString(R.string.proceed))).show(getActivity().getSupportFragmentManager(), Utils.getLocaleValue(getActivity(), getResources().getString(R.string.confirm)));
    }

    /**
     * Set by the tag 2 response and passed to the tracker dialog in showAvailableTracker.
     */
    private TrackerResponse trackerResponse;

    /**
     * Handles every request sent from process. The progress is hidden first, and the tag switch
     * runs only when Utils.handleResponse accepts the reply.
     */
    @Override
    public void onResponse(final GenericResponse response, APIError apiError, int tag) {
        Utils.hideProgress(baseActivity);
        if (Utils.handleResponse(this, apiError, response, baseActivity, tag)) {
            switch (tag) {
                // A settings update returns the new Asset, which replaces the activity's copy and
                // reloads only the parking fields.
                case 0:
                    if (response != null) {
                        Asset asset = (Asset) response;
                        baseActivity.setAsset(asset);
                        parkingTimeFillData();
                    }
                    break;
                // Tracker detach and notification settings need a full redraw, so isRefresh is set
                // before the activity reloads the asset.
                case 3:
                case 7:
                    isRefresh = true;
                    Utils.showProgress(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.loading)), false, baseActivity);
                    baseActivity.process(0);
                    break;
                // The tracker list is stored first because showAvailableTracker reads the field.
                case 2:
                    trackerResponse = (TrackerResponse) response;
                    showAvailableTracker();
                    break;
                case 4:
                    isRefresh = true;
                    // Shows the new link from getD() at once, or hides the link row when there is
                    // none, then reloads the asset.
                    if (response.getD() != null) {
                        ll_reff_link.setVisibility(View.VISIBLE);
                        tv_link_text.setText(response.getD());
                    } else {
                        ll_reff_link.setVisibility(View.GONE);
                    }
                    baseActivity.process(0);
                    break;
                case 5:
                case 6:
                    // The server message wins. Otherwise tag 6 shows a fixed driver text and tag 5
                    // a localized route text. Neither sets isRefresh, so the reload redraws only
                    // the driver row unless the flag is already set.
                    if (response != null) {
                        if (response.getMsg() != null)
                            GenericToast.getInstance(baseActivity).show(response.getMsg(), Toast.LENGTH_SHORT);
                        else {
                            if (tag == 6)
                                GenericToast.getInstance(baseActivity).show("Driver detached successfully", Toast.LENGTH_SHORT);
                            else
                                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.route_detach_suc)), Toast.LENGTH_SHORT);
                        }
                        baseActivity.process(0);
                    }
                    break;
            }
        } else {
            // On a rejected reply the cb_share listener comes back, in case the share flow removed
            // it before sending.
            cb_share.setOnCheckedChangeListener(this);
        }
    }

    /**
     * Replaces any open tracker dialog with one built from the stored trackerResponse. Closing it
     * reloads the asset with isRefresh set, so an attach made there shows up.
     */
    private void showAvailableTracker() {
        if (trackerAttachDialog != null) {
            trackerAttachDialog.dismiss();
            trackerAttachDialog = null;
        }
        trackerAttachDialog = new TrackerAttachDialog(baseActivity, new OnDialogCloseListener() {
            @Override
            public void onClose(String actionId, String reason, int length) {
                baseActivity.process(0);
                isRefresh = true;
                Utils.showProgress(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.loading)), false, baseActivity);
            }
        }, trackerResponse, baseActivity.getAsset().getId());
        trackerAttachDialog.show();
    }

    /**
     * Sends the request for a tag with this fragment as callback and the same tag for routing in
     * onResponse. Tag 5 sends nothing.
     */
    @Override
    public void process(int tag) {
        switch (tag) {
            case 0:
                // Sends the current alert object, which saveDeviceSetting must have built.
                TrackAPIManager.getInstance().updateDeviceSettings(this, alert, app.getCurrentUser(), baseActivity.getAsset().getId(), tag);
                break;
            case 1:
                // The command endpoint comes from the app config's url map under the "command"
                // key.
                TrackAPIManager.getInstance().command(this, immobilize, app.getConfig().getUrls().get("command"), app.getCurrentUser(), tag);
                break;
            case 3:
                TrackAPIManager.getInstance().deattach(this, app.getCurrentUser(), tag, baseActivity.getAsset().getTrackerId(), baseActivity.getAsset().getId());
                break;
            case 2:
                TrackAPIManager.getInstance().trackers(this, app.getCurrentUser(), tag, baseActivity.getAsset().getId());
                break;
            case 4:
                // valueMap index 0 is the expiry millis or null, and index 1 is the share on/off
                // flag as a Boolean.
                TrackAPIManager.getInstance().share(this, app.getCurrentUser(), tag, baseActivity.getAsset().getId(), valueMap.get(0), (Boolean) valueMap.get(1));
                break;
            case 5:
                break;
            case 7:
                // Sends the checkbox state and title as they are at call time. This is used both
                // by the save button and by unchecking the notification box.
                TrackAPIManager.getInstance().notificationSetting(this, app.getCurrentUser(), tag, baseActivity.getAsset().getId(), cb_notification.isChecked(), et_notification_title.getText().toString());
                break;
            case 6:
                // Reads the driver id again here. Callers check that a driver is attached before
                // sending tag 6.
                TrackAPIManager.getInstance().driverDetach(this, app.getCurrentUser(), baseActivity.getAsset().getDriver().getId(), baseActivity.getAsset().getId(), tag);
                break;
        }
    }

    /**
     * Opens a time picker seeded with the chosen start, or with now. The pick becomes startTime
     * with today's date.
     */
    private void timePickerStart() {
        Calendar hour = Calendar.getInstance();
        if (startTime != null)
            hour = startTime;
        TimePickerDialog mTimePicker;

        mTimePicker = new TimePickerDialog(baseActivity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                // Example: picking 14:30 gives today's date at 14:30 with seconds taken from the
                // current clock, and the label shows it in Constants.timeFormatS.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
                calendar.set(Calendar.MINUTE, selectedMinute);
                tv_start_time.setText(Constants.timeFormatS.format(calendar.getTime()));
                tv_start_time.setTextColor(baseActivity.getResources().getColor(R.color.black));
                startTime = calendar;
            }
        }, hour.get(Calendar.HOUR_OF_DAY), hour.get(Calendar.MINUTE), false);
        mTimePicker.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mTimePicker.setTitle("");
        mTimePicker.show();
    }

    private void timePickerEnd() {
        // An end time can be picked only after a start time. Otherwise a toast asks for the start.
        // End is not checked against start.
        if (startTime != null) {
            Calendar hour = Calendar.getInstance();
            if (endTime != null)
                hour = endTime;
            TimePickerDialog mTimePicker;
            mTimePicker = new TimePickerDialog(baseActivity, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
                    calendar.set(Calendar.MINUTE, selectedMinute);
                    tv_end_time.setText(Constants.timeFormatS.format(calendar.getTime()));
                    tv_end_time.setTextColor(baseActivity.getResources().getColor(R.color.black));
                    endTime = calendar;
                }
            }, hour.get(Calendar.HOUR_OF_DAY), hour.get(Calendar.MINUTE), false);
            mTimePicker.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mTimePicker.setTitle("");
            mTimePicker.show();
        } else {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_start_time)), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast means this fragment works only inside AssetDetailActivity. baseActivity is set
        // here before buildViews or refreshFragment use it.
        baseActivity = (AssetDetailActivity) getActivity();
        rootView = inflater.inflate(R.layout.fragmnet_device_setting, null);
    }

    /**
     * Unlike refreshFragment, this skips everything when isRefresh is false, including the driver
     * row.
     */
    public void refreshFragmentNoData() {
        if (isRefresh)
            refreshFragment();
    }

    /**
     * Fills all settings views from the current asset when isRefresh is true, then clears the
     * flag. The driver row at the end is redrawn on every call.
     */
    @Override
    public void refreshFragment() {
        if (isRefresh) {
            Utils.hideProgress(baseActivity);
            if (baseActivity != null && baseActivity.getAsset() != null) {
                // The alert card hides when the asset lists no alerts, or when none of the four
                // known keys matches. Example: a list holding only "fuel" is not empty, but fact
                // stays false and the card hides.
                if (baseActivity.getAsset().getAlertsAvai().isEmpty()) {
                    alert_container_parent.setVisibility(View.GONE);
                } else {
                    boolean fact = false;
                    alert_container_parent.setVisibility(View.VISIBLE);
                    if (baseActivity.getAsset().getAlertsAvai().contains("speed")) {
                        fact = true;
                        rl_speed_parent.setVisibility(View.VISIBLE);
                    } else {
                        rl_speed_parent.setVisibility(View.GONE);
                    }
                    if (baseActivity.getAsset().getAlertsAvai().contains("ignition")) {
                        fact = true;
                        findViewById(R.id.rl_ignition_line).setVisibility(View.VISIBLE);
                        rl_ignition.setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.rl_ignition_line).setVisibility(View.GONE);
                        rl_ignition.setVisibility(View.GONE);
                    }
                    if (baseActivity.getAsset().getAlertsAvai().contains("parking")) {
                        fact = true;
                        findViewById(R.id.rl_parking_line).setVisibility(View.VISIBLE);
                        rl_parking.setVisibility(View.VISIBLE);
                        parkingTimeFillData();
                    } else {
                        findViewById(R.id.rl_parking_line).setVisibility(View.GONE);
                        rl_parking.setVisibility(View.GONE);
                    }
                    // Geofence needs both the asset's "geoFence" entry and the account's geo tag
                    // feature. Either one missing hides the card and its row.
                    if (baseActivity.getAsset().getAlertsAvai().contains("geoFence") && app.getCurrentUser().getAccount().getFeatures().isGeoTag()) {
                        fact = true;
                        cv_geofence_settings.setVisibility(View.VISIBLE);
                        findViewById(R.id.rl_geofence_line).setVisibility(View.VISIBLE);
                        rl_geofence.setVisibility(View.VISIBLE);
                    } else {
                        cv_geofence_settings.setVisibility(View.GONE);
                        findViewById(R.id.rl_geofence_line).setVisibility(View.GONE);
                        rl_geofence.setVisibility(View.GONE);
                    }
                    if (!fact) {
                        alert_container_parent.setVisibility(View.GONE);
                    }
                }
                // Keeps the loaded alert in the field so the apply button can refill an emptied
                // max speed field from it.
                alert = baseActivity.getAsset().getAlerts();
                et_maxSpeed.setText("" + alert.getMaxSpeed());
                tv_setting_alert.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.setting_alert)));
                tv_speed.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.speed)));
                tv_max_speed.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.max_speed)));
                tv_Kmh.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.Kmh)));
                tv_engine.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.engine)));
                tv_parking.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.parking)));
                tv_geofence.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.geofence)));
                tv_setting_device.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.setting_device)));
                tv_subscription.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.subscription)));
                tv_start.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.start)));
                tv_end.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.end)));
                tv_immobilizer.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.immobilizer)));
                tv_geo_sett.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.geo_sett)));
                et_maxSpeed.setSelection(et_maxSpeed.getText().length());
                cb_speed.setChecked(alert.isSpeed());
                // Setting the checked state before attaching the listener at 829 keeps this
                // programmatic change from starting a share request while the listener is
                // detached.
                cb_share.setChecked(baseActivity.getAsset().isShared());
                tv_link_text.setText(baseActivity.getAsset().getRideURL());
                tv_link_heading.setText(baseActivity.getAsset().getLinkString());
                if (baseActivity.getAsset().isShared())
                    ll_reff_link.setVisibility(View.VISIBLE);
                else
                    ll_reff_link.setVisibility(View.GONE);
                cb_share.setOnCheckedChangeListener(this);
                cb_ignition.setChecked(alert.isIgnition());
                cb_geofence.setChecked(alert.isGeoFence());
                cb_parking.setChecked(alert.isParking());
                if (baseActivity.getAsset().getSubscription() != null) {
                    cv_device_settings.setVisibility(View.VISIBLE);
                    tv_end_date.setText(baseActivity.getAsset().getSubscription().getEndDate());
                    tv_starting_date.setText(baseActivity.getAsset().getSubscription().getStartDate());
                } else
                    cv_device_settings.setVisibility(View.GONE);
                if (baseActivity.getAsset().isShowState())
                    rl_reff_immobilizer_settings.setVisibility(View.VISIBLE);
                else
                    rl_reff_immobilizer_settings.setVisibility(View.GONE);
                // Command buttons are built whenever commands exist. The card that holds them
                // shows only when both the asset and the account have the immobilizer feature.
                if (baseActivity.getAsset().getImCommands() != null)
                    immobilizerCommandView();
                if (baseActivity.getAsset().getFeatures().isImmobilizer() && app.getCurrentUser().getAccount().getFeatures().isImmobilizer()) {
                    cv_immobilizer.setVisibility(View.VISIBLE);
                    cb_immobilizer_settings.setChecked(baseActivity.getAsset().isImmobilizerState());
                } else
                    cv_immobilizer.setVisibility(View.GONE);
                if (baseActivity.getAsset().getFeatures().isShare()) {
                    cv_share_container_parent.setVisibility(View.VISIBLE);
                    tv_share.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.share)));
                } else
                    cv_share_container_parent.setVisibility(View.GONE);
                if (baseActivity.getAsset().getFeatures().isShareNotification()) {
                    cv_tracker_notification_parent.setVisibility(View.VISIBLE);
                } else
                    cv_tracker_notification_parent.setVisibility(View.GONE);
                // The attach state sets the status text, the button label and type, and shows the
                // subscription data only when a tracker is attached.
                if (baseActivity.getAsset().isAttach()) {
                    tv_asset_status.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.trcker_attch)));
                    tv_attached_attached.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.deattach)));
                    type = DEATTACH;
                    findViewById(R.id.ll_reff_subscription_data).setVisibility(View.VISIBLE);
                } else {
                    tv_asset_status.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.no_trckr_attch)));
                    tv_attached_attached.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.geo_attach)));
                    type = ATTACH;
                    findViewById(R.id.ll_reff_subscription_data).setVisibility(View.GONE);
                }
                Utils.setBackground(app.getConfig().getUi().getColors().getCommon().getButtonbck(), tv_attached_attached);
                tv_attached_attached.setTextColor(TrackApplication.buttonText);
                Utils.setBackground(app.getConfig().getUi().getColors().getCommon().getButtonbck(), tv_regenerate_link);
                tv_regenerate_link.setTextColor(TrackApplication.buttonText);
                // The box is set before its listener is replaced below, so loading a false value
                // does not send a tag 7 request.
                cb_notification.setChecked(baseActivity.getAsset().isNotification());
                Utils.setBackground(app.getConfig().getUi().getColors().getCommon().getButtonbck(), tv_save_notification_setting);
                tv_save_notification_setting.setTextColor(TrackApplication.buttonText);
                et_notification_title.setBackground(Utils.getSelectorDrawable("#aaaaaa"));
                et_notification_title.setHint(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.enter_title)));
                // A new listener replaces the old one on each fill. Checking only shows the title
                // row, and unchecking hides it and saves at once with tag 7.
                cb_notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b)
                            ll_reff_notification.setVisibility(View.VISIBLE);
                        else {
                            ll_reff_notification.setVisibility(View.GONE);
                            Utils.showProgress(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.loading)), false, baseActivity);
                            process(7);
                        }
                    }
                });
                et_notification_title.setText(baseActivity.getAsset().getnMsg());
            }
            // Cleared even when the asset was missing, so the next fill needs one of the flows
            // that set it.
            isRefresh = false;
        }
        // The driver row reads the driver and the attach flag on every call, so it follows a
        // reload even when isRefresh is false.
        if (baseActivity != null && baseActivity.getAsset() != null)
            refreshDriver(baseActivity.getAsset().getDriver(), baseActivity.getAsset().getAttachDriver());
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    /**
     * No request builds its body through this method, so it returns null for every code.
     */
    @Override
    public Object getEntity(int requestCode) {
        return null;
    }

    /**
     * Called back by the attach list dialog. It shows a progress and asks the activity to reload.
     * isRefresh is not set, so unless another flow sets it, the next refresh redraws only the
     * driver row.
     */
    @Override
    public void attachDriver() {
        Utils.showProgress(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.update)),
                false, baseActivity);
        baseActivity.process(0);
    }

    /**
     * Keeps at most one attach list dialog, passing this fragment as the callback and i as the
     * dialog's mode.
     */
    private void showRouteListingDialog(final int i) {
        if (attachListAssetDialog != null) {
            attachListAssetDialog.dismiss();
            attachListAssetDialog = null;
        }
        attachListAssetDialog = new AttachListAssetDialog(baseActivity, this, i);
        attachListAssetDialog.show();
    }

    /**
     * Replaces any open geofence dialog with a new one for the same activity.
     */
    private void showGeoTargetDialog() {
        if (geoDeviceSettingsDialog != null) {
            geoDeviceSettingsDialog.dismiss();
            geoDeviceSettingsDialog = null;
        }
        geoDeviceSettingsDialog = new AssetGeoTargetDialog(baseActivity);
        geoDeviceSettingsDialog.show();
    }
}
