/*
 * Lets an admin set a new password for the user with the given id, optionally forcing that user to
 * log out. onCreate wires two password fields that each have a press-to-reveal icon, plus Update
 * and Cancel buttons. If the user id is empty, it dismisses at once instead. Update runs
 * validatePassword, which stores a UserResetPassRequest in a field and then calls process(0) to
 * send it. onResponse closes the dialog once Utils.handleResponse accepts a non-null response.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.request.UserResetPassRequest;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.validators.PasswordValidator;
import com.cyrobex.track.views.AutoValidationEditText;
import com.cyrobex.track.views.GenericToast;

public class UserResetPassDialog extends Dialog implements APICallBack {
    private BaseActivity baseActivity;
    private TrackApplication application;
    private UserResetPassDialog instance = this;
    private UserResetPassRequest userResetPassRequest;
    private String userId;
    private CheckBox cb_force_logout;

    public UserResetPassDialog(@NonNull Context context, String userId) {
        super(context);
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        baseActivity = (BaseActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        this.userId = userId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_reset_password);
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Every view binding and listener is set up only in this branch, so an empty id leaves the
        // dialog with nothing wired before it closes.
        if (Utils.isNotEmpty(userId)) {
            findViewById(R.id.rl_pwd_main).setBackgroundColor(TrackApplication.background);
            final AutoValidationEditText et_new_pass = (AutoValidationEditText) findViewById(R.id.et_new_pass);
            et_new_pass.setCustomValidator(new PasswordValidator());
            // Changing the input type can replace the field's font, so the starting typeface is
            // captured here and put back after every reveal or hide.
            final Typeface newPassTF = et_new_pass.getTypeface();
            final AutoValidationEditText et_repeat_pass = (AutoValidationEditText) findViewById(R.id.et_repeat_pass);
            et_repeat_pass.setCustomValidator(new PasswordValidator());
            final Typeface repeatPassTF = et_repeat_pass.getTypeface();
            findViewById(R.id.iv_new_pass).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return onTouchEditPass(event, et_new_pass, newPassTF);
                }
            });
            findViewById(R.id.iv_repeat_pass).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return onTouchEditPass(event, et_repeat_pass, repeatPassTF);
                }
            });
            findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    validatePassword(et_new_pass, et_repeat_pass);
                }
            });
            findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    instance.dismiss();
                }
            });
            cb_force_logout = (CheckBox) findViewById(R.id.cb_force_logout);
            // The force-logout row is shown or hidden by the permission named in the
            // customer_user_force_logout string, but the checkbox is read either way.
            findViewById(R.id.rl_force_logout).setVisibility(Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.customer_user_force_logout)));

        } else {
            instance.dismiss();
        }
    }

    /**
     * Shows the text in plain form while the icon is held, and masks it again on release or
     * cancel. The cursor is moved back to the end after each change of type.
     */
    private boolean onTouchEditPass(MotionEvent event, EditText fontEditTextView_, Typeface typeface) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                fontEditTextView_.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                fontEditTextView_.setTypeface(typeface);
                fontEditTextView_.setSelection(fontEditTextView_.getText()
                        .length());
                // Returning true on ACTION_DOWN is what makes the listener receive the later UP or
                // CANCEL event, so the field cannot be left unmasked.
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                fontEditTextView_.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                fontEditTextView_.setTypeface(typeface);
                fontEditTextView_.setSelection(fontEditTextView_.getText()
                        .length());
                return true;
        }
        // Other actions, such as ACTION_MOVE, are not handled, and the field keeps its current
        // masking.
        return false;
    }

    /**
     * Checks run in this order: new password not blank, new password valid, repeat not blank,
     * repeat valid, and the two texts equal. The first check that fails shows its toast and stops.
     * Blank checks trim the text, so "   " counts as empty, but the equality check does not, so
     * "abc123 " and "abc123" do not match.
     */
    private void validatePassword(AutoValidationEditText et_new_pass, AutoValidationEditText et_repeat_pass) {
        if (!et_new_pass.getText().toString().trim().isEmpty()) {
            if (et_new_pass.hasValidInput()) {
                if (!et_repeat_pass.getText().toString().trim().isEmpty()) {
                    if (et_repeat_pass.hasValidInput()) {
                        if (et_new_pass.getText().toString().equals(et_repeat_pass.getText().toString())) {
                            // The repeat text fills both password arguments, which is only
                            // equivalent because the equality check just passed.
                            userResetPassRequest = new UserResetPassRequest(et_repeat_pass.getText().toString(), et_repeat_pass.getText().toString(), userId, cb_force_logout.isChecked());
                            process(0);
                        } else {
                            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,
                                    baseActivity.getResources().getString(R.string.not_match)), 0);
                        }
                    } else {
                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,
                                baseActivity.getResources().getString(R.string.more_ch)), 0);
                    }
                } else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,
                            baseActivity.getResources().getString(R.string.confirm_pass_can_empty)), 0);
                }
            } else {
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,
                        baseActivity.getResources().getString(R.string.more_ch)), 0);
            }
        } else {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,
                    baseActivity.getResources().getString(R.string.new_empty)), 0);
        }
    }

    @Override
    public Object getEntity(int requestType) {
        return null;
    }

    @Override
    public void onLogOut(int requestType) {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onResponse(GenericResponse response, APIError apiError, int requestType) {
        Utils.hideProgress(baseActivity);
        // A response is only treated as success when handleResponse approves it and it is
        // non-null. In any other case the dialog stays open so the user can try again.
        if (Utils.handleResponse(baseActivity, apiError, response, baseActivity, requestType)) {
            if (response != null)
                instance.dismiss();
        }
    }

    @Override
    public void process(int requestType) {
        // The progress indicator is shown before the request goes out, and onResponse hides it
        // whatever the result.
        Utils.showProgress(Utils.getLocaleValue(baseActivity,
                baseActivity.getResources().getString(R.string.loading)),false, baseActivity);
        TrackAPIManager.getInstance().userResetPassword(instance, userResetPassRequest, application.getCurrentUser(), requestType);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }
}
