/*
 * A full-screen dialog, opened from LoginActivity, that runs a password reset in three steps: send
 * the login id (request 3), check the emailed OTP (request 5, with resend as request 4), then set
 * a new password (request 6). onClick picks the step for the main button from two pieces of state,
 * transactionId and verifyOTP. process() shows a progress indicator and fires the matching
 * TrackAPIManager call, passing its request code. onResponse hides the indicator, lets
 * Utils.handleResponse filter errors, and switches on the same code to move the views to the next
 * step. A CountDownTimer holds back the resend link, and every exit path stops it.
 */
package com.cyrobex.track.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.cyrobex.track.LoginActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.request.ResetPasswordRequest;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.VerifyEmailResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.validators.PasswordValidator;
import com.cyrobex.track.views.AutoValidationEditText;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;
import com.otpview.OtpView;

/**
 * The dialog is both the click listener for its own buttons and the APICallBack for its network
 * calls. The Context passed in must be a LoginActivity, because the constructor casts it and would
 * throw ClassCastException otherwise.
 */
public class ResetPasswordDialog extends Dialog implements View.OnClickListener, APICallBack {

    private TrackApplication application;
    /**
     * A self-reference passed to Utils and to TrackAPIManager, so that API results come back to
     * this object's onResponse.
     */
    private ResetPasswordDialog instance = this;
    private LoginActivity loginActivity;
    private FontButton btn_sign_up;
    private FontTextView tv_sign_up;

    private ImageView iv_mail_edit;
    private FontTextView tv_success_message, tv_otp_message, tv_resend_counter, tv_error_msg;
    private FontBoldTextView tv_header_title;
    private LinearLayout ll_otp_view, ll_resend_otp, ll_container, ll_email_details;
    private RelativeLayout rl_reset_pass, rl_success;
    private OtpView otpView;
    private AutoValidationEditText email, et_new_pass, et_confirm_pass;
    /**
     * Set to true by refreshView once the OTP area is shown, and cleared by the edit icon.
     * Together with transactionId it decides which step the main button runs.
     */
    private boolean verifyOTP;
    /**
     * A secondary dialog for confirming a resend. It is created lazily and set back to null after
     * a resend response arrives while it is showing, so the next resend builds a fresh one.
     */
    private Dialog resendOTP;
    /**
     * Holds the transaction id, OTP length, login id and hint from a successful request 3 or
     * request 4. otpValidate, refreshView, resendOTPDialog and process(4/5) all read it, so those
     * steps only make sense after a verify response has arrived.
     */
    private VerifyEmailResponse verifyEmailResponse;
    /**
     * Built by validatePassword just before process(6) reads it. It is null until the password
     * step has passed validation.
     */
    private ResetPasswordRequest resetPasswordRequest;
    /**
     * Filled from the response's getD() when the OTP check succeeds. Once it is non-empty, the
     * main button validates passwords instead of sending the OTP or the login id.
     */
    private String transactionId;
    /**
     * At most one timer is kept live. cancelResendCount stops it and clears the field.
     */
    private CountDownTimer countDownTimer;

    public ResetPasswordDialog(@NonNull Context context) {
        super(context, R.style.full_screen_dialog_with_status_bar );
        // The window feature must be requested before any content is set, so it is done here
        // rather than in onCreate, which calls setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        verifyOTP = false;
        // The activity is kept for resources, toasts and the progress indicator, and it supplies
        // the TrackApplication that holds the config and the current user.
        loginActivity = (LoginActivity) context;
        application = (TrackApplication) loginActivity.getApplication();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_forget_password);
        // The window size is set after setContentView so the dialog fills the screen instead of
        // wrapping its content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        Utils.setStatusBarColorDialog(instance);

