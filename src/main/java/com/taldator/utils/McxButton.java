package com.taldator.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.taldator.sdk.TaldatorSDK;

public class McxButton extends Button {

	public McxButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * The typeface is read only at construction. Buttons created before TaldatorSDK.typeface is set
	 * keep the default font.
	 */
	private void init() {
		Typeface custom_font = TaldatorSDK.typeface;
		if(custom_font!=null)setTypeface(custom_font);
	}
	public McxButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public McxButton(Context context) {
		super(context);
		init();
	}

}
