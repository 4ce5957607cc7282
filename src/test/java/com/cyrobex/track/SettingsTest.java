/*
 * Robolectric tests of the settings channel that sign in, change values through its dialogs, then
 * check both the user record in the server's data and what the screens show once the app has
 * started again. Rows are opened with tap, which clicks a visible row and hands back the newest
 * dialog. pick, row and box then find controls by their displayed text or their place in the
 * layout. admin and adminSettings read user u1 and its settings entry c1 straight from the
 * server's data, which is how each save is confirmed. A restart comes either from reopen or, for
 * the language and map-language choices, from the app itself going back through StartActivity.
 */
package com.cyrobex.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyrobex.track.response.ChannelType;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;
import java.util.Map;

/** The settings channel: profile, password, language, asset view, push settings and alert tones. */
public class SettingsTest extends AppTest {

    @Before
    public void playTones() {
        // ShadowMediaPlayer only accepts data sources it has media info for. This provider answers
        // for every source with a 1000 ms length and no preparation delay, so
        // ParkingAlertActivity's player can load its tone and the tests can read its source
        // resource.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private View openSettings(BaseActivity base) {
        return openChannel(base, ChannelType.settings).getView();
    }

    private Dialog tap(View screen, int row) {
        // The row must be on screen before the click, so a hidden row fails here instead of
        // yielding an unrelated dialog.
        assertTrue(screen.findViewById(row).isShown());
        screen.findViewById(row).performClick();
        // The click is expected to show its dialog at once; if it did not, this would return
        // whichever dialog was shown last, possibly one already closed.
        return ShadowDialog.getLatestDialog();
    }

    private void waitClosed(Dialog dialog) {
        // The dialog no longer showing is what the tests take as the sign that a save has
        // finished, before they read the server's data.
        waitFor(() -> !dialog.isShowing());
    }

    /** Checks the radio button with the given text in the dialog's selector. */
    private void pick(Dialog dialog, int selector, String text) {
        // The selector layout holds the RadioGroup as its first child. The same helper serves the
        // language, map-language and asset-view dialogs, which all use rl_lang_selector, and the
        // ringtone picker.
        RadioGroup group = (RadioGroup) ((ViewGroup) dialog.findViewById(selector)).getChildAt(0);
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton button = (RadioButton) group.getChildAt(i);
            // Matching is on the exact displayed text, so a changed label makes the test fail here
            // rather than pick another choice.
            if (button.getText().toString().equals(text)) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no choice " + text);
    }