        otpView = findViewById(R.id.otp_view);
        tv_resend_counter = findViewById(R.id.tv_resend_counter);
        ll_resend_otp = findViewById(R.id.ll_resend_otp);
        TextView tv_resend_code = findViewById(R.id.tv_resend_code);
        email = findViewById(R.id.email);
        // The login-id field shows the configured label as its hint only when that label is
        // non-empty; otherwise the layout's own hint stays.
        if (Utils.isNotEmpty(application.getConfig().getSignupThrough())) {
            email.setHint(application.getConfig().getSignupThrough());
        }
        tv_header_title = findViewById(R.id.tv_header_title);
        tv_header_title.setTextColor(Color.BLACK);
        tv_header_title.setText(Utils.getLocaleValue(loginActivity, loginActivity.getResources().getString(R.string.reset_password)));
        btn_sign_up = findViewById(R.id.btn_sign_up);
        tv_sign_up = findViewById(R.id.tv_sign_up);
        ll_otp_view = findViewById(R.id.ll_otp_view);
        iv_mail_edit = findViewById(R.id.iv_mail_edit);
        iv_mail_edit.setOnClickListener(this);
        tv_sign_up.setOnClickListener(this);
        btn_sign_up.setOnClickListener(this);
        ll_resend_otp.setOnClickListener(this);
        tv_error_msg = findViewById(R.id.tv_error_msg);
        View view_divider = findViewById(R.id.view_divider);
        View view_dividers = findViewById(R.id.view_dividers);
        ll_email_details = findViewById(R.id.ll_email_details);
        rl_reset_pass = findViewById(R.id.rl_reset_pass);

        FontBoldTextView tv_otp_title = findViewById(R.id.tv_otp_title);
        tv_otp_title.setTextColor(Color.BLACK);
        tv_otp_message = findViewById(R.id.tv_otp_message);
        // The OTP title and message are replaced only when the config gives non-null values.
        // refreshView may later overwrite the message with the hint from the server.
        if (application.getConfig().getOtpLabel() != null) {
            tv_otp_title.setText(application.getConfig().getOtpLabel());
        }
        if (application.getConfig().getOtpHint() != null) {
            tv_otp_message.setText(application.getConfig().getOtpHint());
        }
        btn_sign_up.setText(Utils.getLocaleValue(loginActivity, loginActivity.getResources().getString(R.string.process)));

