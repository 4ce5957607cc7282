package com.cyrobex.track.commons;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * The app's fonts, read once from assets and kept for the process.
 */
public enum Font {
    CAMPTON_BOOK("fonts/Campton-Book.ttf");

    private final String asset;
    private Typeface typeface;

    Font(String asset) {
        this.asset = asset;
    }

    /**
     * Falls back to the default typeface when the asset can't be read.
     */
    public synchronized Typeface get(Context context) {
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), asset);
            } catch (RuntimeException e) {
                return Typeface.DEFAULT;
            }
        }
        return typeface;
    }

    public void apply(Context context, TextView textView) {
        if (textView != null) {
            textView.setTypeface(get(context));
        }
    }

    /**
     * Keeps a bold or italic style by letting Android synthesize it on this font.
     */
    public void apply(Context context, TextView textView, int style) {
        if (textView != null) {
            textView.setTypeface(get(context), style);
        }
    }
}
