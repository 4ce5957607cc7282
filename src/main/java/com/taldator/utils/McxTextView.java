package com.taldator.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.taldator.sdk.TaldatorSDK;

public class McxTextView extends TextView {

	public McxTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * The typeface is applied only at construction. Text views created before TaldatorSDK.typeface
	 * is set keep the default font.
	 */
	private void init() {
		Typeface custom_font = TaldatorSDK.typeface;
		if(custom_font!=null)setTypeface(custom_font);
	}

	public McxTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public McxTextView(Context context) {
		super(context);
		init();
	}

}
