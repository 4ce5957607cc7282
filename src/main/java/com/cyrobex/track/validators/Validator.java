package com.cyrobex.track.validators;

/**
 * A rule for the text of an AutoValidationEditText. The message is a string resource, whose value
 * is the locale key of the text shown when the rule fails.
 */
public interface Validator {

    boolean isValid(String text);

    int getErrorMessage();
}
