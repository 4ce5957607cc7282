package com.cyrobex.track.validators;

import com.cyrobex.track.R;

import java.util.regex.Pattern;

/**
 * A mobile number: 10 to 15 digits, optionally after a "+", spaces and dashes ignored.
 */
public class MobileValidator implements Validator {

    private static final Pattern MOBILE = Pattern.compile("\\+?[0-9]{10,15}");

    @Override
    public boolean isValid(String text) {
        return text != null && MOBILE.matcher(text.trim().replaceAll("[\\s-]", "")).matches();
    }

    @Override
    public int getErrorMessage() {
        return R.string.mobile_not_valid;
    }
}
