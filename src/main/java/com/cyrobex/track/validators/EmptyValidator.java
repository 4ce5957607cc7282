/*
 * Rejects null and whitespace-only text, so "   " fails while " a " passes; failing text shows the
 * can_not_empty string resource.
 */
package com.cyrobex.track.validators;

import com.cyrobex.track.R;

/**
 * Anything but blank text passes.
 */
public class EmptyValidator implements Validator {

    @Override
    public boolean isValid(String text) {
        return text != null && !text.trim().isEmpty();
    }

    @Override
    public int getErrorMessage() {
        return R.string.can_not_empty;
    }
}
