/*
 * Receives Firebase data messages and turns alarm messages into a ParkingAlertActivity launch.
 * onMessageReceived passes the data map to createNotification, which checks the required keys. It
 * then needs a stored user with an account whose customer id equals "trk-cust-id", and only then
 * forwards the whole map as JSON.
 */
package com.cyrobex.track;

import android.content.Intent;

import com.cyrobex.track.model.User;
import com.cyrobex.track.response.Account;
import com.cyrobex.track.util.Utils;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.taldator.sdk.TaldatorSDK;

import java.util.Map;

/**
 * Firebase message handler. Only alarm messages for a customer of the stored user open
 * ParkingAlertActivity. FCM hands messages and new tokens to one service, so new tokens are
 * handled here too, by PushNotificationTokenRefresher.
 */
public class PushNotificationService extends PushNotificationTokenRefresher {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        createNotification(data);
    }

    public void createNotification(Map<String, String> data) {
        // Any message missing one of these keys is handed to TaldatorSDK and not shown here.
        if(data == null
                || data.get(ParkingAlertActivity.TRACK_ALARM) == null
                || data.get(ParkingAlertActivity.TRACK_ALARM_TITLE) == null
                || data.get(ParkingAlertActivity.TRACK_ALARM_MESSAGE) == null
                || data.get(ParkingAlertActivity.TRACK_ALARM_DEVICE_ID) == null
                || data.get(ParkingAlertActivity.TRACK_ALARM_TEXT_COLOR) == null
                || data.get(ParkingAlertActivity.TRACK_ALARM_BUTTON_COLOR) == null
                || data.get(ParkingAlertActivity.TRACK_ALARM_BUTTON_BCK_COLOR) == null
                || data.get("trk-cust-id") == null
                || data.get(ParkingAlertActivity.TRACK_ALARM_BUTTON_OK_TEXT) == null
                || data.get(ParkingAlertActivity.TRACK_ALARM_BUTTON_CANCEL_TEXT) == null
        ) {
            TaldatorSDK.getInstance(getApplicationContext()).ignoreNotification(data);
            return;
        }

        // A complete alarm message is dropped without reaching TaldatorSDK when no user is stored
        // or the user has no accounts.
        User user = Utils.readUserFromPref(getBaseContext());
        if (user == null || user.getAccounts() == null || user.getAccounts().isEmpty()) {
            return;
        }
        boolean confirmed = false;
        for (Account account : user.getAccounts()
        ) {
            // The first account whose customer id matches is enough, and the loop stops there.
            if (account.getCustomerId().equals(data.get("trk-cust-id"))) {
                confirmed = true;
                break;
            }
        }
        if(!confirmed){
            return;
        }
        Intent intent1 = new Intent();
        // The whole map is sent, extra keys included; ParkingAlertActivity parses it back into a
        // Map<String, String>.
        intent1.putExtra("data", new Gson().toJson(data));
        intent1.setClassName(getPackageName(), "com.cyrobex.track.ParkingAlertActivity");
        // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent1);
    }
}
