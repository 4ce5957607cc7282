/*
 * Drives the asset history tab for asset a1 through its filter dialog. One test picks a custom
 * range with speed and stop limits, then checks the query sent, the drawn path, the start, end and
 * stop markers, and seeking with the moving marker. The other picks a range the server refuses and
 * expects the picker to reopen with a toast. The helpers find the dialog currently showing,
 * confirm the date and time pickers in turn, and pick out markers by flatness or title.
 */
package com.cyrobex.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyrobex.track.fragment.asset.AssetHistoryFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AssetHistoryTest extends AssetScreenTest {

    /** Picks a day and time in the date picker and the time picker that follows it. */
    private void pick(Dialog calendar, int icon, Calendar at) {
        // Each confirm opens the next picker, so the dialog must be looked up again after every
        // click rather than once.
        calendar.findViewById(icon).performClick();
        DatePickerDialog date = showing(DatePickerDialog.class);
        date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        // Calling onClick with BUTTON_POSITIVE acts like pressing OK, which delivers the chosen
        // date and leads on to the time picker.
        date.onClick(date, DialogInterface.BUTTON_POSITIVE);
        TimePickerDialog time = showing(TimePickerDialog.class);
        time.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        time.onClick(time, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Returns null when nothing of that type is showing; the loop does not stop at the first
     * match, so the last shown match wins.
     */
    private static <T extends Dialog> T showing(Class<T> type) {
        T found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (type.isInstance(d) && d.isShowing()) found = type.cast(d);
        return found;
    }

    private static Marker moving(GoogleMap map) {
        // The moving marker is told apart only by being flat, so this returns the first flat
        // marker and relies on no other marker being flat.
        for (Marker m : map.getMarkers()) if (m.isFlat()) return m;
        return null;
    }

    @Test
    public void playsBackTheRangeAskedWithFiltersAndSeeking() {
        BaseActivity base = signIn();
        AssetDetailActivity detail = openAsset(base, "a1", 1);
        AssetHistoryFragment history = (AssetHistoryFragment) currentTab(detail);
        GoogleMap map = mapIn(history, R.id.map);
        waitFor(() -> server.lastRequest("positions") != null);

        // Yesterday 08:00 to 10:00, marking speeds above 40 km/h and stops over 10 minutes.
        Calendar from = Calendar.getInstance();
        // The date is shifted back one day, but seconds and milliseconds keep the current time's
        // values, which matters for the comparison further down.
        from.add(Calendar.DATE, -1);
        from.set(Calendar.HOUR_OF_DAY, 8);
        from.set(Calendar.MINUTE, 0);
        // Cloning keeps the same day for the end time, and only the hour differs.
        Calendar to = (Calendar) from.clone();
        to.set(Calendar.HOUR_OF_DAY, 10);
        history.getView().findViewById(R.id.tv_date_filter).performClick();
        Dialog calendar = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) calendar.findViewById(R.id.spn_quick_filter)).setSelection(6); // Custom
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        pick(calendar, R.id.iv_fromDate, from);
        pick(calendar, R.id.iv_toDate, to);
        ((EditText) calendar.findViewById(R.id.et_speed_limit)).setText("40");
        ((EditText) calendar.findViewById(R.id.et_stopage_limit)).setText("10");
        server.clearRequests();
        calendar.findViewById(R.id.btn_apply).performClick();

        waitFor(() -> server.lastRequest("positions") != null && server.lastRequest("positions").reply != null);
        var q = server.lastRequest("positions").query;
        // Whole minutes are compared because the pickers set only hour and minute; for example,
        // 08:00:37.512 and 08:00:00.000 both divide down to the same minute count.
        assertEquals(from.getTimeInMillis() / 60000, Long.parseLong(q.get("start_time")) / 60000);
        assertEquals(to.getTimeInMillis() / 60000, Long.parseLong(q.get("end_time")) / 60000);
        // The limits are sent exactly as typed, as strings.
        assertEquals("40", q.get("speed_filter"));
        assertEquals("10", q.get("stopage_filter"));

        // The path drawn is the stand-in's positions of that range, start and end flagged.
        List<LatLng> points = replyPoints("positions");
        // More than 100 points are needed, so that seeking to index 80 further down lands on a
        // real point.
        assertTrue(points.size() > 100);
        waitFor(() -> drawn(map).equals(points));
        assertEquals(points.get(0), byTitle(map, "Trip Started").getPosition());
        assertEquals(points.get(points.size() - 1), byTitle(map, "Trip Finished").getPosition());

        // Each stop and over-speed point the server marked gets its own marker there.
        List<LatLng> marked = new ArrayList<>();
        for (JsonElement e : replyData("positions")) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("marker")) marked.add(new LatLng(o.get("lat").getAsDouble(), o.get("lng").getAsDouble()));
        }
        assertTrue(!marked.isEmpty());
        // The count is a lower bound: start, end and the moving marker plus one per marked point,
        // and other markers may also be present.
        waitFor(() -> map.getMarkers().size() >= marked.size() + 3);
        // Stop markers are identified as neither flat nor titled, which separates them from the
        // titled start and end markers and the flat moving one; the point's text is the failure
        // message.
        for (LatLng p : marked) assertTrue(p.toString(), map.getMarkers().stream().anyMatch(m -> !m.isFlat() && m.getTitle() == null && m.getPosition().equals(p)));

        // Seeking forward and then backward puts the moving marker on the chosen point, and the
        // label names it; while playing, a jump back goes on from the point after it.
        SeekBar seek = history.getView().findViewById(R.id.seek_bar);
        assertEquals(View.VISIBLE, seek.getVisibility());
        // The maximum equals the point count, not the count minus one.
        assertEquals(points.size(), seek.getMax());
        assertNotNull(moving(map));
        seek.setProgress(80);
        assertEquals(points.get(80), moving(map).getPosition());
        seek.setProgress(20);
        assertEquals(points.get(20), moving(map).getPosition());
        JsonObject at = replyData("positions").get(20).getAsJsonObject();
        // The label is expected to read the point's speed, a space, then its date.
        assertEquals(at.get("speed").getAsString() + " " + at.get("date").getAsString(), ((TextView) history.getView().findViewById(R.id.tv_speed)).getText().toString());
        history.getView().findViewById(R.id.play).performClick();
        seek.setProgress(5);
        assertEquals(points.get(5), moving(map).getPosition());
        // The progress is read right after the jump, with no idling in between.
        assertEquals(6, seek.getProgress());
    }

    @Test
    public void aRangeTheServerRefusesReopensThePickerWithItsReason() {
        BaseActivity base = signIn();
        AssetDetailActivity detail = openAsset(base, "a1", 1);
        AssetHistoryFragment history = (AssetHistoryFragment) currentTab(detail);
        waitFor(() -> server.lastRequest("positions") != null && server.lastRequest("positions").reply != null);
        history.getView().findViewById(R.id.tv_date_filter).performClick();
        Dialog calendar = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) calendar.findViewById(R.id.spn_quick_filter)).setSelection(3); // Last 14 days
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        server.clearRequests();
        calendar.findViewById(R.id.btn_apply).performClick();

        waitFor(() -> server.lastRequest("positions") != null && server.lastRequest("positions").reply != null);
        // Waits for a dialog other than the original one to be showing, meaning a fresh dialog
        // opened after the refusal.
        waitFor(() -> ShadowDialog.getLatestDialog() != calendar && ShadowDialog.getLatestDialog().isShowing());
        // The new dialog has an Apply button, which shows it uses the picker's layout again.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_apply));
        assertEquals("Please choose at most 7 days.", ShadowToast.getTextOfLatestToast());
        // Only the quick range was changed in this test, and the activity's speedLimit is expected
        // to read "5" after the refusal.
        assertEquals("5", detail.speedLimit);
    }

    private static Marker byTitle(GoogleMap map, String title) {
        for (Marker m : map.getMarkers()) if (title.equals(m.getTitle())) return m;
        // Failing with the title makes a missing start or end marker show up directly in the test
        // report.
        throw new AssertionError("no marker " + title);
    }
}
