package com.cyrobex.track.helper;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shared display formats. SimpleDateFormat is not thread-safe: use them on the main thread only.
 * Locale.ENGLISH keeps digits and AM/PM fixed whatever the device locale, so text written with a
 * format parses back with it.
 */
public class Constants {
    /** Day, as written and parsed by forms and the date pickers (DatePickerHelper reads "dd/MM/yyyy"). */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
    /** 12-hour time, as the time pickers show it. */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
    /** Short 24-hour time. */
    public static final SimpleDateFormat timeFormatS = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    public static final SimpleDateFormat date_time = new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.ENGLISH);
}
