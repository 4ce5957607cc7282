/*
 * Runs the sign-in screen. setupViews() wires the form, login() checks the input and picks a
 * request type, saveData() builds a LoginRequest for TrackAPIManager, and onResponse() routes the
 * reply by request mode. A successful login stores the customer and user in TrackApplication, then
 * opens a notification dialog, BaseActivity or StartActivity depending on locale. A failed login
 * that returns captcha data sets captchaId. From then on each login must carry captcha text, and
 * the refresh icon can reload the image. onCreate must run first, since it sets instance and
 * application, and the views are bound only when the application reports loaded.
 */
package com.cyrobex.track;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.MultiUserDialog;
import com.cyrobex.track.dialog.ResetPasswordDialog;
import com.cyrobex.track.dialog.WebDialog;
import com.cyrobex.track.helper.NotificationDialogHelper;
import com.cyrobex.track.model.User;
import com.cyrobex.track.request.LoginRequest;
import com.cyrobex.track.response.Account;
import com.cyrobex.track.response.AppChannel;
import com.cyrobex.track.response.ChannelType;
import com.cyrobex.track.response.CustomerResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.validators.EmailOrMobileValidator;
import com.cyrobex.track.validators.EmptyValidator;
import com.cyrobex.track.views.AutoValidationEditText;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontLightTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;
import com.cyrobex.track.views.TrackOlapActivity;
import com.taldator.sdk.TaldatorSDK;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener, APICallBack, TrackOlapActivity {

    /**
     * Set to this in onCreate and used as the Context, toast owner and click listener. It stays
     * null until then.
     */
    private LoginActivity instance = null;
    private TrackApplication application;

    private AutoValidationEditText email, et_password;
    private MultiUserDialog multiUserDialog;
    private NotificationDialogHelper notificationDialogHelper;
    private LinearLayout rl_captcha;
    private FontEditTextView et_captcha;
    private ImageView iv_captcha;
    /**
     * Null until a failed login returns a captcha. Once set, saveData() refuses to send without
     * captcha text, and the refresh icon becomes active.
     */
    private String captchaId;
    /**
     * Credentials passed as intent extras. When both are present, setupViews() fills the form and
     * logs in at once.
     */
    private String username = null;
    private String password = null;
    private WebDialog webDialog;
    private CheckBox cb_tnc;
    private ResetPasswordDialog resetPasswordDialog;


    /**
     * Accepts input that passes the email field's validator, or a non-empty string matching the
     * phone pattern. In that case it only shows a non-cancelable progress dialog. Otherwise it
     * warns and refocuses the email field.
     */
    private void forgetPassword() {
        if (email.hasValidInput() || (email.getText().length() > 0 && isValidMobile(email.getText().toString()))) {
            Utils.showProgress(Utils.getLocaleValue(this, getResources().getString(R.string.please_wait)), false, this);
        } else {
            GenericToast.getInstance(instance).show(Utils.getLocaleValue(instance, getResources().getString(R.string.valid_email_or_mobile)), 1);
            email.requestFocus();
        }

    }

    /**
     * Patterns.PHONE is loose: it accepts digits mixed with spaces, dashes, dots, parentheses and
     * a leading plus, so this is a format check, not proof of a real number.
     */
    private boolean isValidMobile(String phone) {
        return android.util.Patterns.PHONE.matcher(phone).matches();
    }

    @Override
    public void onResponse(GenericResponse resobj, APIError error, int requestMode) {
        Utils.hideProgress(this);

        switch (requestMode) {
            case 0:
                // Mode 0 is the login reply. Utils.handleResponse decides success; only on success
                // is the reply treated as a CustomerResponse and written into application state.
                if (Utils.handleResponse(this, error, resobj, instance, requestMode)) {

                    CustomerResponse customer = (CustomerResponse) resobj;
                    application.getConfig().setCustomer(customer);
                    application.setUser(new User(customer));
                    application.setLocale(application.getAppLocale());
                    Map<String, String> params = new HashMap<>();
                    params.put("id", application.getCurrentUser().getId());
                    params.put("email", application.getCurrentUser().getEmail());
                    // Registers the signed-in user's id and email with the Taldator SDK as a
                    // two-entry map.
                    TaldatorSDK.getInstance(this).mapUser(params);

                    application.applyClusterView(customer.getAppSettings().isCluster());

                    // When the account's locale already matches the app locale, the user goes
                    // straight on. Otherwise StartActivity is opened, with the new settings
                    // already stored, so the app can restart in the account's locale.
                    if (customer.getAppSettings().getLocale().equals(TrackApplication.getLocale())) {
                        application.setSettings(customer.getAppSettings());
                        if (customer.getNotification() != null) {
                            // A pending notification is shown first in a dialog instead of opening
                            // BaseActivity here.
                            showNotificationDialog(customer, null);
                        } else {
                            startActivity(new Intent(this, BaseActivity.class));
                            finish();
                        }
                    } else {
                        application.setSettings(customer.getAppSettings());
                        startActivity(new Intent(this, StartActivity.class));
                        finish();
                    }
                } else {
                    // Casting a null reply is legal in Java, and the null test on the next line
                    // guards its use. A captcha is shown only when the reply marks failure and
                    // carries both an id and an image.
                    CustomerResponse customer = (CustomerResponse) resobj;
                    if (resobj != null && !resobj.isS() && customer.getCaptchaId() != null && customer.getCaptchaImg() != null) {
                        captchaId = customer.getCaptchaId();
                        rl_captcha.setVisibility(View.VISIBLE);
                        iv_captcha.setImageBitmap(Utils.StringToBitMap(customer.getCaptchaImg()));
                        // Clears any earlier captcha text, because it belonged to the old image.
                        et_captcha.setText("");
                    }
                }
                break;
            case 1:
                // Mode 1 is the captcha refresh. Only the image and text box change, and captchaId
                // keeps its value.
                if (Utils.handleResponse(this, error, resobj, instance, requestMode)) {
                    if (resobj != null && resobj.getD() != null) {
                        rl_captcha.setVisibility(View.VISIBLE);
                        iv_captcha.setImageBitmap(Utils.StringToBitMap(resobj.getD()));
                        et_captcha.setText("");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * isFromShare controls only the warning for unchecked terms. From the keyboard's Go action it
     * is false, so an unchecked box then does nothing silently.
     */
    private void login(boolean isFromShare) {

        if (email.hasValidInput()) {
            if (et_password.hasValidInput()) {
                // A non-empty terms URL selects API 0, which also sends the checkbox state. Without
                // one, API 1 sends no terms flag.
                if (Utils.isNotEmpty(application.getConfig().getTermConditionUrl())) {
                    if (cb_tnc.isChecked()) {
                        saveData(0);
                    } else if (isFromShare) {
                        // Reached only when a terms URL exists, the box is unchecked and the call
                        // came from the button, auto-login or process(0).
                        GenericToast.getInstance(instance).show(Utils.getLocaleValue(this, getResources().getString(R.string.please_select_terms_and_cond)), 1);
                    }
                } else {
                    saveData(1);
                }
            } else {
                GenericToast.getInstance(instance).show(Utils.getLocaleValue(this, getResources().getString(R.string.pass_can)), 1);
                et_password.requestFocus();
            }
        } else {
            GenericToast.getInstance(instance).show(Utils.getLocaleValue(this, getResources().getString(R.string.valid_email_or_mobile)), 1);
            email.requestFocus();
        }
    }

    /**
     * HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly. A null view is
     * ignored.
     */
    protected void hideKeyboard(EditText editTextView) {
        if (editTextView != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(editTextView.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // Shows the password in plain text while the eye icon is held down
    private boolean onTouchEditPass(MotionEvent event, EditText etPassword, Typeface originalFont) {
        // Any other touch action, such as a move, returns false.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                // Changing the input type can replace the font, so the original typeface is put
                // back each time.
                etPassword.setTypeface(originalFont);
                // Moves the caret back to the end after the input type change.
                etPassword.setSelection(etPassword.getText().length());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                etPassword.setTypeface(originalFont);
                etPassword.setSelection(etPassword.getText().length());
                return true;
        }
        return false;
    }

    /**
     * API is 0 when a terms URL exists, in which case the checkbox state is sent. Any other value
     * leaves the terms flag unset.
     */
    private void saveData(int API) {
        LoginRequest loginRequest = new LoginRequest();
        if (captchaId != null) {
            loginRequest.setCaptchaId(captchaId);
            // The emptiness test uses the raw text but the request gets the trimmed text, so a
            // captcha of only spaces passes here and is sent as an empty string.
            if (!et_captcha.getText().toString().isEmpty()) {
                loginRequest.setCaptchaText(et_captcha.getText().toString().trim());
            } else {
                GenericToast.getInstance(instance).show(Utils.getLocaleValue(instance, getResources().getString(R.string.plz_enter_captcha)), 1);
                // Returns before showing progress, so no spinner is left waiting for a reply that
                // was never requested.
                return;
            }
        }

        Utils.showProgress(Utils.getLocaleValue(this, getResources().getString(R.string.logging_in)), false, this);
        loginRequest.setUsername(email.getText().toString());
        loginRequest.setPassword(et_password.getText().toString());
        if (API == 0) {
            loginRequest.setTermCondition(cb_tnc.isChecked());
        }
        // The third argument is null. The reply comes back through this activity's onResponse().
        TrackAPIManager.getInstance().login(this, loginRequest, null);
    }

    private void setupViews() {
        ScrollView root = findViewById(R.id.root_layout);
        root.setBackgroundColor(TrackApplication.background);

        ImageView ivLogo = findViewById(R.id.login_logo);
        // Uses a cached bitmap for the logo URL when one exists. Otherwise Picasso fetches the
        // logo from the network.
        if (application.localePreferences.containsBitmap(application.getConfig().getUi().getImages().getLogo())) {
            ivLogo.setImageBitmap(application.localePreferences.getBitmap(application.getConfig().getUi().getImages().getLogo()));
        } else {
            Picasso.with(this).load(application.getConfig().getUi().getImages().getLogo()).into(ivLogo);
        }

        TextView txtForgetPassword = findViewById(R.id.txt_forget_password);
        txtForgetPassword.setOnClickListener(this);
        txtForgetPassword.setTextColor(TrackApplication.primary);

        email = findViewById(R.id.email);

        email.setCustomValidator(new EmailOrMobileValidator());
        et_password = findViewById(R.id.password);

        FontLightTextView tv_track_ride = findViewById(R.id.tv_track_ride);
        // The "OR" divider and the track-ride link appear together, only when asset sharing is
        // enabled.
        findViewById(R.id.tv_OR).setVisibility(application.getConfig().isAssetShare() ? View.VISIBLE : View.GONE);
        tv_track_ride.setVisibility(application.getConfig().isAssetShare() ? View.VISIBLE : View.GONE);
        tv_track_ride.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(instance, ShareActivity.class));
            }
        });
        et_password.setCustomValidator(new EmptyValidator());
        email.getBackground().setColorFilter(getResources().getColor(R.color.trackolap_colorPrimary), PorterDuff.Mode.SRC_ATOP);
        et_password.getBackground().setColorFilter(getResources().getColor(R.color.trackolap_colorPrimary), PorterDuff.Mode.SRC_ATOP);
        et_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Only IME_ACTION_GO triggers login. Returning false lets the default editor
                // handling continue.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    hideKeyboard(et_password);
                    login(false);
                }
                return false;
            }
        });

        final ImageView ivPassShow = findViewById(R.id.iv_pass_show);
        FontButton btnLogin = findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);

        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString().replaceAll(" ", "");
                if (!editable.toString().equals(text)) {
                    email.setText(text);
                    // setText puts the caret at the start, so it is moved back to the end.
                    email.setSelection(text.length());
                }
            }
        });

        // Captured once, before any input type change, so the reveal toggle can restore the font
        // the field started with.
        final Typeface pass_font = et_password.getTypeface();
        ivPassShow.setColorFilter(Color.parseColor("#086da8"));
        ivPassShow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true from the handler consumes the whole touch, so the icon gets the
                // down, up and cancel events it needs.
                return onTouchEditPass(motionEvent, et_password, pass_font);
            }
        });

        RelativeLayout rl_t_n_c = findViewById(R.id.rl_t_n_c);
        cb_tnc = findViewById(R.id.cb_tnc);
        // The checkbox starts from the config default. Its row is shown only for a non-empty terms
        // URL, the same test login() uses.
        cb_tnc.setChecked(application.getConfig().isTermCondition());
        if (Utils.isNotEmpty(application.getConfig().getTermConditionUrl())) {
            rl_t_n_c.setVisibility(View.VISIBLE);
        } else {
            rl_t_n_c.setVisibility(View.GONE);
        }
        FontTextView tv_to_agree = findViewById(R.id.tv_to_agree);


        String to_agree = Utils.getLocaleValue(instance, getResources().getString(R.string.i_agree_to)) + " ";
        String term_con = Utils.getLocaleValue(instance, getResources().getString(R.string.term_con));

        // The clickable span covers only the terms phrase. If the prefix with its trailing space
        // were 11 characters and the phrase 20, the span would run from 11 to 31.
        Spannable spanTxt = new SpannableString(to_agree + term_con);

        spanTxt.setSpan(
                new ClickableSpan() {
                    public void onClick(View view) {
                        hideKeyboard(et_password);
                        showTermNCondDialog();
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(getResources().getColor(R.color.trackolap_colorPrimary));
                    }
                },
                to_agree.length(),
                to_agree.length() + term_con.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_to_agree.setText(spanTxt);
        // LinkMovementMethod is needed for ClickableSpan to receive taps. The transparent
        // highlight hides the tap flash.
        tv_to_agree.setMovementMethod(LinkMovementMethod.getInstance());
        tv_to_agree.setHighlightColor(Color.TRANSPARENT);

        rl_captcha = findViewById(R.id.rl_captcha);
        rl_captcha.setBackground(Utils.roundedBox(getResources().getColor(R.color.trackolap_colorPrimary), 0, 5, getResources().getColor(R.color.trackolap_colorPrimary)));
        iv_captcha = findViewById(R.id.iv_captcha);
        et_captcha = findViewById(R.id.et_captcha);
        ImageView iv_captcha_refresh = findViewById(R.id.iv_captcha_refresh);
        iv_captcha_refresh.setColorFilter(getResources().getColor(R.color.trackolap_colorPrimary));
        // The refresh icon reuses this activity's onClick. Its id case acts only after a captcha
        // has been issued.
        iv_captcha_refresh.setOnClickListener(instance);

        // Auto-login from intent extras forces the terms box on and passes true, so the terms rule
        // is met whenever a terms URL exists.
        if (username != null && password != null) {
            cb_tnc.setChecked(true);
            email.setText(username);
            et_password.setText(password);
            login(true);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_login:
                hideKeyboard(et_password);
                login(true);
                break;
            case R.id.txt_forget_password:
                hideKeyboard(et_password);
                // Despite the method name, this opens the reset-password dialog.
                showSignUpDialog();
                break;

            case R.id.iv_captcha_refresh:
                if (captchaId != null) {
                    // Goes through process(1), the same entry the API layer uses to re-run a
                    // request, so a manual refresh and a retry follow one path.
                    process(1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        application = (TrackApplication) getApplication();
        setContentView(R.layout.activity_login);

        // Extras are read before setupViews(), whose final step uses them to decide on auto-login.
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                username = getIntent().getExtras().getString("username", null);
                password = getIntent().getExtras().getString("password", null);
            }
        }
        // Views are bound only once the application is loaded. If it is not, onStart() sends the
        // user to StartActivity and closes this screen.
        if (application.loaded()) {

            Utils.setTaskBarColored(this);
            setupViews();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!application.loaded()) {
            startActivity(new Intent(this, StartActivity.class));
            finish();
        }
    }

    @Override
    public void process(int responseMode) {
        switch (responseMode) {
            case 0:
                login(true);
                break;
            case 1:
                TrackAPIManager.getInstance().refreshCaptcha(instance, application.getCurrentUser(), captchaId, responseMode);
                break;
            default:
                break;
        }
    }

    @Override
    public Context getContext() {
        return instance;
    }

    @Override
    public void handleMemory() {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public boolean isAvailable() {
        // Always reports itself available, and the other callback hooks below do nothing or return
        // null.
        return true;
    }

    @Override
    public boolean loaded() {
        return application.loaded();
    }

    @Override
    public void onLogOut(int responseCode) {

    }

    @Override
    public Object getEntity(int layout) {
        return null;
    }

    @Override
    public void logout() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    /**
     * Each show method dismisses and drops the previous dialog first, so at most one instance of
     * each dialog is held. This one also sets the multi-user selection flag before the dialog is
     * built.
     */
    public void showMutliUserDialog() {
        if (multiUserDialog != null) {
            multiUserDialog.dismiss();
            multiUserDialog = null;
        }
        application.setSelectMultiUser(true);
        multiUserDialog = new MultiUserDialog(this, null, null);
        multiUserDialog.show();
    }

    public void showNotificationDialog(CustomerResponse customer, String notification) {
        if (notificationDialogHelper != null) {
            notificationDialogHelper.dismiss();
            notificationDialogHelper = null;
        }
        notificationDialogHelper = new NotificationDialogHelper(instance, customer, null, notification);
        notificationDialogHelper.show();
    }

    public void showSignUpDialog() {
        if (resetPasswordDialog != null) {
            resetPasswordDialog.dismiss();
            resetPasswordDialog = null;
        }
        resetPasswordDialog = new ResetPasswordDialog(this);
        resetPasswordDialog.show();
    }

    public void showTermNCondDialog() {
        if (webDialog != null) {
            webDialog.dismiss();
            webDialog = null;
        }
        webDialog = new WebDialog(this, application.getConfig().getTermConditionUrl(), Utils.getLocaleValue(instance, getResources().getString(R.string.term_con)));
        webDialog.show();
    }

    public void updateCustomerData(CustomerResponse customer) {
        // Keeps only channels with a type. A parent channel keeps only its typed sub-channels.
        // Every other kept channel gets an empty sub-channel list.
        List<AppChannel> mainChannels = new ArrayList<>();
        for (AppChannel channel : customer.getChannels()) {
            boolean canAdd = true;
            if (channel.getChannelType() == null) {
                canAdd = false;
            }
            List<AppChannel> filterOnlyAllowedSubChannels = new ArrayList<>();
            if (channel.getChannelType() == ChannelType.parent && canAdd) {
                for (AppChannel subChannel : channel.getSubChannels()) {
                    if (subChannel.getChannelType() != null) {
                        filterOnlyAllowedSubChannels.add(subChannel);
                    }
                }
            }

            if (canAdd) {
                channel.setSubChannel(filterOnlyAllowedSubChannels);
                mainChannels.add(channel);
            }
        }
        // Sorts by AppChannel's own ordering before the filtered list replaces the customer's
        // channels and is stored in the config.
        Collections.sort(mainChannels);
        customer.setChannels(mainChannels);
        application.getConfig().setCustomer(customer);

        // Links the current user to the account whose customer id matches. If several match, the
        // last one wins.
        for (Account account : customer.getAccounts()) {
            if (application.getCurrentUser().getCustomerId().equals(account.getCustomerId())) {
                application.getCurrentUser().setAccount(account);
            }
        }

        if (multiUserDialog != null) {
            // The dialog is dismissed and dropped only while it is showing. A hidden one keeps its
            // reference until the next showMutliUserDialog() call replaces it.
            if (multiUserDialog.isShowing()) {
                multiUserDialog.dismiss();
                multiUserDialog = null;
            }
        }
    }

}
