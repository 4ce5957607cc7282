/*
 * Lets the user enter a share code and, once the server accepts it, opens ShareLiveActivity for
 * that code. A submitted code is stored in tmp under request tag 0, and process shows a progress
 * dialog and calls TrackAPIManager.checkCode with it. onResponse hides the dialog and, if
 * Utils.handleResponse reports success, saves the code in LocalePreferences and opens
 * ShareLiveActivity. The saved code prefills the field when the screen next opens without extras.
 * When the application is not loaded, the views are never set up and onStart replaces this screen
 * with StartActivity.
 */
package com.cyrobex.track;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.manager.LocalePreferences;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.AutoValidationEditText;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.GenericToast;
import com.cyrobex.track.views.TrackOlapActivity;

import java.util.HashMap;
import java.util.Map;

public class ShareActivity extends AppCompatActivity implements View.OnClickListener, APICallBack, TrackOlapActivity {
    /**
     * Set to this in onCreate and used as the context for toasts, progress, API calls and intents.
     */
    private ShareActivity instance = null;
    /**
     * Holds the code sent with each request, keyed by request tag so onResponse reads back the
     * code for the same tag; only tag 0 is used.
     */
    private Map<Integer, String> tmp = new HashMap<>();

    private TrackApplication application;
    private AutoValidationEditText et_enter_code;

    private LocalePreferences localePreferences;
    private void setupViews() {
        LinearLayout root_layout = findViewById(R.id.root_layout);
        root_layout.setBackgroundColor(TrackApplication.background);
        et_enter_code = findViewById(R.id.et_enter_code);
        // Tints the field's background with the primary color.
        et_enter_code.getBackground().setColorFilter(getResources().getColor(R.color.trackolap_colorPrimary), PorterDuff.Mode.SRC_ATOP);

        FontButton btn_track = findViewById(R.id.btn_track);
        btn_track.setOnClickListener(this);

        et_enter_code.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Removes every space as the user types or pastes: "AB 12" becomes "AB12" and the
                // cursor moves to the end. The setText call triggers this method again, which then
                // finds no space and stops.
                String temp = s.toString().replaceAll(" ", "");
                if (!s.toString().equals(temp)) {
                    et_enter_code.setText(temp);
                    et_enter_code.setSelection(temp.length());
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // The text set here passes through the space-stripping watcher above before validation
        // reads it.
        if(forceIN){
            et_enter_code.setText(getIntent().getStringExtra("shareCode"));
            validateAndProcess();
        }

        findViewById(R.id.tv_track_ride_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void validateAndProcess(){
        // Invalid input only shows a toast; nothing is stored in tmp and no request is sent.
        if (et_enter_code.hasValidInput()) {
            tmp.put(0, et_enter_code.getText().toString());
            process(0);
        } else {
            GenericToast.getInstance(instance).show(Utils.getLocaleValue(instance, getResources().getString(R.string.ps_enter_valid_code)), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void process(int whichApi) {
        Utils.showProgress(Utils.getLocaleValue(instance, getResources().getString(R.string.loading)), false, instance);
        TrackAPIManager.getInstance().checkCode(instance, application.getCurrentUser(), tmp.get(whichApi),  whichApi);
    }
    @Override
    public Object getEntity(int whichApi) {
        return null;
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int whichApi) {
        // Hidden first so the dialog closes whether the check failed or succeeded.
        Utils.hideProgress(ShareActivity.this);
        if (Utils.handleResponse(this, error, response, instance, whichApi)) {
            Intent intent = new Intent(instance, ShareLiveActivity.class);
            intent.putExtra("share_code", tmp.get(whichApi));
            // The code is saved only after a successful check, so the field is prefilled only with
            // codes the server accepted.
            localePreferences.setShareCode(tmp.get(whichApi));
            startActivity(intent);
        }
    }

    private boolean forceIN;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        localePreferences = new LocalePreferences(instance);
        application = (TrackApplication) getApplication();
        setContentView(R.layout.activity_share);
        // Views are set up only when the application is loaded; otherwise onStart shows
        // StartActivity instead.
        if(application.loaded()){
            Utils.setTaskBarColored(this);
            // A share link's code is filled in and submitted as soon as the views exist.
            forceIN = getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getString("shareCode") != null;
            setupViews();
            // Prefill applies only when the intent has no extras at all, so a "shareCode" extra is
            // never overwritten by the saved code.
            if(getIntent() == null || getIntent().getExtras() == null){
                if(localePreferences.getShareCode() != null){
                    et_enter_code.setText(localePreferences.getShareCode());
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs after onCreate, which skipped setupViews in this case, so the screen is
        // replaced before its unset views can be used.
        if(!application.loaded()){
            startActivity(new Intent(instance, StartActivity.class));
            finish();
        }
    }

    @Override
    public void onRequestTimeOut() { }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onLogOut(int tag) {

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_track) {
            hideKeyboard(et_enter_code);
            validateAndProcess();
        }
    }
    /**
     * HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with SHOW_FORCED.
     */
    protected void hideKeyboard(EditText editText){
        if (editText != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(editText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public Context getContext() {
        return instance;
    }

    @Override
    public boolean loaded() {
        return application.loaded();
    }

    @Override
    public void handleMemory() {

    }

    @Override
    public void logout() {

    }
}
