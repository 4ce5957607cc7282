/*
 * Shows a Push as an in-app dialog whose view tree is built in code: a header with the small icon
 * and title, a divider, the message, an optional large bitmap and up to two buttons, all coloured
 * from the push's background, text and button colour strings. onCreate drops the title bar, makes
 * the dialog non-cancelable and only then builds the views. A click on the cancel button dismisses
 * the dialog and reports the push id through TaldatorSDK.sncinapp. A click on the go button either
 * hands a result map to the InAppPushReceiver or starts TaldatorPushActivity with the push's
 * extras.
 */
package com.taldator.push;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.taldator.commons.Push;
import com.taldator.sdk.InAppPushReceiver;
import com.taldator.sdk.TaldatorPushActivity;
import com.taldator.sdk.TaldatorSDK;
import com.taldator.sdk.Utils;
import com.taldator.utils.McxButton;
import com.taldator.utils.McxTextView;

public class PushDialog extends Dialog implements android.view.View.OnClickListener {

	private McxTextView title;
	private McxButton go;
	private McxButton close;
	/**
	 * Display density, passed with each dp value to Utils.dp for paddings and margins.
	 */
	private float scale;
	private final Push push;
	private final int smallIcon;
	private Bitmap largeImage;
	private final InAppPushReceiver activity;
	/**
	 * Used as the click listener for both buttons, so onClick receives their events.
	 */
	private PushDialog instance = this;

	/**
	 * Only stores its inputs; no view exists until onCreate calls setupViews.
	 */
	public PushDialog(Context context, final Push push, final int smallIcon, Bitmap largeImage, final InAppPushReceiver activity) {
		super(context);
		scale = context.getResources().getDisplayMetrics().density;
		this.push = push;
		this.smallIcon = smallIcon;
		this.largeImage = largeImage;
		this.activity = activity;
	}

	/**
	 * RelativeLayout rules refer to sibling ids, so each view that another is placed below gets an
	 * id from Utils.generateViewId before that id is used in a rule. Everything hangs off one
	 * RelativeLayout inside a ScrollView, so a long message or a tall image scrolls.
	 */
	private void setupViews() {

		// ROOT SCROLL

		final ScrollView scrollView = new ScrollView(getContext());
		scrollView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		final RelativeLayout layout = new RelativeLayout(getContext());
		final RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		Utils.setBackgroud(push.getBackground(), layout);

		scrollView.addView(layout, rootParams);

		final RelativeLayout.LayoutParams iconParams;
		// Setting the content this early works because views added to layout later still appear
		// inside the attached ScrollView.
		setContentView(scrollView);

		// HEADER
		final RelativeLayout header = new RelativeLayout(getContext());
		final RelativeLayout.LayoutParams heaerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		header.setPadding(Utils.dp(10, scale), Utils.dp(10, scale), Utils.dp(10, scale),
				Utils.dp(10, scale));
		header.setLayoutParams(heaerParams);
		header.setId(Utils.generateViewId());

		// ICON
		final ImageView iconImage = new ImageView(getContext());

		iconParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		iconParams.setMargins(0, 0, Utils.dp(3, scale), 0);
		iconImage.setLayoutParams(iconParams);
		iconImage.setId(Utils.generateViewId());
		iconImage.setBackgroundResource(smallIcon);

		// Rules added after setLayoutParams still apply because the view holds a reference to the
		// same params object.
		iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
		header.addView(iconImage);

		title = new McxTextView(getContext());
		final RelativeLayout.LayoutParams titlePrams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		titlePrams.setMargins(Utils.dp(3, scale), 0, Utils.dp(3, scale), 0);
		titlePrams.addRule(RelativeLayout.RIGHT_OF, iconImage.getId());
		title.setId(Utils.generateViewId());

		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		title.setText(push.getTitle());

		title.setLayoutParams(titlePrams);
		titlePrams.addRule(RelativeLayout.CENTER_VERTICAL);
		Utils.setTextColor(push.getText(), title);
		header.addView(title);

		layout.addView(header);

		// DIVIDER

		final View divider = new View(getContext());
		divider.setId(Utils.generateViewId());
		final RelativeLayout.LayoutParams dvParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.dp(1, scale));
		Utils.setBackgroud(push.getText(), divider);
		// The divider reuses the text colour at alpha 128 of 255, roughly half opacity.
		divider.getBackground().setAlpha(128);
		dvParams.addRule(RelativeLayout.BELOW, header.getId());

		layout.addView(divider, dvParams);

		// MESSAGE