        // isBg picks which header colour tints the OTP view, icons and dividers: the header bg
        // colour or the slider colour. Color.parseColor throws IllegalArgumentException if the
        // configured string cannot be parsed.
        if (application.getConfig().getUi().isBg()) {
            otpView.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            otpView.setLineColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            otpView.setCursorColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            tv_resend_code.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));

            ((ImageView) findViewById(R.id.iv_reff_mail)).setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_mail_edit.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            view_divider.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            view_dividers.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            otpView.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            otpView.setLineColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            otpView.setCursorColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_resend_code.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));

            ((ImageView) findViewById(R.id.iv_reff_mail)).setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_mail_edit.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            view_divider.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            view_dividers.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }

        // Any edit hides the error line, so a server message from the previous attempt does not
        // stay on screen while the user corrects the input.
        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tv_error_msg.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Same as the login-id watcher: typing into the OTP boxes clears an earlier OTP error.
        otpView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tv_error_msg.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // This must run during onCreate, because it binds et_new_pass, et_confirm_pass,
        // ll_container, rl_success and tv_success_message, which validatePassword and onResponse
        // case 6 use later.
        resetPasswordView();
    }

    @Override
    public void cancel() {
        // The timer is stopped on every way of closing the dialog, so its ticks do not keep
        // updating views that are no longer shown.
        super.cancel();
        cancelResendCount();
    }

    @Override
    public void dismiss() {
        // cancel() may reach dismiss() as well; the null check in cancelResendCount makes a second
        // call a no-op.
        super.dismiss();
        cancelResendCount();
    }

    @Override
    public void onClick(View view) {

        // Routes taps from the edit icon, the bottom link, the resend link and the main button,
        // which are the views registered in onCreate.
        switch (view.getId()) {

            // The edit icon takes the user back to step one. It stops the timer, hides the OTP
            // area, restores the button label and makes the login-id field editable again.
            case R.id.iv_mail_edit:
                tv_error_msg.setVisibility(View.GONE);
                cancelResendCount();
                verifyOTP = false;
                ll_otp_view.setVisibility(View.GONE);
                btn_sign_up.setText(Utils.getLocaleValue(loginActivity, loginActivity.getResources().getString(R.string.process)));
                email.setSingleLine(true);
                // These undo refreshView's changes to the field: 0 clears
                // IME_FLAG_NO_ENTER_ACTION, and size 15 replaces the 13 used while the field is
                // locked.
                email.setImeOptions(0);
                email.setEnabled(true);
                iv_mail_edit.setVisibility(View.GONE);
                email.setSelection(email.getText().length());
                email.setTextSize(15);
                break;

            case R.id.tv_sign_up:
                // Stops the timer before dismissing; dismiss() stops it too, so this is a
                // redundant but harmless second call.
                cancelResendCount();
                dismiss();
                break;

            case R.id.ll_resend_otp:
                resendOTPDialog();
                break;

            case R.id.btn_sign_up:
                tv_error_msg.setVisibility(View.GONE);

                // transactionId is checked before verifyOTP because verifyOTP stays true after the
                // OTP is accepted. For example, after a successful request 5 both are set, and
                // this order sends the next press to validatePassword rather than re-sending the
                // OTP.
                if (Utils.isNotEmpty(transactionId)) {
                    validatePassword();
                } else if (verifyOTP) {
                    otpValidate();
                } else {
                    validateEmail();
                }

                break;
        }
    }

    /**
     * The null check makes repeated calls a no-op. Clearing the field lets refreshView start a new
     * timer without a stale one still running.
     */
    private void cancelResendCount() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Sends request 5 only when the trimmed OTP length equals the length given by the server. For
     * example, with an OTP length of 6, an entry of "1234" shows the invalid-OTP toast. If there
     * is no verify response or its transaction id is empty, nothing happens at all.
     */
    private void otpValidate() {
        if (verifyEmailResponse != null) {
            if (Utils.isNotEmpty(verifyEmailResponse.getTransactionId())) {
                int otpLength = verifyEmailResponse.getOtpLength();
                if (otpLength == otpView.getText().toString().trim().length()) {
                    process(5);
                } else {
                    GenericToast.getInstance(loginActivity).show(Utils.getLocaleValue(loginActivity, loginActivity.getResources().getString(R.string.pl_en_valid_otp)), Toast.LENGTH_LONG);
                }
            }
        }
    }

    /**
     * Switches the dialog into the OTP step using verifyEmailResponse, which must be non-null
     * here. It restarts the resend countdown, sizes the OTP boxes, locks the login-id field and
     * sets verifyOTP.
     */
    private void refreshView() {
        ll_otp_view.setVisibility(View.VISIBLE);
        otpView.setText("");
        // With a resend time of zero or less, the resend link is shown at once and no timer runs.
        if (application.getConfig().getResendTime() > 0) {
            ll_resend_otp.setVisibility(View.GONE);
            tv_resend_counter.setVisibility(View.VISIBLE);
            // Any earlier timer is stopped first, so a resend does not leave two timers writing to
            // the counter.
            cancelResendCount();
            // The resend time is in seconds and is turned into milliseconds with a one-second
            // tick. Each tick shows the whole seconds left using integer division, so 29,400 ms
            // remaining shows as 29.
            countDownTimer = new CountDownTimer(application.getConfig().getResendTime() * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    tv_resend_counter.setText(Utils.getLocaleValue(loginActivity, loginActivity.getResources().getString(R.string.resend_otp_sec)) + " : " + (millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    // When the countdown ends, the counter is swapped for the resend link, which
                    // the user can tap to open resendOTPDialog.
                    tv_resend_counter.setVisibility(View.GONE);
                    ll_resend_otp.setVisibility(View.VISIBLE);
                    countDownTimer.cancel();
                }
            }.start();
        } else {
            ll_resend_otp.setVisibility(View.VISIBLE);
            tv_resend_counter.setVisibility(View.GONE);
        }
        if (verifyEmailResponse.getOtpHint() != null) {
            tv_otp_message.setText(verifyEmailResponse.getOtpHint());
        }
        // The field shows the login id as the server returned it, not the text the user typed.
        email.setText(verifyEmailResponse.getLoginId());
        // The number of OTP boxes comes from the server's OTP length, which is the same value
        // otpValidate compares against.
        otpView.setItemCount(verifyEmailResponse.getOtpLength());
        verifyOTP = true;
        btn_sign_up.setText(Utils.getLocaleValue(loginActivity, loginActivity.getResources().getString(R.string.verify_otp)));
        // Multi-line display, no enter action and a disabled state keep the field read-only during
        // the OTP step. The edit icon is the only way back to changing it.
        email.setSingleLine(false);
        email.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        email.setEnabled(false);
        email.setTextSize(13);
        iv_mail_edit.setVisibility(View.VISIBLE);
    }

    @SuppressLint("SetTextI18n")
    private void resendOTPDialog() {
        if (resendOTP != null && resendOTP.isShowing()) {
            return;
        }
        if (resendOTP == null) {
            resendOTP = new Dialog(loginActivity);
            resendOTP.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        resendOTP.setContentView(R.layout.dialog_resend_otp);
        resendOTP.show();
        resendOTP.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        resendOTP.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        AutoCompleteTextView resend_email = this.resendOTP.findViewById(R.id.email);
        View view_divider = this.resendOTP.findViewById(R.id.view_divider);
        ImageView iv_reff_mail = this.resendOTP.findViewById(R.id.iv_reff_mail);
        TextView tv_cancel = this.resendOTP.findViewById(R.id.tv_cancel);
        TextView tv_resend = this.resendOTP.findViewById(R.id.tv_resend);
        TextView tv_heading = this.resendOTP.findViewById(R.id.tv_heading);
        // Uses the same isBg colour choice as onCreate, applied to the divider, icon and both
        // action labels.
        if (application.getConfig().getUi().isBg()) {
            view_divider.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_reff_mail.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            tv_cancel.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            tv_resend.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            view_divider.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_reff_mail.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_cancel.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_resend.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }
        if (Utils.isNotEmpty(application.getConfig().getSignupThrough())) {
            tv_heading.setText(application.getConfig().getSignupThrough() + " : ");
        }
        resend_email.setText(verifyEmailResponse.getLoginId());
        resend_email.setSelection(resend_email.getText().length());
        // The login id is shown read-only: a resend always targets the transaction already in
        // verifyEmailResponse.
        resend_email.setEnabled(false);
        resendOTP.findViewById(R.id.ll_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resendOTP.dismiss();
            }
        });

        // Tapping resend starts request 4. The confirmation dialog stays open until onResponse
        // case 4 closes it.
        resendOTP.findViewById(R.id.ll_resend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                process(4);
            }
        });
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int requestCode) {
        Utils.hideProgress(loginActivity);
        if (Utils.handleResponse(this, error, response, loginActivity, true, requestCode)) {
            switch (requestCode) {
                // A non-empty getEd() is a server error message; it is shown and the dialog stays
                // on step one. Otherwise the dialog moves to the OTP step.
                case 3:
                    verifyEmailResponse = (VerifyEmailResponse) response;
                    if (verifyEmailResponse != null) {
                        if (Utils.isNotEmpty(verifyEmailResponse.getEd())) {
                            tv_error_msg.setVisibility(View.VISIBLE);
                            tv_error_msg.setText(verifyEmailResponse.getEd());
                        } else {
                            tv_error_msg.setVisibility(View.GONE);
                            refreshView();
                        }
                    }
                    break;

                case 4:
                    // A successful resend replaces verifyEmailResponse, so later OTP checks and
                    // resends use the new transaction id and OTP length.
                    VerifyEmailResponse resendResponse = (VerifyEmailResponse) response;
                    // The confirmation dialog is closed after any non-null resend response,
                    // whether it carried an error or not, and the field is nulled so the next
                    // resend builds a new one.
                    if (resendResponse != null) {
                        if (Utils.isNotEmpty(resendResponse.getEd())) {
                            tv_error_msg.setVisibility(View.VISIBLE);
                            tv_error_msg.setText(resendResponse.getEd());
                        } else {
                            verifyEmailResponse = resendResponse;
                            tv_error_msg.setVisibility(View.GONE);
                            refreshView();
                        }
                        if (resendOTP != null && resendOTP.isShowing()) {
                            resendOTP.dismiss();
                            resendOTP = null;
                        }
                    }
                    break;
                case 5:
                    // On success the countdown is no longer needed. Only a non-null getD() moves
                    // to step three: it hides the login-id/OTP section, shows the password section
                    // and stores transactionId, which reroutes the next main-button press.
                    if (Utils.isNotEmpty(response.getEd())) {
                        tv_error_msg.setVisibility(View.VISIBLE);
                        tv_error_msg.setText(response.getEd());
                    } else {
                        cancelResendCount();
                        tv_error_msg.setVisibility(View.GONE);
                        if (response.getD() != null) {
                            ll_email_details.setVisibility(View.GONE);
                            rl_reset_pass.setVisibility(View.VISIBLE);
                            transactionId = response.getD();
                            btn_sign_up.setText(Utils.getLocaleValue(loginActivity, loginActivity.getResources().getString(R.string.update)));
                        }
                    }
                    break;
                case 6:
                    // On success the form, header and buttons are hidden and the success panel
                    // shows the server's message. The remaining way out is the close view bound in
                    // resetPasswordView.
                    if (response != null) {
                        if (Utils.isNotEmpty(response.getEd())) {
                            tv_error_msg.setVisibility(View.VISIBLE);
                            tv_error_msg.setText(response.getEd());
                        } else {
                            tv_error_msg.setVisibility(View.GONE);
                            tv_sign_up.setVisibility(View.GONE);
                            btn_sign_up.setVisibility(View.GONE);
                            tv_header_title.setVisibility(View.GONE);
                            ll_container.setVisibility(View.GONE);
                            rl_success.setVisibility(View.VISIBLE);
                            tv_success_message.setText(response.getMsg());
                        }

                    }
                    break;
            }
        }
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onLogOut(int reqType) {

    }

    @Override
    public void process(int reqType) {
        Utils.showProgress(Utils.getLocaleValue(loginActivity, loginActivity.getResources().getString(R.string.please_wait)), false, loginActivity);
        switch (reqType) {
            case 3:
                TrackAPIManager.getInstance().fpVerifyEmail(instance, application.getCurrentUser(), email.getText().toString().trim(), reqType);
                break;
            case 4:
                TrackAPIManager.getInstance().fpResendOTP(instance, application.getCurrentUser(), verifyEmailResponse.getTransactionId(), reqType);
                break;
            case 5:
                TrackAPIManager.getInstance().fpVerifyOTP(instance, application.getCurrentUser(), otpView.getText().toString().trim(), verifyEmailResponse.getTransactionId(), reqType);
                break;
            case 6:
                TrackAPIManager.getInstance().resetPassword(instance, resetPasswordRequest, application.getCurrentUser(), reqType);
                break;
        }
    }

    @Override
    public Object getEntity(int requestCode) {
        return null;
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    /**
     * An input that is empty after trimming shows a toast built from the configured login-id label
     * and moves focus back to the field; anything else starts request 3.
     */
    private void validateEmail() {
        if (!email.getText().toString().trim().isEmpty()) {
            process(3);
        } else {
            GenericToast.getInstance(loginActivity).show(application.getConfig().getSignupThrough() + " " + Utils.getLocaleValue(loginActivity, loginActivity.getResources().getString(R.string.can_not_empty)), Toast.LENGTH_LONG);
            email.requestFocus();
        }
    }

    /**
     * The checks run in order: new password non-empty, new password valid, confirm non-empty,
     * confirm valid, and both strings equal. The first failure shows its own toast and stops. The
     * equality check is on the untrimmed text, so "abc1 " and "abc1" pass the emptiness checks but
     * fail the match.
     */
    private void validatePassword() {
        if (!et_new_pass.getText().toString().trim().isEmpty()) {
            if (et_new_pass.hasValidInput()) {
                if (!et_confirm_pass.getText().toString().trim().isEmpty()) {
                    if (et_confirm_pass.hasValidInput()) {
                        if (et_new_pass.getText().toString().equals(et_confirm_pass.getText().toString())) {
                            resetPasswordRequest = new ResetPasswordRequest(et_confirm_pass.getText().toString(), et_confirm_pass.getText().toString(), transactionId);
                            process(6);
                        } else {
                            GenericToast.getInstance(loginActivity).show(Utils.getLocaleValue(loginActivity, loginActivity.getResources().getString(R.string.not_match)),  Toast.LENGTH_SHORT);
                        }
                    } else {
                        GenericToast.getInstance(loginActivity).show(Utils.getLocaleValue(loginActivity, loginActivity.getResources().getString(R.string.more_ch)), Toast.LENGTH_SHORT);
                    }
                } else {
                    GenericToast.getInstance(loginActivity).show(Utils.getLocaleValue(loginActivity, loginActivity.getResources().getString(R.string.confirm_pass_can_empty)), Toast.LENGTH_SHORT);
                }
            } else {
                GenericToast.getInstance(loginActivity).show(Utils.getLocaleValue(loginActivity, loginActivity.getResources().getString(R.string.more_ch)), Toast.LENGTH_SHORT);
            }
        } else {
            GenericToast.getInstance(loginActivity).show(Utils.getLocaleValue(loginActivity, loginActivity.getResources().getString(R.string.new_empty)), Toast.LENGTH_SHORT);
        }
    }

    private void resetPasswordView() {
        // Binds the step-three password fields and the success panel, wires the press-to-reveal
        // eye icons and the close view, and tints the icons with the isBg colour choice.
        ImageView iv_new_pass = findViewById(R.id.iv_new_pass);
        et_new_pass = findViewById(R.id.et_new_pass);
        // The original typefaces are saved before any input-type change, because setting a
        // password input type can switch the field to a monospace font. onTouchEditPass puts the
        // saved font back after each switch.
        final Typeface newPassTypeface = et_new_pass.getTypeface();

        // Each field gets its own PasswordValidator; validatePassword reads the result through
        // hasValidInput.
        et_new_pass.setCustomValidator(new PasswordValidator());

        ImageView iv_confirm_pass = findViewById(R.id.iv_confirm_pass);
        et_confirm_pass = findViewById(R.id.et_confirm_pass);
        final Typeface confirmPassTypeface = et_confirm_pass.getTypeface();

        et_confirm_pass.setCustomValidator(new PasswordValidator());

        ll_container = findViewById(R.id.ll_container);
        rl_success = findViewById(R.id.rl_success);
        tv_success_message = findViewById(R.id.tv_success_message);

        // A touch listener is used rather than a click listener, so the password is visible only
        // while a finger is down on the icon.
        findViewById(R.id.iv_new_pass_eye).setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onTouchEditPass(event, et_new_pass, newPassTypeface);
            }
        });

        findViewById(R.id.iv_confirm_pass_eye).setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onTouchEditPass(event, et_confirm_pass, confirmPassTypeface);
            }
        });

        // The close view dismisses the dialog, which also stops any running countdown.
        findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        if (application.getConfig().getUi().isBg()) {
            iv_new_pass.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_confirm_pass.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            ((ImageView)findViewById(R.id.iv_new_pass_eye)).setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            ((ImageView)findViewById(R.id.iv_confirm_pass_eye)).setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            ((ImageView) findViewById(R.id.iv_icon)).setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));

        } else {
            iv_new_pass.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_confirm_pass.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            ((ImageView)findViewById(R.id.iv_new_pass_eye)).setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            ((ImageView)findViewById(R.id.iv_confirm_pass_eye)).setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            ((ImageView) findViewById(R.id.iv_icon)).setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }

    }

    // Shows the password in plain text while the eye icon is held down.
    private boolean onTouchEditPass(MotionEvent event, EditText editText, Typeface typeface) {
        // Returning true on ACTION_DOWN keeps the rest of the gesture coming to this listener.
        // ACTION_CANCEL is handled like ACTION_UP, so an interrupted gesture still masks the text
        // again.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                editText.setTypeface(typeface);
                // Changing the input type can move the cursor, so it is put back at the end of the
                // text.
                editText.setSelection(editText.getText().length());
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                editText.setTypeface(typeface);
                editText.setSelection(editText.getText().length());
                return true;
        }
        // Other actions, such as a move, are left unhandled and leave the current masking as it
        // is.
        return false;
    }
}
