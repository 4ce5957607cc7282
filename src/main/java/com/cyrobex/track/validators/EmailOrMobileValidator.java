package com.cyrobex.track.validators;

import com.cyrobex.track.R;

/**
 * A login id: either an e-mail address or a mobile number.
 */
public class EmailOrMobileValidator implements Validator {

    private final EmailAddressValidator email = new EmailAddressValidator();
    private final MobileValidator mobile = new MobileValidator();

    @Override
    public boolean isValid(String text) {
        return email.isValid(text) || mobile.isValid(text);
    }

    @Override
    public int getErrorMessage() {
        return R.string.valid_email_or_mobile;
    }
}
