/*
 * Checks text against Android's e-mail pattern and names the string resource shown when the check
 * fails.
 */
package com.cyrobex.track.validators;

import android.util.Patterns;

import com.cyrobex.track.R;

/**
 * An e-mail address, spaces around it ignored.
 */
public class EmailAddressValidator implements Validator {

    @Override
    public boolean isValid(String text) {
        return text != null && Patterns.EMAIL_ADDRESS.matcher(text.trim()).matches();
    }

    @Override
    public int getErrorMessage() {
        return R.string.valid_email;
    }
}
