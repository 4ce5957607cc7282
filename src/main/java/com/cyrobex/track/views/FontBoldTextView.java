package com.cyrobex.track.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A bold TextView in the app font. Text and hint from XML are locale keys.
 */
public class FontBoldTextView extends TextView {

    public FontBoldTextView(Context context) {
        super(context);
        FontSupport.init(this, null, Typeface.BOLD);
    }

    public FontBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontSupport.init(this, attrs, Typeface.BOLD);
    }

    public FontBoldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FontSupport.init(this, attrs, Typeface.BOLD);
    }
}
