/*
 * Shows a full-screen settings dialog where the user turns push sound on or off and picks one of
 * nine preview tones for each ringtone entry in the application's customer config. drawView lists
 * the entries, and createDialogTones opens a picker that previews tones through soundManager. Both
 * record choices in settingRequestMap, which holds one tone index per ringtone key plus a "sound"
 * flag. The update button sends that map through process, and onResponse copies the returned
 * customer data and settings back into the application before closing. One MediaPlayer field is
 * shared by the previews and is released when the picker closes.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.Ringtone;
import com.cyrobex.track.response.Account;
import com.cyrobex.track.response.CustomerResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontTextView;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Acts as its own APICallBack, so the settings request reports back into onResponse on this
 * dialog.
 */
public class RingtoneSettingDialog extends Dialog implements APICallBack {

    private BaseActivity baseActivity;
    private TrackApplication application;
    /**
     * The one preview player: soundManager frees the previous player before creating the next, and
     * the picker's dismiss listener releases it and sets it to null.
     */
    private MediaPlayer mp = null;
    private LinearLayout ll_ringtone;
    /**
     * Created on first use and reused afterwards; its content view is set again each time it
     * opens.
     */
    private Dialog dialogTones;
    /**
     * Index 0–8 of the tone last checked in the picker; it reaches settingRequestMap only when the
     * picker is submitted.
     */
    private int selectedTone;
    /**
     * Pending request body mapping each ringtone key to a tone index, plus "sound" to a boolean;
     * drawView seeds missing keys from the config values.
     */
    private Map<String, Object> settingRequestMap = new HashMap<>();
    /**
     * Passed as the API callback and used to close the dialog; onResponse sets it to null after a
     * successful update closes the dialog.
     */
    private RingtoneSettingDialog instance = this;


