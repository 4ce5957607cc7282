package com.cyrobex.track.views;

import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cyrobex.track.commons.Font;
import com.cyrobex.track.util.Utils;

/**
 * What every Font* view does when built: the app font in the given style, and, for a view
 * inflated from XML, its text and hint read as locale keys (string resources hold the keys).
 */
final class FontSupport {

    private FontSupport() {
    }

    static void init(TextView view, AttributeSet attrs, int style) {
        if (view.isInEditMode()) {
            return;
        }
        Font.CAMPTON_BOOK.apply(view.getContext(), view, style);
        if (attrs != null) {
            CharSequence text = view.getText();
            if (text != null && text.length() > 0) {
                view.setText(Utils.getLocaleValue(view.getContext(), text.toString()));
            }
            CharSequence hint = view.getHint();
            if (hint != null && hint.length() > 0) {
                view.setHint(Utils.getLocaleValue(view.getContext(), hint.toString()));
            }
        }
    }

    static void init(TextView view, AttributeSet attrs) {
        init(view, attrs, Typeface.NORMAL);
    }
}
