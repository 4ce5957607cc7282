/*
 * Each constructor runs the superclass first and then FontSupport.init in NORMAL style. The
 * code-only constructor passes null attrs, so a field built in code gets the font but its text is
 * never read as a locale key.
 */
package com.cyrobex.track.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText in the app font. Hint and text from XML are locale keys.
 */
public class FontEditTextView extends EditText {

    public FontEditTextView(Context context) {
        super(context);
        FontSupport.init(this, null, Typeface.NORMAL);
    }

    public FontEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontSupport.init(this, attrs, Typeface.NORMAL);
    }

    public FontEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FontSupport.init(this, attrs, Typeface.NORMAL);
    }
}
