package com.cyrobex.track.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cyrobex.track.util.Utils;

/**
 * A TextView in the app font. Text and hint from XML are locale keys.
 */
public class FontTextView extends TextView {

    public FontTextView(Context context) {
        super(context);
        FontSupport.init(this, null, Typeface.NORMAL);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontSupport.init(this, attrs, Typeface.NORMAL);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FontSupport.init(this, attrs, Typeface.NORMAL);
    }

    /**
     * Shows the text the locale gives for this key, or the key itself when it has none.
     */
    public void setLocaleText(String key) {
        setText(Utils.getLocaleValue(getContext(), key));
    }
}
