/*
 * Tests the asset screen and nearby dialogs against the test server: each test signs in, opens a
 * screen, acts through its views, then checks the UI and what the server recorded (each request's
 * query, body and reply) or keeps in its shared data map. Helpers hide the timing. openAsset pins
 * the server clock and waits for the first asset reply, and nextPoll moves the looper one live
 * interval and waits for the next answered poll. confirmYes waits for the confirm dialog to appear
 * before clicking. Asset screens built here are collected and torn down after each test, before
 * the base class stops the server.
 */
package com.cyrobex.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.fragment.asset.AssetLiveFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * Unchecked warnings are silenced because the server's data is read as raw maps and lists; JUnit
 * runs the tests in ascending order of method name.
 */
@SuppressWarnings("unchecked")
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)
public class AssetDetailTest extends AppTest {
    /**
     * Filled by openAsset and by the new-intent test; closeScreens walks it after each test, and
     * the list starts empty again for the next test because JUnit builds a new instance per test.
     */
    private final java.util.List<org.robolectric.android.controller.ActivityController<AssetDetailActivity>> opened = new java.util.ArrayList<>();

    /** Closes the asset screens a test opened, so their animations end with them. */
    @org.junit.After
    public void closeScreens() {
        for (org.robolectric.android.controller.ActivityController<AssetDetailActivity> c : opened) {
            try {
                // Runs the usual shutdown order; a screen that can no longer make one of these
                // moves throws a runtime exception, which is ignored so the other screens are
                // still closed.
                c.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already gone
            }
        }
    }

    /** Opens the asset screen as the fleet list does, after signing in. */
    private AssetDetailActivity openAsset(String id) {
        // 11:00 in Bengaluru today: the fleet is on the road
        server.setNow(java.time.LocalDate.now(java.time.ZoneId.of("Asia/Kolkata")).atTime(11, 0)
                .atZone(java.time.ZoneId.of("Asia/Kolkata")).toInstant().toEpochMilli());
        // The asset screen is built directly from an intent that carries the asset id under
        // "data", rather than through the fleet list.
        signIn();
        Intent intent = new Intent(app, AssetDetailActivity.class).putExtra("data", id);
        org.robolectric.android.controller.ActivityController<AssetDetailActivity> controller = Robolectric.buildActivity(AssetDetailActivity.class, intent).setup();
        opened.add(controller);
        AssetDetailActivity screen = controller.get();
        // getAsset turns non-null once the screen has handled its first asset reply, so callers
        // can read the header and tabs at once.
        waitFor(() -> screen.getAsset() != null);
        return screen;
    }

    /**
     * Throws if the id is missing from root or names a view that is not a TextView.
     */
    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The latest asset the server sent, as JSON. */
    /** The newest answered asset reply (a later poll may still be on its way). */
    private JsonObject lastAsset() {
        // Walks back from the newest "asset" request and skips the ones with no reply yet; returns
        // null when none has been answered.
        java.util.List<backend.Backend.Request> asked = server.requests("asset");
        for (int i = asked.size() - 1; i >= 0; i--) {
            if (asked.get(i).reply != null) return new Gson().fromJson(asked.get(i).reply, JsonObject.class);
        }
        return null;
    }

