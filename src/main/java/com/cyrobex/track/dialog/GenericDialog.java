/*
 * Base dialog that opens full screen with the app's status-bar colour and, on each dismiss, clears
 * the local URI saved in LocalePreferences before closing.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.cyrobex.track.R;
import com.cyrobex.track.manager.LocalePreferences;
import com.cyrobex.track.util.Utils;

public class GenericDialog extends Dialog {
    private Context context;
    public GenericDialog(@NonNull Context context) {
        super(context, R.style.full_screen_without_status_bar);
        this.context = context;
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        Utils.setStatusBarColorDialog(this);
    }

    @Override
    public void dismiss() {
        // With a null context the clearing is skipped, but the dialog still closes.
        if(context != null) {
            LocalePreferences localePreferences = new LocalePreferences(context);
            localePreferences.removeLocalURI();
        }
        super.dismiss();
    }
}
