/*
 * Every constructor applies the font after the superclass has read its attributes, so the XML text
 * already exists when FontSupport replaces it with its locale value. In the layout editor nothing
 * is applied.
 */
package com.cyrobex.track.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * A RadioButton in the app font. Its text from XML is a locale key.
 */
public class FontRadioButton extends RadioButton {

    public FontRadioButton(Context context) {
        super(context);
        FontSupport.init(this, null, Typeface.NORMAL);
    }

    public FontRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontSupport.init(this, attrs, Typeface.NORMAL);
    }

    public FontRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FontSupport.init(this, attrs, Typeface.NORMAL);
    }
}
