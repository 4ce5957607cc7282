/*
 * Returns a picked Calendar with a tag that tells callers which field asked.
 */
package com.cyrobex.track.api.listeners;

import java.util.Calendar;

public interface OnDate {
    void getDate(Calendar calendar, String tag);
}
