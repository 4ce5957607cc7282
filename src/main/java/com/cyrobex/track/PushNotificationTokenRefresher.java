/*
 * Handles new Firebase registration tokens and sends them to the backend through the APICallBack
 * contract. onNewToken stores the token under "push" in the "TlpLocalPref" preferences. When a
 * user is stored, it then calls process(0), which reads the token back and hands it with the user
 * to TrackAPIManager.pushToken. The reply reaches onResponse and goes to Utils.handleResponse, and
 * the other callbacks do nothing.
 */
package com.cyrobex.track;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.taldator.sdk.TaldatorSDK;

public class PushNotificationTokenRefresher extends FirebaseMessagingService implements APICallBack {

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onLogOut(int tag) {

    }

    public static final String PREFS_LOCAL = "TlpLocalPref";
    /**
     * Assigned only in onNewToken, so process needs onNewToken to have run first.
     */
    private SharedPreferences usrPref;
    @Override
    public void onNewToken(String refreshedToken) {


        try {
            usrPref = getApplicationContext().getSharedPreferences(PREFS_LOCAL, Context.MODE_PRIVATE);
            // apply writes to disk in the background but updates the in-memory preferences at
            // once, so the getString in process already sees the new token.
            usrPref.edit().putString("push", refreshedToken).apply();

            if(Utils.readUserFromPref(getApplicationContext()) != null && refreshedToken != null) {
                process(0);
            }
            // Passed to TaldatorSDK whether or not a user is stored.
            TaldatorSDK.getInstance(getApplicationContext()).enableUninstallTracking(refreshedToken);
        }catch (Exception e){

        }

    }
    @Override
    public Context getContext() {
        return getApplicationContext();
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int whichApi) {
        // Passes null where ShareActivity passes its activity, since a service has no screen.
        Utils.handleResponse(this, error, response,null, whichApi);
    }

    @Override
    public void process(int whichApi) {
        TrackAPIManager.getInstance().pushToken(this, Utils.readUserFromPref(getApplicationContext()), usrPref.getString("push", null), whichApi);
    }

    @Override
    public Object getEntity(int whichApi) {
        return null;
    }

}
