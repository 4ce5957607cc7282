/*
 * Tests the fleet-wide screens reached from the drawer at a fixed screen size: alerts, trips,
 * insights, report tables, fuel rates and the custom range dialog. open selects a menu channel by
 * type and returns the content fragment once the first named request has its reply. next waits for
 * a request made after a known count, which ties each user action to the request it causes. Range
 * checks compare start_time and end_time, divided by 1000, with second values computed from the
 * local calendar.
 */
package com.cyrobex.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrobex.track.response.AppChannel;
import com.cyrobex.track.response.ChannelType;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import backend.Backend;

/** The fleet-wide menu screens: alerts, trips, insights, report tables and fuel rates. */
@Config(qualifiers = "w411dp-h891dp")
public class FleetScreensTest extends AppTest {

    /** Opens a menu channel as the drawer does and waits for its first answer of the named request. */
    private Fragment open(BaseActivity base, ChannelType type, String request) {
        // The channel comes from the signed-in customer's config, so the test selects the same
        // entry the drawer would.
        base.onMenuItemSelected(find(app.getConfig().getCustomer().getChannels(), type));
        // Waits for the reply, not just the request, then idles briefly so the fragment can bind
        // it before assertions read views.
        waitFor(() -> server.lastRequest(request) != null && server.lastRequest(request).reply != null);
        shortIdle();
        return base.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private AppChannel find(List<AppChannel> channels, ChannelType type) {
        // Searches depth-first: each channel is checked before its sub-channels and the first
        // match wins. A null list ends the search on that branch.
        if (channels == null) return null;
        for (AppChannel c : channels) {
            if (c.getChannelType() == type) return c;
            AppChannel sub = find(c.getSubChannels(), type);
            if (sub != null) return sub;
        }
        return null;
    }

    /** Waits until a new request of that name has its reply, then lets the screen take it. */
    private JSONObject next(String request, int before) throws Exception {
        // before is the count already seen, so only a later request satisfies the wait; with 2
        // alerts requests recorded, the third one's reply is returned.
        waitFor(() -> server.requests(request).size() > before && server.lastRequest(request).reply != null);
        shortIdle();
        return new JSONObject(server.lastRequest(request).reply);
    }

    /**
     * Lets about 300 ms of wall-clock time pass through waitFor between steps.
     */
    private void shortIdle() {
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    private GoogleMap map(SupportMapFragment fragment) {
        // The map comes through a callback, so a one-element array carries it out, and the wait
        // holds until it is set.
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    /** Picks a quick range in the header's date dialog and applies it. */
    private void pickRange(BaseActivity base, int position) {
        // The calendar icon opens the range dialog. Its quick-filter position 1 is checked against
        // yesterday(), and position 6 is used with the custom pickers.
        base.findViewById(R.id.iv_calendar).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spn_quick_filter)).setSelection(position);
        shortIdle();
        dialog.findViewById(R.id.btn_apply).performClick();
    }

    private long[] yesterday() {
        // Builds yesterday from 00:00:00 to 23:59:59 in the default time zone, in seconds.
        // Milliseconds are left as they were and dropped by the division; run at noon, from is the
        // previous midnight and to is one second before today's midnight.
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DATE, -1);
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        Calendar to = (Calendar) from.clone();
        to.set(Calendar.HOUR_OF_DAY, 23);
        to.set(Calendar.MINUTE, 59);
        to.set(Calendar.SECOND, 59);
        return new long[]{from.getTimeInMillis() / 1000, to.getTimeInMillis() / 1000};
    }

    private void assertRange(Backend.Request request, long[] range) {
        // The request carries milliseconds, so dividing by 1000 compares at second precision, and
        // an end ending in 999 ms still matches 23:59:59.
        assertEquals(range[0], Long.parseLong(request.query.get("start_time")) / 1000);
        assertEquals(range[1], Long.parseLong(request.query.get("end_time")) / 1000);
    }

