/*
 * Forwards an activity result's request code, result code and intent to a listener.
 */
package com.cyrobex.track.api.listeners;

import android.content.Intent;

public interface OnActivityResult {
    void activityResult(int requestCode, int resultCode, Intent data);
}
