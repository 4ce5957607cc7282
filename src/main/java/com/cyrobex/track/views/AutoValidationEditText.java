/*
 * Every constructor ends in init, which applies the font and locale-key text and installs a
 * watcher. The validator is set afterwards and may be swapped at any time; a new one takes effect
 * at the next hasValidInput call.
 */
package com.cyrobex.track.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.cyrobex.track.util.Utils;
import com.cyrobex.track.validators.Validator;

/**
 * An EditText in the app font that checks its text with a Validator. hasValidInput shows the
 * validator's message as the field's error; the error clears once the text is edited. Without a
 * validator any non-blank text is valid.
 */
public class AutoValidationEditText extends EditText {

    private Validator validator;

    public AutoValidationEditText(Context context) {
        super(context);
        init(null);
    }

    public AutoValidationEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public AutoValidationEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        FontSupport.init(this, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checked first so that an edit made while no error is showing makes no setError
                // call.
                if (getError() != null) {
                    setError(null);
                }
            }
        });
    }

    public void setCustomValidator(Validator validator) {
        this.validator = validator;
    }

    public boolean hasValidInput() {
        String text = getText() == null ? "" : getText().toString();
        // A null Editable counts as empty text. With no validator, blank text fails, so "  " fails
        // and " a " passes.
        boolean valid = validator != null ? validator.isValid(text) : !text.trim().isEmpty();
        // With no validator a failure sets no error, since there is no message to show. A pass
        // always clears any error left from before.
        if (!valid && validator != null) {
            setError(Utils.getLocaleValue(getContext(), getContext().getString(validator.getErrorMessage())));
        } else if (valid) {
            setError(null);
        }
        return valid;
    }
}