    /** The row of a list (push types, ringtone slots) whose title reads the given text. */
    private View row(ViewGroup list, int title, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // The first row whose title matches is returned. Titles are compared as displayed,
            // e.g. "Parking alarm" in the push list, though the server stores that type under
            // parking.
            if (((TextView) list.getChildAt(i).findViewById(title)).getText().toString().equals(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    /** The check box of a push type row (each gets its own view id). */
    private CheckBox box(View row) {
        // Relies on the row layout keeping its check box at child index 1; a reordered layout
        // gives a ClassCastException or the wrong view.
        return (CheckBox) ((ViewGroup) row).getChildAt(1);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> admin() {
        // Gives the user whose id is u1, the account the argument-less signIn() uses, as the
        // profile test shows by reading its edits back here; null when no user has that id.
        for (Object u : (List<?>) server.data().get("users")) if ("u1".equals(((Map<?, ?>) u).get("id"))) return (Map<String, Object>) u;
        return null;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> adminSettings() {
        // A missing user or settings map ends in a NullPointerException here, not in null.
        return (Map<String, Object>) ((Map<String, Object>) admin().get("settings")).get("c1");
    }

    /** Starts the app again from its start screen; returns the main screen. */
    private BaseActivity reopen() {
        // A new StartActivity is built and fully set up with no sign-in step, so the main screen
        // reached shows only what the app keeps and loads at start.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        return next(start, BaseActivity.class);
    }

    @Test
    public void profilePasswordAndLanguageAreSavedAndShownAgain() {
        BaseActivity base = signIn();
        View screen = openSettings(base);

        Dialog profile = tap(screen, R.id.rl_update_user);
        ((EditText) profile.findViewById(R.id.et_first_name)).setText("Anita");
        ((EditText) profile.findViewById(R.id.et_last_name)).setText("Shah");
        profile.findViewById(R.id.btn_update).performClick();
        waitClosed(profile);
        // The first name is read from the server, and the main screen's username view shows first
        // and last name joined by a space.
        assertEquals("Anita", admin().get("firstName"));
        assertEquals("Anita Shah", ((TextView) base.findViewById(R.id.username)).getText().toString());

        Dialog password = tap(screen, R.id.rl_reset_pass);
        ((EditText) password.findViewById(R.id.et_old_pass)).setText("Track@123");
        ((EditText) password.findViewById(R.id.et_new_pass)).setText("Track@456");
        ((EditText) password.findViewById(R.id.et_repeat_pass)).setText("Track@456");
        password.findViewById(R.id.btn_update).performClick();
        waitClosed(password);
        // The repeat field equals the new one, and the stored password becomes the new value.
        assertEquals("Track@456", admin().get("password"));

        // Before any change the selected language reads English.
        assertEquals("English", ((TextView) screen.findViewById(R.id.tv_selected_lang)).getText().toString());
        Dialog language = tap(screen, R.id.rl_lang_layout);
        pick(language, R.id.rl_lang_selector, "Hindi");
        language.findViewById(R.id.btn_update).performClick();
        // Saving a language restarts the app: the current screen moves on to StartActivity and
        // that to a new BaseActivity, which must be used from here on.
        base = next(next(base, StartActivity.class), BaseActivity.class);
        assertEquals("hi", adminSettings().get("locale"));
        // The choice is stored as the code hi, and the app asked the server for locale/hi at least
        // once.
        assertFalse(server.requests("locale/hi").isEmpty());

        // The settings screen is opened again on the new BaseActivity, since the old view belongs
        // to the replaced activity.
        screen = openSettings(base);
        assertEquals("Hindi", ((TextView) screen.findViewById(R.id.tv_selected_lang)).getText().toString());
        // The asset-view label is now in Hindi as well, so the whole screen was rebuilt in the new
        // language, not only the language row.
        assertEquals("सूची दृश्य", ((TextView) screen.findViewById(R.id.tv_selected_asset_view)).getText().toString());
        // After the restart the profile dialog is filled from the saved names.
        profile = tap(screen, R.id.rl_update_user);
        assertEquals("Anita", ((EditText) profile.findViewById(R.id.et_first_name)).getText().toString());
        assertEquals("Shah", ((EditText) profile.findViewById(R.id.et_last_name)).getText().toString());
    }

    @Test
    public void pushSettingsAreSavedAndShownAgain() {
        BaseActivity base = signIn();
        View screen = openSettings(base);

        Dialog fleet = tap(screen, R.id.rl_push_fleet);
        assertEquals("Fleet notifications", ((TextView) fleet.findViewById(R.id.title)).getText().toString());
        ViewGroup types = fleet.findViewById(R.id.ll_push_fleet);
        // Types are found by their displayed names. Parking alarm is switched on and Over speed
        // off, which the server stores as enable under parking and overspeed in fleetPushSettings.
        box(row(types, R.id.tv_notification_name, "Parking alarm")).setChecked(true);
        box(row(types, R.id.tv_notification_name, "Over speed")).setChecked(false);
        fleet.findViewById(R.id.btn_update).performClick();
        waitClosed(fleet);
        assertEquals(true, ((Map<?, ?>) ((Map<?, ?>) adminSettings().get("fleetPushSettings")).get("parking")).get("enable"));
        assertEquals(false, ((Map<?, ?>) ((Map<?, ?>) adminSettings().get("fleetPushSettings")).get("overspeed")).get("enable"));

        Dialog employee = tap(screen, R.id.rl_push_emp);
        ((CheckBox) employee.findViewById(R.id.tb_notification)).setChecked(false);
        employee.findViewById(R.id.btn_update).performClick();
        waitClosed(employee);
        // The request body carries only the emp_push flag, while the stored user field is called
        // employeePush.
        assertEquals(Map.of("emp_push", false), server.lastRequest("update_settings").bodyMap());
        assertEquals(false, adminSettings().get("employeePush"));

        // After the restart both dialogs are filled from the settings the server stored.
        base = reopen();
        screen = openSettings(base);
        fleet = tap(screen, R.id.rl_push_fleet);
        types = fleet.findViewById(R.id.ll_push_fleet);
        assertTrue(box(row(types, R.id.tv_notification_name, "Parking alarm")).isChecked());
        assertFalse(box(row(types, R.id.tv_notification_name, "Over speed")).isChecked());
        // The fleet dialog is closed without saving before the employee row is tapped.
        fleet.dismiss();
        employee = tap(screen, R.id.rl_push_emp);
        assertFalse(((CheckBox) employee.findViewById(R.id.tb_notification)).isChecked());
    }

    /** Picks a tone for a ringtone slot in its picker. */
    private void chooseTone(ViewGroup slots, String slot, String tone) {
        row(slots, R.id.tv_title, slot).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        pick(picker, R.id.rl_ringtone_selector, tone);
        picker.findViewById(R.id.btn_submit).performClick();
    }

    @Test
    public void theTonesAreSavedShownAgainAndTheParkingToneIsPlayedByTheAlarm() {
        BaseActivity base = signIn();
        View screen = openSettings(base);

        Dialog tones = tap(screen, R.id.rl_alert_tones);
        ViewGroup slots = tones.findViewById(R.id.ll_ringtone);
        // Before any change the parking slot shows Ringtone 3.
        assertEquals("Ringtone 3", ((TextView) row(slots, R.id.tv_title, "Parking alarm").findViewById(R.id.tv_ringtone)).getText().toString());
        // Each choice goes through its own picker dialog, and the slot shows the new tone at once,
        // before the tones dialog itself is saved.
        chooseTone(slots, "Parking alarm", "Ringtone 6");
        chooseTone(slots, "Push tone", "Ringtone 4");
        chooseTone(slots, "Alert tone", "Ringtone 5");
        assertEquals("Ringtone 6", ((TextView) row(slots, R.id.tv_title, "Parking alarm").findViewById(R.id.tv_ringtone)).getText().toString());
        tones.findViewById(R.id.btn_update).performClick();
        waitClosed(tones);
        // Tones are stored one below the number shown: Ringtone 6 is saved as 5 under
        // parkingRingtone. A missing parkingRingtone entry passes unnoticed, since the loop only
        // asserts on a match.
        for (Object tone : (List<?>) adminSettings().get("ringtone")) {
            if ("parkingRingtone".equals(((Map<?, ?>) tone).get("key"))) assertEquals(5L, ((Map<?, ?>) tone).get("value"));
        }

        base = reopen();
        screen = openSettings(base);
        tones = tap(screen, R.id.rl_alert_tones);
        slots = tones.findViewById(R.id.ll_ringtone);
        assertEquals("Ringtone 6", ((TextView) row(slots, R.id.tv_title, "Parking alarm").findViewById(R.id.tv_ringtone)).getText().toString());
        assertEquals("Ringtone 4", ((TextView) row(slots, R.id.tv_title, "Push tone").findViewById(R.id.tv_ringtone)).getText().toString());
        assertEquals("Ringtone 5", ((TextView) row(slots, R.id.tv_title, "Alert tone").findViewById(R.id.tv_ringtone)).getText().toString());

        // The alarm screen, started on its own, plays the saved parking tone: value 5, shown as
        // Ringtone 6, selects R.raw.ring6.
        ParkingAlertActivity alarm = Robolectric.buildActivity(ParkingAlertActivity.class).setup().get();
        assertEquals(R.raw.ring6, shadowOf(alarm.mediaPlayer).getSourceResId());
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> user(String id) {
        // Same lookup as admin, for any user id.
        for (Object u : (List<?>) server.data().get("users")) if (id.equals(((Map<?, ?>) u).get("id"))) return (Map<String, Object>) u;
        return null;
    }

    @Test
    public void theDefaultAssetViewIsSavedAndTheOtherEntriesOpen() {
        // Signs in as another account, user u4, whose settings sit under c2 and whose default
        // asset view starts as Map view.
        BaseActivity base = signIn("transport@greenfield.test", "School@123");
        View screen = openSettings(base);
        TextView view = screen.findViewById(R.id.tv_selected_asset_view);
        assertEquals("Map view", view.getText().toString());
        // Saving the asset-view dialog without a choice keeps cluster true, so Map view
        // corresponds to cluster true.
        Dialog unchanged = tap(screen, R.id.rl_default_as_view);
        unchanged.findViewById(R.id.btn_update).performClick();
        waitClosed(unchanged);
        assertEquals(true, ((Map<?, ?>) ((Map<?, ?>) user("u4").get("settings")).get("c2")).get("cluster"));
        Dialog assetView = tap(screen, R.id.rl_default_as_view);
        // The asset-view dialog reuses the language selector id. Choosing List view stores cluster
        // false, and the app's cluster flag follows.
        pick(assetView, R.id.rl_lang_selector, "List view");
        assetView.findViewById(R.id.btn_update).performClick();
        waitClosed(assetView);
        assertEquals(false, ((Map<?, ?>) ((Map<?, ?>) user("u4").get("settings")).get("c2")).get("cluster"));
        // The label updates in place, without reopening the screen.
        assertEquals("List view", view.getText().toString());
        assertFalse(app.isVehicleClusterView());

        // The stops row opens a StoppageDialog, while the share row starts ShareActivity through
        // an intent instead of a dialog.
        assertTrue(tap(screen, R.id.rl_stops) instanceof com.cyrobex.track.dialog.StoppageDialog);
        assertTrue(screen.findViewById(R.id.rl_share_asset).isShown());
        screen.findViewById(R.id.rl_share_asset).performClick();
        nextIntent(base, ShareActivity.class);
    }

    @Test
    public void theMapLanguageRowOpensItsDialog() {
        BaseActivity base = signIn();
        View screen = openSettings(base);
        Dialog mapLanguage = tap(screen, R.id.rl_change_map_lang);
        assertEquals("Map language", ((TextView) mapLanguage.findViewById(R.id.tv_title)).getText().toString());
        // Kannada is stored as mapLocale kn. The update body holds only that key, and the app goes
        // back through StartActivity as it does for the app language.
        pick(mapLanguage, R.id.rl_lang_selector, "Kannada");
        mapLanguage.findViewById(R.id.btn_update).performClick();
        nextIntent(base, StartActivity.class);
        assertEquals(Map.of("mapLocale", "kn"), server.lastRequest("update_settings").bodyMap());
        assertEquals("kn", adminSettings().get("mapLocale"));
    }

    @Test
    public void withNoPushSettingItsRowIsHidden() {
        // The server's data map is locked while fleetPush is removed from every account's
        // appSettings. This is done before sign-in, so the app loads its config without that
        // setting.
        synchronized (server.data()) {
            for (Object a : (List<?>) server.data().get("accounts")) ((Map<?, ?>) ((Map<?, ?>) a).get("appSettings")).remove("fleetPush");
        }
        BaseActivity base = signIn();
        View screen = openSettings(base);
        // Without the setting the fleet push row is GONE, not merely disabled.
        assertEquals(View.GONE, screen.findViewById(R.id.rl_push_fleet).getVisibility());
    }

    @Test
    public void aToneChosenElsewhereIsPlayedOnceTheAppStartsAgain() {
        signIn();
        // Sign-in comes first. The tone is then changed only in the server's data, as if chosen on
        // another device, so the app can learn of it only when it starts again.
        synchronized (server.data()) {
            // HashMap and ArrayList copies keep the data modifiable, which Map.of and List.of
            // alone would not. u1's whole settings map is replaced by one holding just this
            // parking tone under c1.
            Map<String, Object> tone = new java.util.HashMap<>(Map.of("key", "parkingRingtone", "name", "Parking alarm", "value", 7L));
            admin().put("settings", new java.util.HashMap<>(Map.of("c1", new java.util.HashMap<>(Map.of("ringtone", new java.util.ArrayList<>(List.of(tone)))))));
        }
        reopen();
        ParkingAlertActivity alarm = Robolectric.buildActivity(ParkingAlertActivity.class).setup().get();
        // Stored value 7 selects R.raw.ring8, one above it, just as value 5 gave ring6 in the
        // tones test.
        assertEquals(R.raw.ring8, shadowOf(alarm.mediaPlayer).getSourceResId());
    }
}