		final TextView message = new McxTextView(getContext());
		final RelativeLayout.LayoutParams messagePrams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		messagePrams.setMargins(Utils.dp(5, scale), Utils.dp(5, scale), Utils.dp(10, scale),
				Utils.dp(5, scale));
		message.setId(Utils.generateViewId());
		// Also placed below the header, like the divider; its 5dp top margin keeps the text clear
		// of the 1dp divider line.
		messagePrams.addRule(RelativeLayout.BELOW, header.getId());

		message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		message.setText(push.getMessage());

		message.setLayoutParams(messagePrams);
		Utils.setTextColor(push.getText(), message);
		layout.addView(message);

		// IMAGE

		final ImageView image = new ImageView(getContext());
		final RelativeLayout.LayoutParams imagePrams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setAdjustViewBounds(true);

		imagePrams.setMargins(Utils.dp(5, scale), Utils.dp(5, scale), Utils.dp(5, scale), Utils.dp(5, scale));
		imagePrams.addRule(RelativeLayout.BELOW, message.getId());
		image.setId(Utils.generateViewId());
		image.setLayoutParams(imagePrams);

		layout.addView(image);
		// With no bitmap the image is GONE, and RelativeLayout then resolves the button rows'
		// BELOW rule through it to the message.
		if (largeImage == null) {

			image.setVisibility(View.GONE);
		} else {
			image.setImageBitmap(largeImage);
			image.setVisibility(View.VISIBLE);
		}

		// BUTTON BACKGROUND

		final LinearLayout buttonLayout = new LinearLayout(getContext());
		buttonLayout.setId(Utils.generateViewId());

		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		final int margin = Utils.dp(5, scale);
		final RelativeLayout.LayoutParams bargs = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		bargs.setMargins(0, 0, 0, margin);
		bargs.addRule(RelativeLayout.BELOW, image.getId());
		buttonLayout.setLayoutParams(bargs);

		// BUTTON
		final LinearLayout buttonLayout2 = new LinearLayout(getContext());

		buttonLayout2.setOrientation(LinearLayout.HORIZONTAL);
		final RelativeLayout.LayoutParams bargs2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		bargs2.addRule(RelativeLayout.BELOW, buttonLayout.getId());
		bargs2.setMargins(0, Utils.dp(10, scale), 0, Utils.dp(10, scale));
		buttonLayout2.setLayoutParams(bargs2);

		// GO
		if (Utils.isNotEmpty(push.getGo())) {
			go = new McxButton(getContext());
			go.setText(push.getGo());
			go.setOnClickListener(instance);

			Utils.setTextColor(push.getText(), go);
			Utils.setBackgroud(push.getButtonBackground(), go);
			final LinearLayout.LayoutParams gargs = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
			gargs.setMargins(Utils.dp(5, scale), Utils.dp(5, scale), Utils.dp(5, scale), Utils.dp(5, scale));
			buttonLayout2.addView(go, gargs);

			go.setOnClickListener(instance);

		}
		// CLOSE
		if (Utils.isNotEmpty(push.getCancel())) {
			final LinearLayout.LayoutParams gargs = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
			gargs.setMargins(Utils.dp(5, scale), Utils.dp(5, scale), Utils.dp(5, scale), Utils.dp(5, scale));
			close = new McxButton(getContext());
			close.setText(push.getCancel());
			close.setOnClickListener(instance);
			close.setId(Utils.generateViewId());

			Utils.setTextColor(push.getText(), close);
			Utils.setBackgroud(push.getButtonBackground(), close);
			buttonLayout2.addView(close, gargs);
		}

		layout.addView(buttonLayout);
		layout.addView(buttonLayout2);

	}

	@Override
	public void onClick(final View v) {
		// Views are matched by reference against the two button fields.
		if (v == close) {
			dismiss();
			// Dismisses first and then reports the push id to the SDK, without sending any result
			// to the receiver.
			TaldatorSDK.getInstance(getContext()).sncinapp(push.getId());

		} else if (v == go) {
			// Action "d" hands the result map to the InAppPushReceiver with close false instead of
			// opening TaldatorPushActivity.
			if ("d".equals(push.getAction())) {
				dismiss();
				activity.onMessageReceive(push.putValuesExtraInApp(false));
			} else {

				// Passes no bitmap and internalOpen true, so the started activity receives the
				// push's extras with INTERNNAL_OPEN set.
				final Intent resultIntent = new Intent(getContext(), TaldatorPushActivity.class);
				push.putValuesBroadcast(resultIntent, null, true);
				getContext().startActivity(resultIntent);
			}
			// Closes the dialog on every go path; in the action "d" branch it is already
			// dismissed, and a second dismiss does nothing.
			dismiss();

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, which setupViews calls, so the
		// order of these calls matters; setCancelable(false) leaves the buttons as the only way to
		// close the dialog from the UI.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setCancelable(false);

		setupViews();
	}
}
