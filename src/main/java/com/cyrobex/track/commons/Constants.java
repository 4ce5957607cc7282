/*
 * Holds shared static values: a refresh flag, a request code and an empty string.
 */
package com.cyrobex.track.commons;

public class Constants {
    public static boolean REFRESH_DATA = false;
    public static int REQUEST_PERMISSION_PUSH_NOTIFICATION = 100;

    public static final String EMPTY = "";
}
