package com.cyrobex.track.validators;

import com.cyrobex.track.R;

/**
 * A password of at least MIN_LENGTH characters. Spaces count: the password is sent as typed.
 */
public class PasswordValidator implements Validator {

    public static final int MIN_LENGTH = 6;

    @Override
    public boolean isValid(String text) {
        return text != null && text.length() >= MIN_LENGTH;
    }

    @Override
    public int getErrorMessage() {
        return R.string.more_ch;
    }
}
