package com.cyrobex.track.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyrobex.track.BaseActivity;

/**
 * Sends an action to the main screen (BaseActivity), e.g. "show_home" when a screen that is the
 * root of its task closes: the main screen is brought to the front (or started) and receives the
 * action as its intent's action, with the extras, in onCreate or onNewIntent.
 */
public class SendIntentHelper {
    public static final String SHOW_HOME = "show_home";
    private final Context context;
    private final String action;
    private final Bundle extras;

    public SendIntentHelper(Context context, String action, Bundle extras) {
        this.context = context;
        this.action = action;
        this.extras = extras;
    }

    public void send() {
        Intent intent = new Intent(context, BaseActivity.class);
        intent.setAction(action);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