    /**
     * A one-slot array lets the callback hand the map out of the lambda; the first wait covers the
     * map fragment being added after the view exists.
     */
    private GoogleMap map(androidx.fragment.app.FragmentManager fm, int id) {
        GoogleMap[] map = new GoogleMap[1];
        waitFor(() -> fm.findFragmentById(id) != null);
        ((SupportMapFragment) fm.findFragmentById(id)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    /** Lets the asset screen poll once more (one "live" interval). */
    private void nextPoll() {
        // Counts the polls so far, moves the looper clock by one live interval so the poll timer
        // fires, and waits for a newer request whose reply has arrived. With three polls recorded
        // it waits for a fourth with a reply; the last 200 ms let the screen apply that reply.
        int before = server.requests("asset").size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TrackApplication_live()));
        waitFor(() -> server.requests("asset").size() > before && server.requests("asset").get(server.requests("asset").size() - 1).reply != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /**
     * Reads the interval, in milliseconds, from the static live field of TrackApplication.
     */
    private long TrackApplication_live() {
        return com.cyrobex.track.commons.TrackApplication.live;
    }

    /** Taps "yes" on the confirm dialog the screen shows. */
    private void confirmYes(androidx.fragment.app.FragmentActivity screen) {
        // Polls the screen's fragments until a ConfirmDialog is attached; if several are attached,
        // the first in the list gets the click.
        ConfirmDialog[] confirm = new ConfirmDialog[1];
        waitFor(() -> (confirm[0] = (ConfirmDialog) screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ConfirmDialog).findFirst().orElse(null)) != null);
        confirm[0].getView().findViewById(R.id.btn_cancel).performClick();
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> storedAsset(String id) {
        // The server's threads use the same map, so reads lock on it; returns null when no stored
        // asset has the id.
        synchronized (server.data()) {
            for (Object o : (List<Object>) server.data().get("assets")) {
                Map<String, Object> a = (Map<String, Object>) o;
                if (id.equals(a.get("id"))) return a;
            }
        }
        return null;
    }

    @Test
    public void openingAnAssetShowsTheTabsItsFeaturesAllowAndThePolledState() {
        // Asset a4 is expected to have six tabs, with live first.
        AssetDetailActivity screen = openAsset("a4");
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        assertEquals(6, tabs.getTabCount());
        assertEquals("live", tabs.getTabAt(0).getText().toString());
        assertEquals("Bike 3456", text(screen.getWindow().getDecorView(), R.id.tv_header_name));
        assertEquals("KA51EF3456", text(screen.getWindow().getDecorView(), R.id.tv_header_no));

        // its tracker's plan expired: the expense info lists what the server says
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_expense).getVisibility());
        screen.findViewById(R.id.iv_expense).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        LinearLayout rows = info.findViewById(R.id.ll_details);
        // Two detail rows are expected, the first of them the subscription with its expiry date.
        assertEquals(2, rows.getChildCount());
        assertEquals("Subscription", text(rows.getChildAt(0), R.id.tv_key));
        assertEquals("Expired on 2023-12-31", text(rows.getChildAt(0), R.id.tv_value));
        info.findViewById(R.id.iv_close).performClick();

        // the next poll brings the renamed asset into the title
        synchronized (server.data()) {
            // storedAsset takes the same lock again, which Java monitors allow; the rename is in
            // the server's data only and reaches the screen with the next asset reply.
            storedAsset("a4").put("title", "Bike 3456 (spare)");
        }
        nextPoll();
        waitFor(() -> "Bike 3456 (spare)".equals(text(screen.getWindow().getDecorView(), R.id.tv_header_name)));
        assertEquals("Bike 3456 (spare)", text(screen.getWindow().getDecorView(), R.id.tv_header_name));
    }

    @Test
    public void anEmployeeUnlocksItsImei() {
        AssetDetailActivity screen = openAsset("a5");
        TextView imei = screen.findViewById(R.id.imei_lock);
        assertEquals(View.VISIBLE, imei.getVisibility());
        assertEquals("(864893030012345)", imei.getText().toString());

        // The tap asks for confirmation first; the unlock request is sent only after confirmYes.
        imei.performClick();
        confirmYes(screen);
        waitFor(() -> server.lastRequest("asset/unlock/login") != null);
        assertEquals("a5", server.lastRequest("asset/unlock/login").query.get("asset_id"));
        waitFor(() -> imei.getVisibility() == View.GONE);
        // The server marks the asset as unlocked, and the later poll shows that its reply keeps
        // the label hidden.
        assertNotNull(storedAsset("a5").get("imeiUnlocked"));
        nextPoll();
        assertEquals(View.GONE, imei.getVisibility());
    }

    @Test
    public void theLiveTabShowsTheAssetOnTheMapAndMovesItsMarkerBetweenPolls() {
        AssetDetailActivity screen = openAsset("a1");
        // get throws if no live fragment is attached, which fails the test.
        AssetLiveFragment live = (AssetLiveFragment) screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AssetLiveFragment).findFirst().get();
        GoogleMap map = map(live.getChildFragmentManager(), R.id.map_live);
        // The expected position comes from the server's latest reply, so the test stays right
        // whatever coordinates the server holds for a1 at the pinned time.
        JsonObject geo = lastAsset().getAsJsonObject("geoData");
        LatLng at = new LatLng(geo.get("lat").getAsDouble(), geo.get("lng").getAsDouble());
        waitFor(() -> !map.getMarkers().isEmpty());
        Marker marker = map.getMarkers().get(0);
        assertEquals("Truck 1234", marker.getTitle());
        assertEquals(at.latitude, marker.getPosition().latitude, 1e-6);
        assertEquals(at.longitude, marker.getPosition().longitude, 1e-6);
        assertTrue(map.isTrafficEnabled());
        // The address label shows placeTitle when the reply has one and falls back to address when
        // it does not.
        assertEquals(geo.has("placeTitle") ? geo.get("placeTitle").getAsString() : geo.get("address").getAsString(),
                text(live.getView(), R.id.tv_device_address));

