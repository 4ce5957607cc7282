/*
 * Shows a full-screen web page whose URL is the block entry of the loaded app config, and turns
 * links with the trackolap scheme into app actions. onCreate checks that the application is
 * loaded, and if it is not, sends the user to StartActivity instead. Otherwise buildViews lays out
 * the WebView with a centred spinner and calls refresh to load the page. The inner client shows
 * the spinner while a page loads and dispatches special links: skip update, open store, log out
 * and close app. A confirmed logout calls process, and the server reply arrives in onResponse,
 * which clears the user and returns to login.
 */
package com.cyrobex.track;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.GenericToast;
import com.cyrobex.track.views.TrackOlapActivity;
import com.taldator.sdk.TaldatorSDK;

public class AppBlockActivity extends AppCompatActivity implements APICallBack, TrackOlapActivity {

    /**
     * These prefixes are matched with startsWith in shouldOverrideUrlLoading, so anything appended
     * after them still triggers the same action.
     */
    private static final String STORE_UPDATED = "trackolap://store_update";
    private static final String SKIP_UPDATE = "trackolap://skip_update";
    private static final String LOGOUT_USER = "trackolap://logout_user";
    private static final String APP_CLOSE = "trackolap://close_app";
    /**
     * Set in onCreate and used as the context for dialogs, toasts and API calls; it is null until
     * onCreate runs.
     */
    private AppBlockActivity instance = null;
    /**
     * Block page URL read from the config in onCreate and loaded by refresh.
     */
    private String url;
    private WebView webView;
    private ProgressBar progressBar_smooth;
    /**
     * Assigned first in onCreate; supplies the config, the logout URL and the current user.
     */
    TrackApplication trackApplication;

    @Override
    public void onLogOut(int rc) {

    }

    /**
     * Must run after url is set, because it ends by calling refresh, which loads url into the
     * WebView created here.
     */
    public void buildViews() {
        final RelativeLayout mainLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        mainLayout.setLayoutParams(mainParams);

        webView = new WebView(this);
        mainLayout.addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        progressBar_smooth = new ProgressBar(this);
        Drawable progressDrawable = progressBar_smooth.getIndeterminateDrawable();
        // Tints the indeterminate spinner with the app's button colour.
        progressDrawable.setColorFilter(TrackApplication.buttonBack, PorterDuff.Mode.MULTIPLY);
        // Stays hidden until the client's onPageStarted shows it.
        progressBar_smooth.setVisibility(View.GONE);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        // -1 is the value RelativeLayout uses for true in verb rules such as CENTER_IN_PARENT.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        progressBar_smooth.setLayoutParams(params);
        // Added after the WebView so the spinner draws on top of the page.
        mainLayout.addView(progressBar_smooth);
        setContentView(mainLayout);
        refresh();
    }

    @Override
    public void logout() {
        // Clears both the stored user and the in-memory user, then starts login with NEW_TASK and
        // CLEAR_TASK so that the back button cannot return to this screen.
        TrackAPIManager.getInstance().removeUserFromPref(this);
        trackApplication.setUser(null);
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    public void logoutAction() {
        // On yes, it shows a progress indicator and sends the logout request with request code 0,
        // which comes back as requestCode in onResponse; on no, the dialog just closes.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        trackApplication = (TrackApplication) getApplication();
        // Without a loaded application the config cannot be read, so the screen restarts the app
        // at StartActivity and closes instead of building views.
        if (trackApplication.loaded()) {
            url = ((TrackApplication) this.getApplication()).getConfig().getBlock();
            Utils.fullscreen(instance);
            // Reports the screen name "AppBlock" to the analytics SDK.
            TaldatorSDK.getInstance(AppBlockActivity.this).screen("AppBlock");
            buildViews();
        } else {
            Intent intent = new Intent(AppBlockActivity.this, StartActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onResponse(GenericResponse r, APIError apiError, int requestCode) {
        // Hides the progress indicator shown by logoutAction before the result is checked.
        Utils.hideProgress(instance);
        // The user is logged out only when handleResponse returns true and a user is still set;
        // otherwise the block page stays open.
        if (Utils.handleResponse(this, apiError, r, instance, false, false, true, requestCode,
                false, null)) {
            if (trackApplication.getCurrentUser() != null) {
                logout();
                trackApplication.setUser(null);
                GenericToast.getInstance(instance).show(Utils.getLocaleValue(instance, getResources().getString(R.string.logged_out)), Toast.LENGTH_SHORT);
                instance.finish();
            }
        }
    }

    @Override
    public void process(int input) {
        // Posts the current user to the "logout" URL from the config's url map; input is passed
        // through as the request code.
        TrackAPIManager.getInstance().logout(instance, trackApplication.getConfig().getUrls().get("logout"),
                trackApplication.getCurrentUser(), input);
    }


    /**
     * Shares the framework class's name, so the new WebViewClient() in refresh creates this
     * subclass.
     */
    private class WebViewClient extends android.webkit.WebViewClient {
        @Override
        public void onPageFinished(final WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar_smooth.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar_smooth.setVisibility(View.VISIBLE);
        }

        // trackolap:// links drive the block screen's actions; any other link loads in place.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
            if (urlNewString.startsWith(SKIP_UPDATE)) {
                Intent intent = null;
                // A missing config or a logged-in user leads to BaseActivity; only a config that
                // reports a logged-out user leads to LoginActivity.
                if (trackApplication.getConfig() == null || trackApplication.getConfig().isLoggedIn()) {
                    intent = new Intent(AppBlockActivity.this, BaseActivity.class);
                } else {
                    intent = new Intent(AppBlockActivity.this, LoginActivity.class);
                }
                startActivity(intent);
                finish();
            } else if (urlNewString.startsWith(STORE_UPDATED)) {
                Utils.openStore(instance);
            } else if (urlNewString.startsWith(LOGOUT_USER)) {
                logoutAction();
            } else if (urlNewString.startsWith(APP_CLOSE)) {
                finish();
            } else {
                // Returning true below means the app handles every link itself, so plain links are
                // loaded into the same WebView here.
                view.loadUrl(urlNewString);
            }
            return true;
        }
    }

    @Override
    public Object getEntity(int resourceCode) {
        return null;
    }

    @Override
    public void handleMemory() {

    }

    /**
     * These overrides return fixed values, so this screen always reports itself available and
     * loaded.
     */
    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean loaded() {
        return true;
    }

    public void refresh() {
        webView.invalidate();
        // Loads an empty page first so that old content is cleared before url loads, and enables
        // JavaScript for the block page.
        webView.loadData("", "text/html; charset=UTF-8", null);
        webView.getSettings().setJavaScriptEnabled(true);
        // Software rendering for the WebView layer.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public Context getContext() {
        return this;
    }
}
