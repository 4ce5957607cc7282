package com.cyrobex.track.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the app font for secondary text (the app ships one weight). Text and hint from
 * XML are locale keys.
 */
public class FontLightTextView extends TextView {

    public FontLightTextView(Context context) {
        super(context);
        FontSupport.init(this, null, Typeface.NORMAL);
    }

    public FontLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontSupport.init(this, attrs, Typeface.NORMAL);
    }

    public FontLightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FontSupport.init(this, attrs, Typeface.NORMAL);
    }
}