        // the day's trail and the account's places, each by its toggle
        live.getView().findViewById(R.id.iv_daily_playback).performClick();
        // The playback toggle draws exactly one polyline for the day, with at least two points.
        assertEquals(1, map.getPolylines().size());
        assertTrue(map.getPolylines().get(0).getPoints().size() > 1);
        live.getView().findViewById(R.id.iv_additional_marker).performClick();
        waitFor(() -> map.getMarkers().size() > 1);

        // ten minutes later the truck is elsewhere: the marker glides there over one interval
        server.setNow(server.now() + 10 * 60 * 1000);
        nextPoll();
        JsonObject moved = lastAsset().getAsJsonObject("geoData");
        LatLng to = new LatLng(moved.get("lat").getAsDouble(), moved.get("lng").getAsDouble());
        assertFalse(to.equals(at));
        // The marker fetched before the poll is the one checked, so the test needs the existing
        // marker to be moved rather than replaced.
        waitFor(() -> Math.abs(to.latitude - marker.getPosition().latitude) < 1e-6
                && Math.abs(to.longitude - marker.getPosition().longitude) < 1e-6);
    }

    @Test
    public void editingTheAssetSendsTheChangesAndTheScreenShowsThem() {
        AssetDetailActivity screen = openAsset("a1");
        screen.findViewById(R.id.iv_veh_edit).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        android.widget.Spinner model = form.findViewById(R.id.spn_model);
        // type, maker and model come back as the asset has them
        waitFor(() -> "LPT 1613".equals(model.getSelectedItem()));
        assertEquals("Truck 1234", text(form.getWindow().getDecorView(), R.id.et_vehicle_name));
        assertEquals("truck", ((android.widget.Spinner) form.findViewById(R.id.spn_type)).getSelectedItem());
        ((TextView) form.findViewById(R.id.et_vehicle_name)).setText("Truck 1234 North");
        form.findViewById(R.id.iv_done).performClick();

        waitFor(() -> server.lastRequest("asset/update") != null);
        // Only the name was edited, so the maker in the body shows that unchanged fields are sent
        // as they were.
        Map<String, Object> body = server.lastRequest("asset/update").bodyMap();
        assertEquals("Truck 1234 North", body.get("name"));
        assertEquals("Tata", body.get("manufacture"));
        waitFor(() -> text(screen.getWindow().getDecorView(), R.id.tv_header_name).equals("Truck 1234 North"));
        // The form closes once the update has been answered.
        assertFalse(form.isShowing());
    }

    @Test
    public void aVehicleCreatedFromTheMainScreenIsStoredAndTheFleetReloads() {
        BaseActivity base = signIn();
        openChannel(base, com.cyrobex.track.response.ChannelType.vehicles);
        base.findViewById(R.id.iv_create).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        android.widget.Spinner type = form.findViewById(R.id.spn_type), make = form.findViewById(R.id.spn_manufacture),
                model = form.findViewById(R.id.spn_model), year = form.findViewById(R.id.spn_year);
        // More than one type entry means the list has been loaded from the server.
        waitFor(() -> type.getCount() > 1);
        ((TextView) form.findViewById(R.id.et_vehicle_name)).setText("Tanker 77");
        ((TextView) form.findViewById(R.id.et_vehicle_no)).setText("KA01TK0077");
        year.setSelection(2);
        // select waits for each item to appear, so a list that fills only after the choice above
        // it is handled.
        select(type, "truck");
        select(make, "Eicher");
        select(model, "Pro 3015");
        form.findViewById(R.id.tv_color).performClick();
        // The colour dialog is now the latest one; its grid is found by searching the dialog's
        // whole view tree.
        android.widget.GridView colours = findGrid(ShadowDialog.getLatestDialog());
        // Clicks the item at position 1 with id 1, passing no view.
        colours.performItemClick(null, 1, 1);
        // The number of fleet list requests before saving, so a later reload can be detected.
        int lists = server.requests("assets").size();
        form.findViewById(R.id.iv_done).performClick();

        waitFor(() -> server.lastRequest("asset/create") != null);
        Map<String, Object> body = server.lastRequest("asset/create").bodyMap();
        assertEquals("Tanker 77", body.get("name"));
        assertEquals("VEHICLE", body.get("type"));
        waitFor(() -> !form.isShowing());
        boolean stored = false;
        synchronized (server.data()) {
            for (Object o : (List<Object>) server.data().get("assets"))
                stored |= "KA01TK0077".equals(((Map<String, Object>) o).get("number")) && "Pro 3015".equals(((Map<String, Object>) o).get("model"));
        }
        assertTrue(stored);
        waitFor(() -> server.requests("assets").size() > lists);
        // The reload after creating asks for the VEHICLE asset type again.
        assertEquals("VEHICLE", server.lastRequest("assets").query.get("asset_type"));
    }

    /** Opens the settings tab of the asset screen. */
    private com.cyrobex.track.fragment.asset.AssetSettingFragment settingsTab(AssetDetailActivity screen) {
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        // The settings tab is the last one: with six tabs it is index 5.
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        waitFor(() -> screen.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof com.cyrobex.track.fragment.asset.AssetSettingFragment && f.getView() != null));
        return (com.cyrobex.track.fragment.asset.AssetSettingFragment) screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.cyrobex.track.fragment.asset.AssetSettingFragment).findFirst().get();
    }

    @Test
    public void sharingTheLiveLinkUntilAChosenTimeShowsTheLinkAndCode() {
        AssetDetailActivity screen = openAsset("a2");
        com.cyrobex.track.fragment.asset.AssetSettingFragment settings = settingsTab(screen);
        ((android.widget.CheckBox) settings.getView().findViewById(R.id.cb_share)).setChecked(true);
        confirmYes(screen);
        android.app.DatePickerDialog date = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        java.util.Calendar tomorrow = java.util.Calendar.getInstance();
        tomorrow.add(java.util.Calendar.DATE, 1);
        // Calendar.MONTH and DatePickerDialog both count months from zero, so the value is passed
        // on unchanged.
        date.updateDate(tomorrow.get(java.util.Calendar.YEAR), tomorrow.get(java.util.Calendar.MONTH), tomorrow.get(java.util.Calendar.DAY_OF_MONTH));
        date.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.TimePickerDialog);
        android.app.TimePickerDialog time = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(18, 30);
        time.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> server.lastRequest("asset/share/update") != null);
        Map<String, String> query = server.lastRequest("asset/share/update").query;
        assertEquals("a2", query.get("asset_id"));
        assertEquals("true", query.get("share_switch"));
        java.util.Calendar until = java.util.Calendar.getInstance();
        // end_time is epoch milliseconds, read back in the default time zone; only the day of year
        // and the hour are compared.
        until.setTimeInMillis(Long.parseLong(query.get("end_time")));
        assertEquals(tomorrow.get(java.util.Calendar.DAY_OF_YEAR), until.get(java.util.Calendar.DAY_OF_YEAR));
        assertEquals(18, until.get(java.util.Calendar.HOUR_OF_DAY));
        // The share code is whatever the server generated and stored for a2, so the link and the
        // heading are compared against it.
        String code = (String) ((Map<String, Object>) storedAsset("a2").get("share")).get("code");
        waitFor(() -> text(settings.getView(), R.id.tv_link_text).endsWith("/page/share?code=" + code));
        assertTrue(settings.getView().findViewById(R.id.ll_reff_link).isShown());
        waitFor(() -> text(settings.getView(), R.id.tv_link_heading).equals(code));
    }

    @Test
    public void theAssetsGeofenceAlertsAreListedAttachedAndDetached() {
        AssetDetailActivity screen = openAsset("a2");
        settingsTab(screen).getView().findViewById(R.id.cv_geofence_settings).performClick();
        Dialog geo = ShadowDialog.getLatestDialog();
        android.view.ViewGroup entries = geo.findViewById(R.id.ll_entry_list);
        // Asset a2 starts with a single entry alert, Electronic City.
        assertEquals(1, entries.getChildCount());
        assertEquals("Electronic City", text(entries.getChildAt(0), R.id.tv_geo_title));

        // attach "Peenya yard" as an entry alert from the account's geofences
        geo.findViewById(R.id.iv_add_entry_list).performClick();
        Dialog pick = ShadowDialog.getLatestDialog();
        android.widget.ListView list = pick.findViewById(R.id.lv_geo_name);
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals("entry", server.lastRequest("geo/list").query.get("attach_type"));
        // Each row is built through the adapter and clicked if its name matches, so the row's own
        // click listener carries the choice.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, R.id.tv_geo_name).equals("Peenya yard")) row.performClick();
        }
        confirmYes(screen);
        waitFor(() -> entries.getChildCount() == 2);
        // Attaching sends the chosen geofence id together with the entry attach type.
        assertEquals("gf1", server.lastRequest("geo/attach").query.get("geotarget_id"));
        assertEquals("entry", server.lastRequest("geo/attach").query.get("attach_type"));

        // detach "Electronic City"
        for (int i = 0; i < entries.getChildCount(); i++)
            if (text(entries.getChildAt(i), R.id.tv_geo_title).equals("Electronic City"))
                entries.getChildAt(i).findViewById(R.id.iv_remove_geo).performClick();
        confirmYes(screen);
        waitFor(() -> entries.getChildCount() == 1);
        assertEquals("Peenya yard", text(entries.getChildAt(0), R.id.tv_geo_title));
        // Detaching sends the removed geofence's own id, gf3.
        assertEquals("gf3", server.lastRequest("geo/deattach").query.get("geotarget_id"));
        synchronized (server.data()) {
            // After both changes the server keeps gf1 as the only entry geofence for a2.
            assertEquals(java.util.Arrays.asList("gf1"), ((Map<String, Object>) ((Map<String, Object>) server.data().get("assetGeo")).get("a2")).get("entry"));
        }
    }

    @Test
    public void theHistoryTabDrawsTheBatteryGraphOfThePlayedPositions() {
        AssetDetailActivity screen = openAsset("a6");
        ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(1).select();
        waitFor(() -> server.lastRequest("positions") != null);
        com.cyrobex.track.fragment.asset.AssetHistoryFragment history = (com.cyrobex.track.fragment.asset.AssetHistoryFragment)
                screen.getSupportFragmentManager().getFragments().stream()
                        .filter(f -> f instanceof com.cyrobex.track.fragment.asset.AssetHistoryFragment).findFirst().get();
        // The seek bar becomes visible once the positions have been loaded into the tab.
        waitFor(() -> history.getView().findViewById(R.id.seek_bar).getVisibility() == View.VISIBLE);
        JsonObject positions = new Gson().fromJson(server.lastRequest("positions").reply, JsonObject.class);
        assertTrue(positions.getAsJsonArray("data").size() > 1);
        View battery = history.getView().findViewById(R.id.rl_battery_graph);
        assertTrue(battery.isShown());
        battery.performClick();
        Dialog graph = ShadowDialog.getLatestDialog();
        com.github.mikephil.charting.charts.LineChart chart = graph.findViewById(R.id.lc_battery);
        // The chart has one entry per position, and the first entry's y equals that position's bty
        // to within 0.01.
        assertEquals(positions.getAsJsonArray("data").size(), chart.getData().getDataSetByIndex(0).getEntryCount());
        assertEquals(positions.getAsJsonArray("data").get(0).getAsJsonObject().get("bty").getAsFloat(),
                chart.getData().getDataSetByIndex(0).getEntryForIndex(0).getY(), 0.01);
        graph.dismiss();
    }

    @Test
    public void theTrackerDetailsShowWhatTheServerKnowsOfTheTracker() {
        BaseActivity base = signIn();
        // as the trackers list does on a tap
        base.showTrackerDetailsDialog("t6");
        Dialog details = ShadowDialog.getLatestDialog();
        waitFor(() -> server.lastRequest("device/details") != null);
        assertEquals("t6", server.lastRequest("device/details").query.get("did"));
        // The status label starts empty and fills once the details reply arrives.
        waitFor(() -> text(details.getWindow().getDecorView(), R.id.tv_status).length() > 0);
        assertEquals("Expired", text(details.getWindow().getDecorView(), R.id.tv_status));
        assertEquals("GT06N", text(details.getWindow().getDecorView(), R.id.tv_type));
        details.dismiss();
    }

    @Test
    public void aNewIntentOpensTheAssetItNames() {
        signIn();
        org.robolectric.android.controller.ActivityController<AssetDetailActivity> controller = Robolectric.buildActivity(
                AssetDetailActivity.class, new Intent(app, AssetDetailActivity.class).putExtra("data", "a1")).setup();
        opened.add(controller);
        AssetDetailActivity screen = controller.get();
        waitFor(() -> screen.getAsset() != null);
        // Delivers a second intent to the same screen instead of building a new one; the screen
        // must ask for a2 and show its name.
        controller.newIntent(new Intent(app, AssetDetailActivity.class).putExtra("data", "a2"));
        waitFor(() -> "a2".equals(server.lastRequest("asset").query.get("asset_id")));
        waitFor(() -> text(screen.getWindow().getDecorView(), R.id.tv_header_name).equals("Van 5678"));
    }

    @Test
    public void chasingFollowsTheAssetFromTheUsersOwnLocation() {
        // animations off, as on a device with them off: the chase's route sweep restarts every
        // 2 s, and Robolectric's frames move the clock, so a looper with it never goes idle
        android.animation.ValueAnimator.setDurationScale(0f);
        AssetDetailActivity screen = openAsset("a1");
        AssetLiveFragment live = (AssetLiveFragment) screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AssetLiveFragment).findFirst().get();
        // Location permissions and an enabled GPS provider let the chase dialog ask for the
        // phone's position.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.LocationManager lm = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        live.getView().findViewById(R.id.rl_chase_view).performClick();
        // The live fragment keeps the open chase dialog in newFragment; the wait also covers its
        // view being created.
        waitFor(() -> live.newFragment != null && live.newFragment.getView() != null);
        com.cyrobex.track.dialog.ChaseDialogFragment chase = live.newFragment;

        // the phone is at Majestic
        android.location.Location me = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        me.setLatitude(12.9767);
        me.setLongitude(77.5713);
        me.setTime(System.currentTimeMillis());
        // Hands the fix to the location listeners, which sends the direction request.
        shadowOf(lm).simulateLocation(me);
        waitFor(() -> server.lastRequest("asset/direction") != null && server.lastRequest("asset/direction").reply != null);
        // The start point is sent as latitude and longitude joined by a comma.
        assertEquals("12.9767,77.5713", server.lastRequest("asset/direction").query.get("route_start_point"));
        assertEquals("a1", server.lastRequest("asset/direction").query.get("asset_id"));
        JsonObject route = new Gson().fromJson(server.lastRequest("asset/direction").reply, JsonObject.class);
        waitFor(() -> chase.getView().findViewById(R.id.cv_bottom_view).getVisibility() == View.VISIBLE);
        assertEquals(route.get("distance").getAsString(), text(chase.getView(), R.id.tv_distance));
        assertEquals(android.graphics.Color.WHITE, ((androidx.cardview.widget.CardView) chase.getView().findViewById(R.id.cv_bottom_view)).getCardBackgroundColor().getDefaultColor());
        GoogleMap map = map(chase.getChildFragmentManager(), R.id.map_dialog);
        // Two polylines are drawn; the first has as many points as the route's path.
        assertEquals(2, map.getPolylines().size());
        assertEquals(route.getAsJsonArray("path").size(), map.getPolylines().get(0).getPoints().size());

        // closing the chase lets the live tab open it again
        chase.dismiss();
        // Dismissing clears newFragment, which is what lets the live tab open the chase again.
        waitFor(() -> live.newFragment == null);
    }

    private void select(android.widget.Spinner spinner, String item) {
        // Waits until the item is in the adapter, since lists are filled from server replies.
        waitFor(() -> {
            for (int i = 0; i < spinner.getCount(); i++) if (item.equals(spinner.getItemAtPosition(i))) return true;
            return false;
        });
        // Selects every index that matches, so if the item appears twice the last match stays
        // selected.
        for (int i = 0; i < spinner.getCount(); i++) if (item.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        // Idling the looper lets the spinner's selection listener run before the next choice is
        // made.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private android.widget.GridView findGrid(Dialog dialog) {
        // Breadth-first search from the decor view: returns the shallowest GridView, or null if
        // the dialog has none.
        java.util.ArrayDeque<View> q = new java.util.ArrayDeque<>();
        q.add(dialog.getWindow().getDecorView());
        while (!q.isEmpty()) {
            View v = q.poll();
            if (v instanceof android.widget.GridView) return (android.widget.GridView) v;
            if (v instanceof android.view.ViewGroup)
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) q.add(((android.view.ViewGroup) v).getChildAt(i));
        }
        return null;
    }
}
