/*
 * Default-themed dialog sized to full width and content height which, like GenericDialog, clears
 * the local URI in LocalePreferences whenever it is dismissed.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.cyrobex.track.manager.LocalePreferences;

public class GenericPopUp extends Dialog {
    private Context context;
    public GenericPopUp(@NonNull Context context) {
        super(context);
        this.context = context;
        // The height wraps the content, unlike GenericDialog's full-screen layout.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void dismiss() {
        if(context != null) {
            LocalePreferences localePreferences = new LocalePreferences(context);
            localePreferences.removeLocalURI();
        }
        super.dismiss();
    }
}
