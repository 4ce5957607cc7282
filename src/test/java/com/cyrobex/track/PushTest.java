/*
 * Hand-built data messages are fed to the push service through Robolectric, and each test checks
 * where one kind of message ends up. An alarm payload starts the parking alert screen, and that
 * screen's button opens the vehicle's detail screen. A new token is saved in local preferences and
 * uploaded to the test server. An in-app payload shows a dialog whose confirm button switches the
 * signed-in screen's channel, while a plain payload posts a system notification whose tap goes
 * through the push SDK's activity to the start screen. deliver builds a fresh service for every
 * message, so the only link between two deliveries is what the app itself stores.
 */
package com.cyrobex.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cyrobex.track.response.ChannelType;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

public class PushTest extends AppTest {
    /**
     * Creates a new service instance and calls onMessageReceived on it directly, so no real
     * Firebase delivery takes part; the builder's sender value is not read by any assertion.
     */
    private void deliver(Map<String, String> data) {
        PushNotificationService service = Robolectric.buildService(PushNotificationService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("app").setData(data).build());
    }

    @Test
    public void aVehicleAlarmOpensTheAlarmScreenAndItsVehicle() {
        signIn();
        Map<String, String> data = new HashMap<>();
        // The keys with the trk-alarm prefix make up the alarm payload; its data value a1 is what
        // the alert screen later hands to the detail screen as the data extra, checked at the end.
        data.put("trk-alarm", "parking");
        data.put("trk-alarm-title", "Parking alarm");
        data.put("trk-alarm-message", "Truck 1234 moved while parked");
        data.put("trk-alarm-data", "a1");
        data.put("trk-alarm-txt-clr", "#FFFFFF");
        data.put("trk-alarm-btn-clr", "#FFFFFF");
        data.put("trk-alarm-btn-bck", "#C62828");
        data.put("t-a-o-t", "Open");
        data.put("t-c-t", "Dismiss");
        data.put("trk-cust-id", "c1");
        deliver(data);

        // The service starts the alert screen from the application context, so the started intent
        // is read from the application's shadow and then used to build and set up the activity so
        // its views exist.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ParkingAlertActivity.class.getName(), started.getComponent().getClassName());
        ParkingAlertActivity alarm = Robolectric.buildActivity(ParkingAlertActivity.class, started).setup().get();
        assertEquals("Truck 1234 moved while parked", ((TextView) alarm.findViewById(R.id.alert_message)).getText().toString());
        // btn_settings is the alert's action button here; clicking it must start the asset detail
        // screen carrying the alarm's data value.
        alarm.findViewById(R.id.btn_settings).performClick();
        Intent open = shadowOf(alarm).getNextStartedActivity();
        assertEquals(AssetDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("a1", open.getStringExtra("data"));
    }

    @Test
    public void aNewTokenIsStoredAndUploaded() {
        signIn();
        PushNotificationService service = Robolectric.buildService(PushNotificationService.class).create().get();
        // onNewToken is called straight on a created service; the upload finishes asynchronously,
        // hence the wait until the server has recorded the request.
        service.onNewToken("token-42");
        waitFor(() -> server.lastRequest("update/push/token") != null);
        assertEquals("token-42", server.lastRequest("update/push/token").query.get("gplay_token"));
        // The token is also kept under the push key of the TlpLocalPref preferences, opened with
        // mode 0, which is Context.MODE_PRIVATE.
        assertEquals("token-42", app.getSharedPreferences("TlpLocalPref", 0).getString("push", null));
    }

    @Test
    public void anInAppPushShowsItsDialogAndItsActionReachesTheOpenScreen() {
        BaseActivity base = signIn();
        Map<String, String> data = new HashMap<>();
        data.put("mx-id", "p1");
        data.put("mx-t", "New alerts");
        data.put("mx-m", "See today's alerts");
        // mx-ia set to true makes the message in-app, so it shows a dialog; the next test leaves
        // it out and gets a notification instead. mx-ia-go labels the confirm button and mx-ext is
        // the action that button runs.
        data.put("mx-ia", "true");
        data.put("mx-ia-tx", "#212121");
        data.put("mx-ia-go", "Open");
        data.put("mx-ia-cancel", "Later");
        data.put("mx-ra", "d");
        data.put("mx-ext", "screen:alerts");
        deliver(data);
        // The dialog appears asynchronously, so the test polls until ShadowDialog reports one that
        // is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The button is looked up by its label, the mx-ia-go value, rather than by an id.
        Button go = findButton(dialog.getWindow().getDecorView(), "Open");
        assertNotNull(go);
        go.performClick();
        // The screen:alerts action must have switched the signed-in activity to the alerts
        // channel.
        assertEquals(ChannelType.alerts, base.getCurrentChannel().getChannelType());
    }

    @Test
    public void aTappedNotificationOpensTheAppWithItsAction() {
        // No sign-in and no mx-ia key, so this message becomes a system notification rather than a
        // dialog.
        Map<String, String> data = new HashMap<>();
        data.put("mx-id", "p2");
        data.put("mx-t", "Trip report");
        data.put("mx-m", "Yesterday's trips are ready");
        data.put("mx-ia-tx", "#212121");
        data.put("mx-ra", "l");
        data.put("mx-ext", "screen:trips");
        deliver(data);
        // a later push gets its own notification and leaves this one's action as it was
        Map<String, String> later = new HashMap<>(data);
        later.put("mx-id", "p3");
        later.put("mx-t", "New alerts");
        later.put("mx-ext", "screen:alerts");
        deliver(later);
        android.app.NotificationManager manager = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Exactly two notifications must exist, which shows the second push got its own
        // notification instead of replacing the first.
        waitFor(() -> shadowOf(manager).getAllNotifications().size() == 2);
        android.app.Notification notification = null;
        // Notifications are matched by title, so nothing depends on the shadow's list order; if no
        // title matches, notification stays null and the next line fails.
        for (android.app.Notification n : shadowOf(manager).getAllNotifications()) if ("Trip report".contentEquals(shadowOf(n).getContentTitle())) notification = n;
        assertEquals("Trip report", shadowOf(notification).getContentTitle().toString());
        assertEquals(R.drawable.logo, notification.getSmallIcon().getResId());
        // The tap intent is taken from the last of the PendingIntent's saved intents; it must
        // still carry screen:trips even though the later push used screen:alerts.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntents()[shadowOf(notification.contentIntent).getSavedIntents().length - 1];
        // Building the push SDK's activity from that intent runs its hand-off, which must start
        // the app's start screen with the action as the ACTION_EXT extra.
        com.taldator.sdk.TaldatorPushActivity push = Robolectric.buildActivity(com.taldator.sdk.TaldatorPushActivity.class, tap).setup().get();
        Intent launched = shadowOf(push).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), launched.getComponent().getClassName());
        assertEquals("screen:trips", launched.getStringExtra(BaseActivity.ACTION_EXT));
    }

    /**
     * Depth-first search of the view tree that returns the first Button whose text equals the
     * label, or null if none matches; contentEquals compares the CharSequence without a toString
     * call.
     */
    private Button findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