    /** Ticks the asset with that title in the bottom sheet's chooser and confirms. */
    private void chooseAsset(Fragment screen, String title) {
        // Only rows the RecyclerView has laid out are its children, so the failure message reports
        // the child count, the adapter count and the list height.
        View root = screen.getView();
        root.findViewById(R.id.tv_select_device).performClick();
        shortIdle();
        RecyclerView list = root.findViewById(R.id.rv_layout);
        boolean found = false;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_vehicle_name)).getText().toString().equals(title)) {
                // Every row with a matching title is ticked; tv_selected then confirms the choice.
                row.findViewById(R.id.ll_item_parent).performClick();
                found = true;
            }
        }
        assertTrue("rows " + list.getChildCount() + " of " + list.getAdapter().getItemCount() + " h" + list.getHeight(), found);
        root.findViewById(R.id.tv_selected).performClick();
    }

    @Test
    public void alertsListTheRangeAskedForTheChosenAssetAndTypesAndOpenOnTheMap() throws Exception {
        BaseActivity base = signIn();
        Fragment alerts = open(base, ChannelType.alerts, "alerts");
        View root = alerts.getView();
        ListView list = root.findViewById(R.id.alerts_listView);
        JSONObject first = new JSONObject(server.lastRequest("alerts").reply);
        // The first page fills the list, and the reply's hm is true.
        assertEquals(first.getJSONArray("data").length(), list.getAdapter().getCount());
        assertTrue(first.getBoolean("hm"));
        int before = server.requests("alerts").size();
        // Selecting the last row brings it into view, which makes the screen ask for page 1; the
        // list then holds both pages.
        list.setSelection(list.getAdapter().getCount() - 1);
        JSONObject second = next("alerts", before);
        assertEquals("1", server.lastRequest("alerts").query.get("pn"));
        assertEquals(first.getJSONArray("data").length() + second.getJSONArray("data").length(), list.getAdapter().getCount());

        before = server.requests("alerts").size();
        // A new range restarts the list: the count equals the new reply's rows only, not the pages
        // loaded before.
        pickRange(base, 1);
        JSONObject reply = next("alerts", before);
        assertRange(server.lastRequest("alerts"), yesterday());
        JSONArray data = reply.getJSONArray("data");
        assertTrue(data.length() > 0);
        assertEquals(data.length(), list.getAdapter().getCount());
        assertTrue(root.findViewById(R.id.tv_date_filter).isShown());

        before = server.requests("alerts").size();
        // Choosing Car 9012 sends its id, a3, and keeps yesterday's range.
        chooseAsset(alerts, "Car 9012");
        reply = next("alerts", before);
        assertEquals("a3", server.lastRequest("alerts").query.get("asset_ids"));
        assertRange(server.lastRequest("alerts"), yesterday());
        assertEquals("Car 9012 is selected", ((TextView) root.findViewById(R.id.tv_device_selected_name)).getText().toString());
        assertEquals(reply.getJSONArray("data").length(), list.getAdapter().getCount());

        before = server.requests("alerts").size();
        base.findViewById(R.id.iv_filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        ViewGroup types = filter.findViewById(R.id.ll_filter);
        for (int i = 0; i < types.getChildCount(); i++) {
            if (((TextView) types.getChildAt(i).findViewById(R.id.tv_filter_name)).getText().toString().equals("Ignition off")) {
                // The whole type row is clicked rather than its check box; the chosen asset stays
                // in the filtered request.
                types.getChildAt(i).performClick();
            }
        }
        filter.findViewById(R.id.tv_apply).performClick();
        reply = next("alerts", before);
        assertEquals("ignition_off", server.lastRequest("alerts").query.get("alert_types"));
        assertEquals("a3", server.lastRequest("alerts").query.get("asset_ids"));
        data = reply.getJSONArray("data");
        assertTrue(data.length() > 0);
        assertEquals(data.length(), list.getAdapter().getCount());
        ViewGroup chips = root.findViewById(R.id.ll_filter_list);
        assertEquals("Ignition off", ((TextView) chips.getChildAt(0).findViewById(R.id.tv_geo_title)).getText().toString());

        // Child 0 is the first visible row. Clicking it opens the alert_map dialog, whose single
        // marker sits at the alert's geoData latitude.
        View row = list.getChildAt(0);
        assertEquals(data.getJSONObject(0).getString("detail"), ((TextView) row.findViewById(R.id.tv_alert_detail)).getText().toString());
        row.performClick();
        shortIdle();
        Fragment dialog = base.getSupportFragmentManager().findFragmentByTag("alert_map");
        GoogleMap map = map((SupportMapFragment) dialog.getChildFragmentManager().findFragmentById(R.id.map));
        assertEquals(1, map.getMarkers().size());
        assertEquals(data.getJSONObject(0).getJSONObject("geoData").getDouble("lat"), map.getMarkers().get(0).getPosition().latitude, 1e-9);
        ((androidx.fragment.app.DialogFragment) dialog).dismiss();
    }

    @Test
    public void tripsFollowTheChosenVehicleAndTheRangeAndReplayOnTheMap() throws Exception {
        BaseActivity base = signIn();
        Fragment trips = open(base, ChannelType.trips, "trips");
        View root = trips.getView();
        StickyListHeadersListView list = root.findViewById(R.id.rv_list);

        int before = server.requests("trips").size();
        // The vehicle is chosen first; the range change after it is then checked on its own
        // request.
        chooseAsset(trips, "Car 9012");
        next("trips", before);
        assertEquals("a3", server.lastRequest("trips").query.get("asset_ids"));
        assertEquals("Car 9012 is selected", ((TextView) root.findViewById(R.id.tv_device_selected_name)).getText().toString());

        before = server.requests("trips").size();
        pickRange(base, 1);
        JSONArray data = next("trips", before).getJSONArray("data");
        assertRange(server.lastRequest("trips"), yesterday());
        assertTrue(data.length() > 0);
        assertEquals(data.length(), list.getAdapter().getCount());
        // The list is a StickyListHeadersListView, so the row view is taken out of its
        // WrapperView.
        View row = ((WrapperView) list.getWrappedList().getChildAt(0)).getItem();
        JSONObject trip = data.getJSONObject(0);
        assertEquals(trip.getString("distance"), ((TextView) row.findViewById(R.id.trip_distance)).getText().toString());
        assertEquals(trip.getString("startTime"), ((TextView) row.findViewById(R.id.trip_start_label)).getText().toString());

        // Tapping a trip requests positions with the trip's id as tid and opens the replay dialog
        // tagged gmap. Its first polyline has one point per returned position.
        row.performClick();
        // Passing 0 accepts the first positions request of the test.
        JSONArray points = next("positions", 0).getJSONArray("data");
        assertEquals(trip.getString("id"), server.lastRequest("positions").query.get("tid"));
        Fragment replay = base.getSupportFragmentManager().findFragmentByTag("gmap");
        GoogleMap map = map((SupportMapFragment) replay.getChildFragmentManager().findFragmentById(R.id.map));
        assertEquals(points.length(), map.getPolylines().get(0).getPoints().size());
        assertEquals(trip.getString("distance"), ((TextView) replay.getView().findViewById(R.id.trip_distance)).getText().toString());
        ((androidx.fragment.app.DialogFragment) replay).dismiss();
    }

    private long[] lastDays(int days) {
        // Spans whole days ending today. For days 7, the start is yesterday's start minus 5 days,
        // six days ago, and the end is yesterday's end plus one day, today at 23:59:59.
        long[] y = yesterday();
        return new long[]{y[0] - (days - 2) * 86400L, y[1] + 86400L};
    }

    /** The texts of a table's rows: each child row's cells, in order. */
    private String cells(ViewGroup row) {
        StringBuilder b = new StringBuilder();
        // Cells are joined with a bar so a whole row compares as one string with join of the
        // reply's array; cells A, B and C give A|B|C.
        for (int i = 0; i < row.getChildCount(); i++) b.append(i == 0 ? "" : "|").append(((TextView) row.getChildAt(i)).getText());
        return b.toString();
    }

    private String join(JSONArray array) throws Exception {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < array.length(); i++) b.append(i == 0 ? "" : "|").append(array.getString(i));
        return b.toString();
    }

    private void assertLine(LineChart chart, JSONArray values) throws Exception {
        // Only the first data set is checked; each entry's y must match the value at the same
        // index within 1e-4.
        DataSet<?> set = (DataSet<?>) chart.getData().getDataSetByIndex(0);
        assertEquals(values.length(), set.getEntryCount());
        for (int i = 0; i < values.length(); i++) assertEquals(values.getDouble(i), set.getEntryForIndex(i).getY(), 1e-4);
    }

    @Test
    public void insightsShowCardsChartsAndSortableTableOfTheRangeAsked() throws Exception {
        BaseActivity base = signIn();
        Fragment insights = open(base, ChannelType.insights, "insights");
        View root = insights.getView();
        // Insights opens on the last 7 days, ending today.
        assertRange(server.lastRequest("insights"), lastDays(7));
        JSONObject reply = new JSONObject(server.lastRequest("insights").reply);
        assertLine(root.findViewById(R.id.lc_custom), reply.getJSONObject("chart").getJSONObject("Distance").getJSONArray("values"));

        int before = server.requests("insights").size();
        pickRange(base, 1);
        reply = next("insights", before);
        assertRange(server.lastRequest("insights"), yesterday());

        ViewGroup cards = root.findViewById(R.id.ll_reff_insight_container);
        // Cards sit in rows inside ll_reff_insight_container. Every row and column is scanned for
        // the card whose tv_key reads Running hours.
        View running = null;
        for (int r = 0; r < cards.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) cards.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                if (((TextView) row.getChildAt(c).findViewById(R.id.tv_key)).getText().toString().equals("Running hours")) running = row.getChildAt(c);
            }
        }
        assertEquals(reply.getJSONObject("data").getJSONObject("Running hours").getString("value"), ((TextView) running.findViewById(R.id.tv_value)).getText().toString());
        // Clicking a card sets the title view placed right after the card container to its key,
        // and redraws the line chart with that key's values.
        running.performClick();
        ViewGroup page = (ViewGroup) cards.getParent();
        assertEquals("Running hours", ((TextView) page.getChildAt(page.indexOfChild(cards) + 1)).getText().toString());
        LineChart line = root.findViewById(R.id.lc_custom);
        assertLine(line, reply.getJSONObject("chart").getJSONObject("Running hours").getJSONArray("values"));

        PieChart pie = root.findViewById(R.id.pie_chart);
        // The reply field is spelled utilzation, and the slices follow its order.
        JSONArray utilisation = reply.getJSONArray("utilzation");
        DataSet<?> slices = (DataSet<?>) pie.getData().getDataSetByIndex(0);
        assertEquals(utilisation.length(), slices.getEntryCount());
        for (int i = 0; i < utilisation.length(); i++) {
            assertEquals(utilisation.getJSONObject(i).getDouble("value"), slices.getEntryForIndex(i).getY(), 1e-4);
        }
        // Highlighting slice 2 puts its label in the pie's center text.
        pie.highlightValue(new Highlight(2, slices.getEntryForIndex(2).getY(), 0), true);
        assertEquals(utilisation.getJSONObject(2).getString("label"), pie.getCenterText().toString());

        ViewGroup header = root.findViewById(R.id.tb_header);
        ViewGroup body = root.findViewById(R.id.tb_body);
        assertEquals(join(reply.getJSONArray("headers")), cells(header));
        JSONArray rows = reply.getJSONArray("dataReport");
        // The body holds one table row per dataReport entry; only the first row's cells are
        // compared.
        assertEquals(rows.length(), body.getChildCount());
        assertEquals(join(rows.getJSONArray(0)), cells((ViewGroup) body.getChildAt(0)));
    }

    @Test
    public void reportTablesFollowTheTypeAndSortByAColumn() throws Exception {
        BaseActivity base = signIn();
        Fragment report = open(base, ChannelType.reportV2, "reportv2");
        View root = report.getView();
        // The report screen opens on the trips type over the last 7 days.
        assertEquals("trips", server.lastRequest("reportv2").query.get("report_type"));
        assertRange(server.lastRequest("reportv2"), lastDays(7));

        // Spinner position 3 selects the distance type, whose reply brings headers, footers and
        // data rows.
        int before = server.requests("reportv2").size();
        ((Spinner) root.findViewById(R.id.spn_type)).setSelection(3);
        JSONObject reply = next("reportv2", before);
        assertEquals("distance", server.lastRequest("reportv2").query.get("report_type"));
        ViewGroup header = root.findViewById(R.id.tb_header);
        ViewGroup body = root.findViewById(R.id.tb_body);
        assertEquals(join(reply.getJSONArray("headers")), cells(header));
        assertEquals(join(reply.getJSONArray("footers")), cells((ViewGroup) root.findViewById(R.id.tb_footer)));
        JSONArray rows = reply.getJSONArray("data");
        assertEquals(rows.length(), body.getChildCount());

        // Clicking header column 2 sorts the rows by that column in ascending order, checked by
        // parsing each cell as a number. Clicking again reverses it, so the largest value, kept in
        // last, comes first.
        header.getChildAt(2).performClick();
        double last = -1;
        for (int i = 0; i < body.getChildCount(); i++) {
            double km = Double.parseDouble(((TextView) ((ViewGroup) body.getChildAt(i)).getChildAt(2)).getText().toString());
            assertTrue(km >= last);
            last = km;
        }
        header = root.findViewById(R.id.tb_header);
        header.getChildAt(2).performClick();
        // The cell text must equal String.valueOf(last), so cells are expected in Double's string
        // form, for example 12.0 rather than 12.
        assertEquals(String.valueOf(last), ((TextView) ((ViewGroup) body.getChildAt(0)).getChildAt(2)).getText().toString());

        before = server.requests("reportv2").size();
        chooseAsset(report, "Car 9012");
        reply = next("reportv2", before);
        assertEquals("a3", server.lastRequest("reportv2").query.get("asset_ids"));
        assertEquals("Car 9012 is selected", ((TextView) root.findViewById(R.id.tv_device_selected_name)).getText().toString());
        // With one asset chosen, the table shrinks to a single row holding that asset's data.
        assertEquals(1, body.getChildCount());
        assertEquals(join(reply.getJSONArray("data").getJSONArray(0)), cells((ViewGroup) body.getChildAt(0)));
    }

    @Test
    public void fuelRatesShowPerTypeAndUpdate() throws Exception {
        BaseActivity base = signIn();
        Fragment fuel = open(base, ChannelType.fuel_setting, "fuel/rate/setting/get");
        View root = fuel.getView();
        EditText currency = root.findViewById(R.id.et_currency);
        // Shows the saved currency INR and four fuel types, one row each with a heading and a rate
        // field; Electric starts empty.
        assertEquals("INR", currency.getText().toString());
        ViewGroup rows = root.findViewById(R.id.ll_fuel_details);
        assertEquals(4, rows.getChildCount());
        EditText diesel = null, electric = null, petrol = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            String type = ((TextView) rows.getChildAt(i).findViewById(R.id.tv_heading)).getText().toString();
            EditText rate = rows.getChildAt(i).findViewById(R.id.edit_text);
            if (type.equals("Diesel")) diesel = rate;
            if (type.equals("Electric")) electric = rate;
            if (type.equals("Petrol")) petrol = rate;
        }
        assertEquals("89.5", diesel.getText().toString());
        assertEquals("", electric.getText().toString());

        currency.setText("USD");
        diesel.setText("1.25");
        electric.setText("."); // not a number: left out like an empty row
        // The update body carries the currency and a rate map with Diesel at 1.25 and no Electric
        // key, and the reply echoes the new Diesel rate.
        root.findViewById(R.id.btn_update).performClick();
        JSONObject reply = next("fuel/rate/setting/update", 0);
        Map<String, Object> body = server.lastRequest("fuel/rate/setting/update").bodyMap();
        assertEquals("USD", body.get("currency"));
        assertEquals(1.25, ((Number) ((Map<?, ?>) body.get("rate")).get("Diesel")).doubleValue(), 1e-9);
        assertEquals(false, ((Map<?, ?>) body.get("rate")).containsKey("Electric"));
        assertEquals(1.25, reply.getJSONObject("rate").getDouble("Diesel"), 1e-9);

        // a refused save shows the server's reason
        petrol.setText("0");
        // A before of 1 waits for the second update request; its refusal reason appears as a
        // toast.
        root.findViewById(R.id.btn_update).performClick();
        next("fuel/rate/setting/update", 1);
        assertEquals("The rate of Petrol must be above 0.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        int before = server.requests("fuel/rate/setting/get").size();
        // Opening the channel again loads the settings once more, and the new fragment in
        // content_frame shows the stored USD.
        open(base, ChannelType.fuel_setting, "fuel/rate/setting/get");
        waitFor(() -> server.requests("fuel/rate/setting/get").size() > before);
        shortIdle();
        View again = base.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        assertEquals("USD", ((EditText) again.findViewById(R.id.et_currency)).getText().toString());
    }

    /** Sets a date, then a time, through the pickers that a calendar icon of the range dialog opens. */
    private void pickDateTime(Dialog range, int icon, Calendar day, int hour) {
        // Each calendar icon opens a DatePickerDialog, and accepting it opens a TimePickerDialog.
        // The short idles let each dialog appear before it is read as the latest one.
        range.findViewById(icon).performClick();
        shortIdle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shortIdle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shortIdle();
    }

    @Test
    public void anEndBeforeTheStartIsRefused() throws Exception {
        BaseActivity base = signIn();
        open(base, ChannelType.trips, "trips");
        // Quick-filter position 6 is the one used here with the custom from and to pickers.
        base.findViewById(R.id.iv_calendar).performClick();
        Dialog range = ShadowDialog.getLatestDialog();
        ((Spinner) range.findViewById(R.id.spn_quick_filter)).setSelection(6);
        shortIdle();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        Calendar earlier = (Calendar) yesterday.clone();
        earlier.add(Calendar.DATE, -1);
        pickDateTime(range, R.id.iv_fromDate, yesterday, 10);
        pickDateTime(range, R.id.iv_toDate, yesterday, 18);
        TextView to = range.findViewById(R.id.tv_toDate);
        // The valid end, yesterday at 18:00 after a start at 10:00, is remembered. An end on the
        // day before at 09:00 falls before the start, and the field keeps showing the valid text.
        String valid = to.getText().toString();
        pickDateTime(range, R.id.iv_toDate, earlier, 9);
        assertEquals(valid, to.getText().toString());

        int before = server.requests("trips").size();
        range.findViewById(R.id.btn_apply).performClick();
        next("trips", before);
        // The assertion expects yesterday()'s whole-day range, not the 10:00 to 18:00 picked.
        assertRange(server.lastRequest("trips"), yesterday());
    }
}
