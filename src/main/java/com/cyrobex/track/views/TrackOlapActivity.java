package com.cyrobex.track.views;

/**
 * A screen that hosts the app's requests (StartActivity, LoginActivity, BaseActivity,
 * AssetDetailActivity, ...). Fragments and dialogs reach their host through it, and
 * Utils.handleResponse signs out through logout() when the session has expired.
 */
public interface TrackOlapActivity {

    /** Forgets the signed-in user and leaves for the login screen (where the screen has one). */
    void logout();

    /** True once the config is loaded, so the screen's data can be requested. */
    boolean loaded();

    /** Reloads what the process lost (config, user) when loaded() is false. */
    void handleMemory();

    /** Activity's own method, so callers holding the interface can reach system services. */
    Object getSystemService(String name);
}