    /**
     * Shared by every instance of this class; it starts at 1 and feeds generateViewId.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    public RingtoneSettingDialog(@NonNull Context context) {
        super(context, R.style.full_screen_dialog);
        // Window features have to be requested before content is set, and onCreate sets content
        // later, so this happens in the constructor.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Throws ClassCastException unless the context is a BaseActivity, whose DP_ padding values
        // and resources are used throughout.
        baseActivity = (BaseActivity) context;
        application = (TrackApplication) baseActivity.getApplication();

    }


    /**
     * Opens the tone picker for one ringtone unless it is already on screen, so repeated taps on a
     * row do not stack pickers. Nine radio buttons stand for tones 0–8 and are labelled 1–9. The
     * button matching the ringtone's config value is checked and played at once. Each later check
     * plays the new tone and stores its index in selectedTone, and only the submit button copies
     * that index into settingRequestMap.
     */
    private void createDialogTones(final Ringtone ringtone) {

        if (dialogTones == null || !dialogTones.isShowing()) {

            if (dialogTones == null) {
                dialogTones = new Dialog(baseActivity);
                dialogTones.requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
            // Setting the layout again on reuse drops the views and listeners left from the
            // previous opening.
            dialogTones.setContentView(R.layout.dialog_ringtones);
            dialogTones.show();

            final View rl_root = dialogTones.findViewById(R.id.rl_root);
            rl_root.setBackgroundColor(TrackApplication.background);

            FontBoldTextView tv_title = (FontBoldTextView) dialogTones.findViewById(R.id.tv_title);
            tv_title.setText(ringtone.getName());
            RelativeLayout rl_ringtone_selector = (RelativeLayout) dialogTones
                    .findViewById(R.id.rl_ringtone_selector);
            rl_ringtone_selector.removeAllViews();
            RadioGroup rg = new RadioGroup(baseActivity);
            rg.setPadding(21, 0, 0, 0);
            for (int i = 0; i < 9; i++) {
                RadioButton rb = new RadioButton(baseActivity);
                rb.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.ringtone)) + " " + (i + 1));
                // IDs come from generateViewId so that each button in the group has its own ID for
                // the checked-change listener to look up.
                rb.setId(generateViewId());
                rb.setButtonDrawable(R.drawable.radio_btn_selector);
                rb.setTextColor(baseActivity.getResources().getColor(R.color.black));
                rb.setTag(i);
                // The preselection follows the config value, not a pending choice in
                // settingRequestMap. If the value is outside 0–8, no button is checked and
                // selectedTone keeps its earlier value. The listener is attached only after the
                // loop, so the preview for the preselected tone is started here directly.
                if (ringtone.getValue() == i) {
                    rb.setChecked(true);
                    soundManager(ringtone.getValue());
                    selectedTone = i;
                }
                rb.setPadding(baseActivity.DP_10, baseActivity.DP_5, baseActivity.DP_10, baseActivity.DP_5);
                rg.addView(rb);
            }
            rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                    // The tag holds the index, so checking the third button plays tone 2 and
                    // stores 2; soundManager returns its argument unchanged.
                    selectedTone = soundManager((Integer) radioButton.getTag());
                }
            });
            rl_ringtone_selector.addView(rg, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            dialogTones.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Stops preview playback whichever way the picker closes: cancel, submit or
                    // back.
                    if (mp != null) {
                        mp.release();
                        mp = null;
                    }
                }
            });
            dialogTones.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialogTones.dismiss();
                }
            });
            dialogTones.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Saves the index under the ringtone's key and redraws the rows so the label
                    // shows it; index 4 makes the row read the ringtone label followed by 5.
                    settingRequestMap.put(ringtone.getKey(), selectedTone);
                    drawView();
                    dialogTones.dismiss();
                }
            });
        }
    }


    /**
     * Rebuilds one row per configured ringtone inside ll_ringtone, and tapping a row opens the
     * picker for it. A row shows the pending index from settingRequestMap plus one when a value is
     * present. Otherwise the config value is put into the map first, so after a draw the map holds
     * every ringtone key. Repeated calls keep choices already made, since only absent keys are
     * seeded.
     */
    private void drawView() {

        ll_ringtone.removeAllViews();

        if (!application.getConfig().getCustomer().getAppSettings().getRingtone().isEmpty()) {
            for (final Ringtone ringtone : application.getConfig().getCustomer().getAppSettings()
                    .getRingtone()) {

                final View ringtoneView = LayoutInflater.from(baseActivity).inflate(
                        R.layout.ringtone_view, null);
                RelativeLayout rl_ringtone = (RelativeLayout) ringtoneView.findViewById(R.id.rl_ringtone);
                FontTextView tv_title = (FontTextView) ringtoneView.findViewById(R.id.tv_title);
                FontTextView tv_ringtone = (FontTextView) ringtoneView.findViewById(R.id.tv_ringtone);

                final ImageView iv_icon = (ImageView) ringtoneView.findViewById(R.id.iv_icon);
                if (ringtone.getIcon() != null) {
                    // The icon is fetched only when the config gives one; the tones drawable shows
                    // while it loads.
                    Picasso.with(baseActivity).load(ringtone.getIcon())
                            .placeholder(baseActivity.getResources().getDrawable(R.drawable.tones)).into(iv_icon);
                }

                tv_title.setText(ringtone.getName());
                rl_ringtone.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        createDialogTones(ringtone);
                    }
                });

                // The stored value is cast back to int because the map holds Object values.
                if (settingRequestMap.get(ringtone.getKey()) != null) {
                    tv_ringtone.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.ringtone)) + " "
                            + (((int) settingRequestMap.get(ringtone.getKey())) + 1));
                } else {
                    settingRequestMap.put(ringtone.getKey(), ringtone.getValue());
                    tv_ringtone.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.ringtone)) + " " + (ringtone.getValue() + 1));
                }

                ll_ringtone.addView(ringtoneView);
            }
        }

    }

    /**
     * Hands out view IDs from the shared counter in the range 1 to 0x00FFFFFF. The compare-and-set
     * loop retries if another thread moved the counter between the read and the write, so no two
     * callers get the same value. Example: a counter at 5 returns 5 and leaves 6; a counter at
     * 0x00FFFFFF returns that value and leaves 1.
     */
    private static int generateViewId() {
        int result, newValue;
        do {
            result = sNextGeneratedId.get();
            newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
        } while (!sNextGeneratedId.compareAndSet(result, newValue));
        return result;
    }

    /**
     * Stops and frees any current player, then creates and starts a player for raw resources ring1
     * to ring9 when the tone is 0–8. Any other value starts nothing. The tone is returned
     * unchanged so callers can play and assign in one step.
     */
    private int soundManager(int tone) {

        if (mp != null) {
            mp.reset();
            mp.release();
        }
        switch (tone) {
            case 0:
                mp = MediaPlayer.create(baseActivity, R.raw.ring1);
                mp.start();
                break;
            case 1:
                mp = MediaPlayer.create(baseActivity, R.raw.ring2);
                mp.start();
                break;
            case 2:
                mp = MediaPlayer.create(baseActivity, R.raw.ring3);
                mp.start();
                break;
            case 3:
                mp = MediaPlayer.create(baseActivity, R.raw.ring4);
                mp.start();
                break;
            case 4:
                mp = MediaPlayer.create(baseActivity, R.raw.ring5);
                mp.start();
                break;
            case 5:
                mp = MediaPlayer.create(baseActivity, R.raw.ring6);
                mp.start();
                break;
            case 6:
                mp = MediaPlayer.create(baseActivity, R.raw.ring7);
                mp.start();
                break;
            case 7:
                mp = MediaPlayer.create(baseActivity, R.raw.ring8);
                mp.start();
                break;
            case 8:
                mp = MediaPlayer.create(baseActivity, R.raw.ring9);
                mp.start();
                break;
        }

        return tone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_rintone_settings);

        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        final View headerLayout = (View) findViewById(R.id.header_layout);

        ImageView btnHome = (ImageView) findViewById(R.id.btnHome);
        // Header colors come from config strings; Color.parseColor throws IllegalArgumentException
        // if the slider color cannot be parsed.
        btnHome.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), headerLayout);

        TextView tv_title = (TextView) findViewById(R.id.title);
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), tv_title);


        findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.dismiss();
            }
        });


        tv_title.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.ringtone_setting)));


        ll_ringtone = (LinearLayout) findViewById(R.id.ll_ringtone);
        ProgressBar pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        // Nothing is loaded in this dialog, so the loader is hidden at once.
        pb_loader.setVisibility(View.GONE);
        FontTextView tv_sound_push = (FontTextView) findViewById(R.id.tv_sound_push);
        final CheckBox tb_notification = (CheckBox) findViewById(R.id.tb_notification);

        // The list is drawn only when the config has at least one ringtone, because drawView
        // itself does no null check.
        if (application.getConfig().getCustomer().getAppSettings() != null &&
                application.getConfig().getCustomer().getAppSettings().getRingtone() != null &&
                application.getConfig().getCustomer().getAppSettings().getRingtone().size() > 0) {
            drawView();
        }

        // Without a sound section, the checkbox keeps its layout default and the list's visibility
        // is left unchanged.
        if (application.getConfig().getCustomer().getAppSettings()
                .getSound() != null) {
            tv_sound_push.setText(application.getConfig().getCustomer().getAppSettings()
                    .getSound().getTitle());
            tb_notification.setChecked(application.getConfig().getCustomer().getAppSettings()
                    .getSound().isEnable());
            if (application.getConfig().getCustomer().getAppSettings()
                    .getSound().isEnable()) {
                ll_ringtone.setVisibility(View.VISIBLE);
            } else {
                ll_ringtone.setVisibility(View.GONE);
            }
        }


        findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With sound on, the request carries every ringtone key and sound true; with sound
                // off, it carries only sound false.
                if(tb_notification.isChecked()){

                    // Reseeds any ringtone keys that turning sound off discarded.
                    List<Ringtone> ringtones = application.getConfig().getCustomer().getAppSettings().getRingtone();
                    if (ringtones != null) {
                        drawView();
                    }

                    settingRequestMap.put("sound", tb_notification.isChecked());

                    int ringtoneCount = ringtones == null ? 0 : ringtones.size();
                    // Sends only when the map holds exactly one entry per ringtone plus "sound",
                    // so three ringtones need four entries. If two ringtones share a key, the map
                    // holds three entries and no request is made.
                    if (ringtoneCount + 1 == settingRequestMap.size()) {
                        process(0);
                    }
                }else{

                    // A new map drops all tone choices, so the server receives only sound false.
                    settingRequestMap = new HashMap<>();
                    settingRequestMap.put("sound", false);

                    process(0);
                }

            }
        });


        // Toggling only shows or hides the list; the request map changes only when the update
        // button is pressed.
        tb_notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ll_ringtone.setVisibility(View.VISIBLE);
                } else {
                    ll_ringtone.setVisibility(View.GONE);
                }

            }
        });
    }

    @Override
    public Object getEntity(int requestCode) {
        return null;
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int requestCode) {
        Utils.hideProgress(baseActivity);
        // Continues only when handleResponse accepts the result; the progress indicator has
        // already been hidden whatever the outcome.
        if (com.cyrobex.track.util.Utils.handleResponse(instance, error, response, baseActivity, requestCode)) {
            if (response != null) {
                CustomerResponse customerResponse = (CustomerResponse) response;
                application.getCurrentUser().setFirstName(customerResponse.getFirstName());
                application.getCurrentUser().setLastName(customerResponse.getLastName());
                // The current user takes the account whose customer ID matches; if several match,
                // the last one wins.
                for (Account account : customerResponse.getAccounts()) {
                    if (application.getCurrentUser().getCustomerId().equals(account.getCustomerId())) {
                        application.getCurrentUser().setAccount(account);
                    }
                }
                // The new settings are stored both on the config's customer and on the
                // application, so views built later read the updated values.
                application.getConfig().getCustomer().setAppSettings(customerResponse.getAppSettings());
                application.setSettings(customerResponse.getAppSettings());
                // Closes at most once, because instance is cleared after the dismissal.
                if (instance != null && instance.isShowing()) {
                    instance.dismiss();
                    instance = null;
                }
            }
        }
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void process(int requestCode) {
        Utils.showProgress(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.please_wait)), false, baseActivity);
        // The URL comes from the config's "update_settings" entry, and the reply arrives in
        // onResponse with the same requestCode.
        TrackAPIManager.getInstance().updateSettings(instance, settingRequestMap, application.getConfig().getUrls().get("update_settings"), application.getCurrentUser(), requestCode);

    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onLogOut(int requestCode) {

    }
}
