package com.cyrobex.track.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button in the app font. Its text from XML is a locale key.
 */
public class FontButton extends Button {

    public FontButton(Context context) {
        super(context);
        FontSupport.init(this, null, Typeface.NORMAL);
    }

    public FontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontSupport.init(this, attrs, Typeface.NORMAL);
    }

    public FontButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FontSupport.init(this, attrs, Typeface.NORMAL);
    }
}
