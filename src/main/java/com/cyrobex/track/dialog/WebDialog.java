/*
 * Shows a single URL in a full-screen WebView dialog, opened from LoginActivity, with a header
 * colored from the application's UI config and a home logo that closes it. A custom WebViewClient
 * shows a progress bar while a page loads and checks connectivity before following links. When
 * offline it shows a Retry/Close alert instead of navigating.
 */
package com.cyrobex.track.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrobex.track.LoginActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.util.Utils;

public class WebDialog extends Dialog {

    private LoginActivity loginActivity;
    private WebView webView;
    private String url;
    private ProgressBar progressBar_smooth;
    private TrackApplication application;
    private WebDialog instance;
    private String title;


    public WebDialog(Context context, String url, String title) {
        super(context, R.style.full_screen_dialog);
        // The context must be a LoginActivity; the cast throws ClassCastException for any other
        // context.
        loginActivity = (LoginActivity) context;
        application = (TrackApplication) loginActivity.getApplication();
        instance = this;
        this.url = url;
        this.title = title;

    }

    private class WebViewClient extends android.webkit.WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar_smooth.setVisibility(View.GONE);
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar_smooth.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // When online, the link is loaded in this same WebView. When offline, returning true
            // cancels the navigation and an alert offers Retry, which reloads the current page, or
            // Close.
            boolean isConnected = Utils.isConnected(loginActivity);
            if (isConnected) {
                view.loadUrl(url);
                return false;
            } else {
                new AlertDialog.Builder(loginActivity)
                        .setMessage("Please reconnect to the internet to use this application").setTitle("Connection Error")
                        .setCancelable(false)
                        .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                webView.reload();
                            }
                        })
                        .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                return true;

            }
        }
    }


    private void enableWebDebug() {
        // Remote debugging of page contents is turned on only for debuggable builds on API 19 and
        // above, where this call exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (loginActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_web);
        // Set after setContentView so the dialog fills the screen regardless of the layout's own
        // size.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        View mainHeaderLayout = findViewById(R.id.header);

        ImageView back = (ImageView) findViewById(R.id.btnHome);
        // Color.parseColor throws IllegalArgumentException if the configured slider color is not a
        // valid color string.
        back.setColorFilter(Color.parseColor((application.getConfig().getUi().getColors().getHeader().getSlider())));
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), mainHeaderLayout);


        TextView textView = (TextView) findViewById(R.id.title);
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), textView);

        textView.setText(title);
        findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                instance.dismiss();
            }
        });


        webView = (WebView) findViewById(R.id.dialog_webview);
        progressBar_smooth = (ProgressBar) findViewById(R.id.dialog_webview_progress);
        webView.invalidate();
        webView.getSettings().setJavaScriptEnabled(true);
        // Software rendering is used for this WebView instead of hardware acceleration.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setWebViewClient(new WebViewClient());
        enableWebDebug();
        // Loading starts only after the client is set, so the first page also drives the progress
        // bar.
        webView.loadUrl(url);

    }


    @Override
    protected void onStart() {
        super.onStart();
    }

}
