package com.cyrobex.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrobex.track.response.AppChannel;
import com.cyrobex.track.response.ChannelType;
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

import backend.Backend;

/** The fleet-wide menu screens: alerts, trips, insights, report tables and fuel rates. */
@Config(qualifiers = "w411dp-h891dp")
public class FleetScreensTest extends AppTest {

    /** Opens a menu channel as the drawer does and waits for its first answer of the named request. */
    private Fragment open(BaseActivity base, ChannelType type, String request) {
        base.onMenuItemSelected(find(app.getConfig().getCustomer().getChannels(), type));
        waitFor(() -> server.lastRequest(request) != null && server.lastRequest(request).reply != null);
        shortIdle();
        return base.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private AppChannel find(List<AppChannel> channels, ChannelType type) {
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
        waitFor(() -> server.requests(request).size() > before && server.lastRequest(request).reply != null);
        shortIdle();
        return new JSONObject(server.lastRequest(request).reply);
    }

    private void shortIdle() {
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    private GoogleMap map(SupportMapFragment fragment) {
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    /** Picks a quick range in the header's date dialog and applies it. */
    private void pickRange(BaseActivity base, int position) {
        base.findViewById(R.id.iv_calendar).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spn_quick_filter)).setSelection(position);
        shortIdle();
        dialog.findViewById(R.id.btn_apply).performClick();
    }

    private long[] yesterday() {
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
        assertEquals(range[0], Long.parseLong(request.query.get("start_time")) / 1000);
        assertEquals(range[1], Long.parseLong(request.query.get("end_time")) / 1000);
    }

    /** Ticks the asset with that title in the bottom sheet's chooser and confirms. */
    private void chooseAsset(Fragment screen, String title) {
        View root = screen.getView();
        root.findViewById(R.id.tv_select_device).performClick();
        shortIdle();
        RecyclerView list = root.findViewById(R.id.rv_layout);
        boolean found = false;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_vehicle_name)).getText().toString().equals(title)) {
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
        assertEquals(new JSONObject(server.lastRequest("alerts").reply).getJSONArray("data").length(), list.getAdapter().getCount());

        int before = server.requests("alerts").size();
        pickRange(base, 1);
        JSONObject reply = next("alerts", before);
        assertRange(server.lastRequest("alerts"), yesterday());
        JSONArray data = reply.getJSONArray("data");
        assertTrue(data.length() > 0);
        assertEquals(data.length(), list.getAdapter().getCount());
        assertTrue(root.findViewById(R.id.tv_date_filter).isShown());

        before = server.requests("alerts").size();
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

        View row = list.getChildAt(0);
        assertEquals(data.getJSONObject(0).getString("detail"), ((TextView) row.findViewById(R.id.tv_alert_detail)).getText().toString());
        row.performClick();
        shortIdle();
        Fragment dialog = base.getSupportFragmentManager().findFragmentByTag("alert_map");
        GoogleMap map = map((SupportMapFragment) dialog.getChildFragmentManager().findFragmentById(R.id.map));
        assertEquals(1, map.getMarkers().size());
        assertEquals(data.getJSONObject(0).getJSONObject("geoData").getDouble("lat"), map.getMarkers().get(0).getPosition().latitude, 1e-9);
    }

    @Test
    public void tripsKeepTheChosenVehicleAcrossTheRangeAndReplayOnTheMap() throws Exception {
        BaseActivity base = signIn();
        Fragment trips = open(base, ChannelType.trips, "trips");
        View root = trips.getView();
        StickyListHeadersListView list = root.findViewById(R.id.rv_list);

        int before = server.requests("trips").size();
        chooseAsset(trips, "Car 9012");
        next("trips", before);
        assertEquals("a3", server.lastRequest("trips").query.get("asset_ids"));

        before = server.requests("trips").size();
        pickRange(base, 1);
        JSONArray data = next("trips", before).getJSONArray("data");
        assertEquals("a3", server.lastRequest("trips").query.get("asset_ids"));
        assertRange(server.lastRequest("trips"), yesterday());
        assertEquals("Car 9012 is selected", ((TextView) root.findViewById(R.id.tv_device_selected_name)).getText().toString());
        assertTrue(data.length() > 0);
        assertEquals(data.length(), list.getAdapter().getCount());
        View row = ((WrapperView) list.getWrappedList().getChildAt(0)).getItem();
        JSONObject trip = data.getJSONObject(0);
        assertEquals(trip.getString("distance"), ((TextView) row.findViewById(R.id.trip_distance)).getText().toString());
        assertEquals(trip.getString("startTime"), ((TextView) row.findViewById(R.id.trip_start_label)).getText().toString());

        row.performClick();
        JSONArray points = next("positions", 0).getJSONArray("data");
        assertEquals(trip.getString("id"), server.lastRequest("positions").query.get("tid"));
        Fragment replay = base.getSupportFragmentManager().findFragmentByTag("gmap");
        GoogleMap map = map((SupportMapFragment) replay.getChildFragmentManager().findFragmentById(R.id.map));
        assertEquals(points.length(), map.getPolylines().get(0).getPoints().size());
        assertEquals(trip.getString("distance"), ((TextView) replay.getView().findViewById(R.id.trip_distance)).getText().toString());
    }
}
