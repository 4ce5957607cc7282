package com.cyrobex.track.views;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's toast. One at a time: a new message replaces the one still showing.
 */
public class GenericToast {

    private static GenericToast instance;
    private final Context context;
    private Toast toast;

    private GenericToast(Context context) {
        this.context = context;
    }

    /**
     * Keeps the application context only, so any context may be passed.
     */
    public static synchronized GenericToast getInstance(Context context) {
        Context app = context == null ? null : context.getApplicationContext();
        if (instance == null || (app != null && instance.context != app)) {
            instance = new GenericToast(app);
        }
        return instance;
    }

    /**
     * duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1). Empty messages are skipped.
     */
    public void show(String message, int duration) {
        if (context == null || message == null || message.trim().isEmpty()) {
            return;
        }
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, message, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
    }
}
