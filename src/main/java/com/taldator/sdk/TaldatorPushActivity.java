/*
 * Handles taps on push notifications. onCreate rebuilds a Push from the intent extras, reports its
 * id through snc, and dispatches on the action code. "l" launches the app's notification class,
 * "w" builds an in-app web page screen, "u" opens the store listing, and "d" or "m" fires a deep
 * link that falls back to launch. A push without an action starts the notification class, and an
 * intent without extras simply finishes the activity.
 */
package com.taldator.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.taldator.commons.Push;
import com.taldator.utils.McxTextView;

public class TaldatorPushActivity extends Activity {

	private Push push;
	/**
	 * Display density, used by Utils.dp to turn dp sizes into pixels.
	 */
	private float scale;
	/**
	 * Created in launchWebWiew and shown or hidden by the web client as pages load.
	 */
	private ProgressBar progressBar_smooth;

	private TaldatorPushActivity instance;
	private Class<?> notificationClass;

	/**
	 * Shows the spinner while a page loads and hides it when loading finishes. Returning false
	 * keeps link navigation inside this WebView.
	 */
	private class TaldaTorWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(final WebView view, final String url) {
			super.onPageFinished(view, url);
			progressBar_smooth.setVisibility(ProgressBar.GONE);
		}

		@Override
		public void onPageStarted(final WebView view, final String url,
								  final Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progressBar_smooth.setVisibility(ProgressBar.VISIBLE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
			return false;

		}
	}

