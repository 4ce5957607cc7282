/*
 * Shows an AppChannel's web page in a WebView built in code, with a spinner centered over it while
 * pages load. setChannel must be called first; refreshFragment then loads the channel's action URL
 * with authentication headers, first setting user, session and customer cookies on the channel's
 * domain when the channel uses cookies. Links on the same host as that URL are loaded again by the
 * client with the same kind of headers, while links to other hosts are left to the WebView.
 * Without a connection both paths show a dialog whose Retry tries again.
 */
package com.cyrobex.track.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.cyrobex.track.R;
import com.cyrobex.track.api.HttpManager;
import com.cyrobex.track.response.AppChannel;
import com.cyrobex.track.util.Utils;

import java.util.Map;

public class WebFragment extends GenericFragment {

	private WebView webView;
	private ProgressBar progressBar_smooth;
	/**
	 * Which page to show and how to authenticate it; refreshFragment does nothing while it is
	 * null.
	 */
	private AppChannel channel;

	public WebView getWebView() {
		return webView;
	}

	@Override
	public void buildViews() {

		// The whole view is built in code, and becomes rootView at the end.
		RelativeLayout webRel = new RelativeLayout(baseActivity);
		webRel.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		webRel.removeAllViews();

		webView = new WebView(baseActivity);
		webRel.addView(webView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		progressBar_smooth = new ProgressBar(baseActivity);
		progressBar_smooth.setVisibility(View.GONE);
		LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params1.width = LayoutParams.WRAP_CONTENT;
		params1.height = LayoutParams.WRAP_CONTENT;
		// -1 equals RelativeLayout.TRUE, which turns the centering rule on.
		params1.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		progressBar_smooth.setLayoutParams(params1);

		webRel.addView(progressBar_smooth);

		webView.setVisibility(View.VISIBLE);

		if (Build.VERSION.SDK_INT >= 19) {
			// enable hardware acceleration
			webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} else {
			// older android version, disable hardware acceleration
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		webView.getSettings().setJavaScriptEnabled(true);

		// The inner client below drives the spinner and decides which links get headers.
		webView.setWebViewClient(new WebViewClient());

		rootView = webRel;
	}

	@Override
	public void refreshFragment() {
		// Returns quietly when the fragment is not attached or no channel is set yet.
		if (!this.isAdded() || channel == null) {
			return;
		}
		if (Utils.isConnected(baseActivity)) {
			Map<String, String> extraHeaders = null;
			if (channel.isCookie() && channel.getDomain() != null) {
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.setAcceptCookie(true);
				// removeAllCookie drops every stored cookie, not only this domain's, before the
				// three ids are set.
				cookieManager.removeAllCookie();
				cookieManager.setCookie(channel.getDomain(), "userId" + "=" + app.getCurrentUser().getId() + "; Domain=" + channel.getDomain());
				cookieManager.setCookie(channel.getDomain(), "sessionId" + "=" + app.getCurrentUser().getAppSessionId() + "; Domain=" + channel.getDomain());
				cookieManager.setCookie(channel.getDomain(), "customerId" + "=" + app.getCurrentUser().getCustomerId() + "; Domain=" + channel.getDomain());
				extraHeaders = HttpManager.getInstance(baseActivity).getHeadersCookie(app.getCurrentUser());
			} else {
				extraHeaders = HttpManager.getInstance(baseActivity).getHeaders(app.getCurrentUser(), channel.getAction());
			}

			// The tag keyed by web_client_id holds the last action loaded here: the same action
			// reloads whatever page is currently shown, a changed action loads the new URL with
			// headers and records it.
			if (webView.getUrl() != null) {
				Object tempKey = webView.getTag(R.string.web_client_id);
				if (tempKey != null && tempKey.toString().equals(channel.getAction())) {
					webView.reload();
				} else {
					webView.loadUrl(channel.getAction(), extraHeaders);
					webView.setTag(R.string.web_client_id, channel.getAction());
				}
			} else {
				webView.loadUrl(channel.getAction(), extraHeaders);
				webView.setTag(R.string.web_client_id, channel.getAction());
			}
		} else {
			// Retry calls refreshFragment again, so it re-checks the connection and may show this
			// dialog once more.
			new AlertDialog.Builder(baseActivity).setMessage("Please reconnect to the internet to use this application").setTitle("Connection Error").setCancelable(false).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					refreshFragment();
				}
			}).setNegativeButton("Close", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			}).show();
		}
	}

	private class WebViewClient extends android.webkit.WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar_smooth.setVisibility(View.GONE);
		};

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progressBar_smooth.setVisibility(View.VISIBLE);
		};

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (Utils.isConnected(baseActivity)) {
				if (!isChannelHost(url)) {
					return false;
				}
				// Cookie channels send the cookie header set; the others get headers built for the
				// URL being opened rather than for the channel's action.
				if (channel.isCookie()) {
					view.loadUrl(url, HttpManager.getInstance(baseActivity).getHeadersCookie(app.getCurrentUser()));
					return true;
				} else {
					view.loadUrl(url, HttpManager.getInstance(baseActivity).getHeaders(app.getCurrentUser(), url));
				}
				return true;
			} else {
				// Offline, the navigation is blocked by returning true; Retry reloads the current
				// page.
				new AlertDialog.Builder(baseActivity).setMessage("Please reconnect to the internet to use this application").setTitle("Connection Error").setCancelable(false).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						webView.reload();
					}
				}).setNegativeButton("Close", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).show();
			}
			return true;
		}

		private boolean isChannelHost(String url) {
			if (channel == null || channel.getAction() == null || url == null) {
				return false;
			}
			String host = Uri.parse(url).getHost();
			String channelHost = Uri.parse(channel.getAction()).getHost();
			return host != null && host.equalsIgnoreCase(channelHost);
		}
	}

	/**
	 * Sets the inherited refreshSkipped flag.
	 */
	public WebFragment(boolean refreshSkipped) {
		this.refreshSkipped = refreshSkipped;
	}

	@Override
	public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	}

	public WebFragment() {
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Must be called before refreshFragment, which otherwise returns without loading.
	 */
	public void setChannel(AppChannel channel) {
		this.channel = channel;
	}

}