	/**
	 * Loads the named image from the classpath and takes a mutable ARGB_8888 copy cropped by one
	 * pixel on the right and bottom. It then redraws that copy over itself through an SRC_IN
	 * filter, which tints its visible pixels with the color. Color.parseColor throws
	 * IllegalArgumentException on a string it cannot parse.
	 */
	private void changeBitmapColor(final ImageView imageView,final String color,final String name) {
		final Bitmap theBitmap = Utils.getBitmapFromClassPath(name,instance.getApplicationContext());

		final Bitmap u = Bitmap.createBitmap(theBitmap, 0, 0, theBitmap.getWidth() - 1, theBitmap.getHeight() - 1).copy(Bitmap.Config.ARGB_8888, true);

		final Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN));
		imageView.setImageBitmap(u);

        final Canvas canvas = new Canvas(u);
        canvas.drawBitmap(u, 0, 0, paint);

	}

	/**
	 * The intent action is the package name plus "taldator", and the data is the push's action
	 * value. If starting it throws, for example because no activity handles it, the app's own
	 * screen is launched instead.
	 */
	private void deepLink() {
		try {
			startActivity(new Intent(getPackageName()+ "taldator", Uri.parse(push.getActionValue())));
		} catch (final Exception e2) {
			launch();
		}

	}

	/**
	 * CLEAR_TASK only works together with NEW_TASK, and here it replaces the existing task with
	 * the notification class. The activity finishes even when isOpen is false.
	 */
	private void launch() {
		if (push.isOpen()) {
			final Intent notificationIntent = new Intent(this, notificationClass);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			push.putValuesExtra(notificationIntent,false);
			startActivity(notificationIntent);
		}
		finish();
	}

	/**
	 * Builds the screen in code: a header with a tinted back arrow and a centred title, a 1 dp
	 * divider, the WebView below it, and a centred spinner. It then loads the action value with
	 * JavaScript enabled.
	 */
	private void launchWebWiew() {

		final int paddingMedium = Utils.dp(10.0F, scale);

		final int paddingExtraLarge = Utils.dp(20.0F, scale);

		final int dimen1 = Utils.dp(1.0F, scale);

		final RelativeLayout in = new RelativeLayout(instance);
		Utils.setBackgroud(push.getBackground(), in);
		in.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		in.setBackgroundColor(Color.WHITE);

		setContentView(in);

		final RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		final RelativeLayout layout = new RelativeLayout(instance);

		layout.setPadding(paddingExtraLarge, paddingMedium, paddingExtraLarge,paddingMedium);
		// Generated ids let the divider and the WebView position themselves BELOW the views above
		// them.
		layout.setId(Utils.generateViewId());

		layout.setLayoutParams(rLayoutParams);
		Utils.setBackgroud(push.getBackground(), layout);

		final ImageView image  = new ImageView(instance);
		image.setId(Utils.generateViewId());

		// The push's text color tints the back arrow, and the same color is applied to the title
		// and the divider.
		changeBitmapColor(image, push.getText(),"back.png");

		final RelativeLayout.LayoutParams mlLayout = new RelativeLayout.LayoutParams(Utils.dp(30.0F, scale), Utils.dp(30.0F, scale));
		mlLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		layout.addView(image, mlLayout);

		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				launch();
			}
		});

		final McxTextView tvTitle = new McxTextView(instance);
		Utils.setTextColor(push.getText(), tvTitle);

		tvTitle.setGravity(Gravity.CENTER_HORIZONTAL);
		tvTitle.setText(push.getTitle());
		tvTitle.setSingleLine(true);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		final RelativeLayout.LayoutParams rlmlLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlmlLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(tvTitle, rlmlLayout);
		in.addView(layout);

		final View view = new View(instance);
		view.setId(Utils.generateViewId());
		final RelativeLayout.LayoutParams rlLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, dimen1);

		Utils.setBackgroud(push.getText(), view);
		rlLayoutParams.setMargins(0, dimen1, 0, 0);
		// Alpha 128 out of 255 makes the divider about half transparent. This needs setBackgroud
		// to have given the view a background.
		view.getBackground().setAlpha(128);

		rlLayoutParams.addRule(RelativeLayout.BELOW, layout.getId());
		in.addView(view, rlLayoutParams);

		final WebView wv = new WebView(instance);
		final RelativeLayout.LayoutParams rlLParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		rlLParams.addRule(RelativeLayout.BELOW, view.getId());
		wv.setLayoutParams(rlLParams);
		in.addView(wv);

		progressBar_smooth = new ProgressBar(instance, null, android.R.attr.progressBarStyleSmall);
		progressBar_smooth.setVisibility(View.GONE);

		final RelativeLayout.LayoutParams rLayoutProgress = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// -1 is RelativeLayout.TRUE, which switches centring on.
		rLayoutProgress.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		progressBar_smooth.setLayoutParams(rLayoutProgress);
		in.addView(progressBar_smooth);

		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setBuiltInZoomControls(false);

		wv.setWebViewClient(new TaldaTorWebViewClient());

		wv.loadUrl(push.getActionValue());
	}

	/**
	 * Tries the store app's market scheme first. If no app handles it, the web listing opens
	 * instead. The activity finishes either way.
	 */
	private void openStore() {
		final String appPackageName = getPackageName();
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		} catch (final ActivityNotFoundException anfe) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));

		}
		finish();
	}

	/**
	 * Unlike launch, this reopens the notification class with true passed to putValuesExtra and
	 * without any task flags.
	 */
	@Override
	public void onBackPressed() {

		if (push.isOpen()) {
			final Intent notificationIntent = new Intent(this, notificationClass);
			push.putValuesExtra(notificationIntent,true);
			startActivity(notificationIntent);
			finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before any view-building, because the helpers create views and load bitmaps
		// through instance.
		instance = this;
		final TaldatorSDK taldatorSDK = TaldatorSDK.getInstance(this);
		this.notificationClass=taldatorSDK.getNotificationClass();

		scale = instance.getResources().getDisplayMetrics().density;
		if (getIntent() != null && getIntent().getExtras() != null) {
			push = new Push(getIntent());
			// Reports the push id before acting on it, whichever branch follows.
			taldatorSDK.snc(getIntent().getStringExtra(Push.ID));

			if (push.getAction() == null) {
				startActivity(new Intent(this, notificationClass));
				finish();
			}else{
				// Action codes are compared case-sensitively, so "L" matches none of them.
				if (push.getAction().equals("l")) {
					launch();
				} else if (push.getAction().equals("w")) {
					launchWebWiew();
				} else if (push.getAction().equals("u")) {
					openStore();
				} else if ((push.getAction().equals("d") || push.getAction().equals("m"))) {
					deepLink();
				}
			}
		}else{
			finish();
		}

	}
}
