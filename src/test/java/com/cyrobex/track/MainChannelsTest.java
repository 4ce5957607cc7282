/*
 * Drives the main screen through its drawer channels and push actions. The tests cover menu groups
 * and outside links, rotation, the fleet map and list with their filter dialog and heartbeat
 * reload, dashboard tiles for all or chosen assets, switching accounts, and cluster view. Helpers
 * find the current content fragment, wait for its map, and read row, marker and tile text, so each
 * step is checked against the server's data and recorded requests.
 */
package com.cyrobex.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyrobex.track.fragment.MenuFragment;
import com.cyrobex.track.fragment.WebFragment;
import com.cyrobex.track.fragment.asset.DashboardFragment;
import com.cyrobex.track.fragment.asset.VehicleFragment;
import com.cyrobex.track.response.AppChannel;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class MainChannelsTest extends AppTest {

    /** Taps the channel's row in the drawer menu and waits until its screen is the current one. */
    private void openChannel(BaseActivity base, String name) {
        // The channel's index is used as the flat list position; it matches the row only while no
        // earlier group is expanded.
        ExpandableListView list = base.findViewById(R.id.listView);
        List<AppChannel> channels = app.getConfig().getCustomer().getChannels();
        int position = -1;
        for (int i = 0; i < channels.size(); i++) {
            // The last channel with the name wins; if none matches, the position stays -1.
            if (channels.get(i).getName().equals(name)) position = i;
        }
        list.performItemClick(null, position, position);
        waitFor(() -> base.getCurrentChannel() != null && name.equals(base.getCurrentChannel().getName()));
        // Idles the main looper so the new screen's pending work has run before the caller
        // inspects it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment content(BaseActivity base) {
        return base.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * getMapAsync hands the map to a callback, so a one-element array holds it until the wait sees
     * it set.
     */
    private GoogleMap map(Fragment host) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) host.getChildFragmentManager().findFragmentById(R.id.map_assets)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    private List<String> rows(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    /**
     * Marker order on the map is not the list order, so the titles are sorted; the list rows are
     * expected alphabetical already.
     */
    private List<String> markerTitles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker m : map.getMarkers()) titles.add(m.getTitle());
        java.util.Collections.sort(titles);
        return titles;
    }

    @Test
    public void menuChannelsSwitchTheContentAndAreRemembered() {
        BaseActivity base = signIn();
        assertEquals("Dashboard", base.getCurrentChannel().getName());
        assertTrue(content(base) instanceof DashboardFragment);
        assertEquals("Dashboard", ((TextView) base.findViewById(R.id.tv_header_title)).getText().toString());

        // a child of a group: the group is the one remembered as selected
        openChannelNoWait(base, "More");
        // The group's index among channels is also its flat position while no other group is
        // expanded.
        int more = app.getConfig().getCustomer().getChannels().indexOf(findByName("More"));
        ExpandableListView list = base.findViewById(R.id.listView);
        // Tapping a group expands it rather than opening a channel.
        assertTrue(list.isGroupExpanded(more));
        // The group's first child sits at flat position more + 1 once the group is expanded.
        list.performItemClick(null, more + 1, 0);
        waitFor(() -> "FAQ".equals(base.getCurrentChannel().getName()));
        assertTrue(content(base) instanceof WebFragment);
        MenuFragment menu = (MenuFragment) base.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // The drawer records the group's position as selected, not the child's.
        assertEquals(more, menu.mSelectedPosition);

        // an outside link leaves the app; the screen stays
        openChannelNoWait(base, "Website");
        // "Website" starts an ACTION_VIEW intent for the server's /page/about and leaves the
        // current channel as FAQ.
        Intent view = shadowOf(base).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(server.baseUrl() + "/page/about", view.getDataString());
        assertEquals("FAQ", base.getCurrentChannel().getName());

        // turned, the screen comes back on the same channel
        BaseActivity turned = rebuilt(base);
        // Waits until the rebuilt activity has both a channel and content before checking it.
        waitFor(() -> turned.getCurrentChannel() != null && content(turned) != null);
        assertEquals("FAQ", turned.getCurrentChannel().getName());
    }

    @Test
    public void theFleetShowsTheVehiclesOnTheMapAndInTheListFiltersAndOpensOne() {
        // Sets the heartbeat the server's config returns; the test later idles for
        // TrackApplication.heartbeat milliseconds to trigger a reload.
        server.config().put("heartbeat", 3000);
        BaseActivity base = signIn();
        openChannel(base, "Vehicles");
        VehicleFragment fleet = (VehicleFragment) content(base);
        ListView list = base.findViewById(R.id.lv_assets);
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(List.of("Bike 3456", "Car 9012", "Truck 1234", "Van 5678"), rows(list));
        // The fleet request asks only for assets of type VEHICLE.
        assertEquals("VEHICLE", server.lastRequest("assets").query.get("asset_type"));
        GoogleMap map = map(fleet);
        // Every listed vehicle also has a marker with the same title.
        assertEquals(rows(list), markerTitles(map));

        // a group picked and left with Back is not applied; the fleet reloads every heartbeat
        base.findViewById(R.id.rl_filter).performClick();
        android.app.Dialog left = ShadowDialog.getLatestDialog();
        pickGroup(left, "North depot");
        left.onBackPressed();
        // Counts requests before idling, so a later request proves the heartbeat reload happened.
        int asked = server.requests("assets").size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(com.cyrobex.track.commons.TrackApplication.heartbeat));
        waitFor(() -> server.requests("assets").size() > asked);
        // The group picked before Back was not applied: the reload sends no asset_group_ids, and
        // the label keeps its default text.
        assertEquals(null, server.lastRequest("assets").query.get("asset_group_ids"));
        assertEquals("Search or filter", ((TextView) base.findViewById(R.id.tv_filter)).getText().toString());

        // search text and a group through the filter dialog
        base.findViewById(R.id.rl_filter).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        pickGroup(dialog, "North depot");
        ((TextView) dialog.findViewById(R.id.et_search)).setText("truck");
        dialog.findViewById(R.id.tv_apply).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(List.of("Truck 1234"), rows(list));
        assertEquals(List.of("Truck 1234"), markerTitles(map));
        assertEquals("truck", server.lastRequest("assets").query.get("q"));
        // "North depot" is sent as group id g1, and the search text is sent as q.
        assertEquals("g1", server.lastRequest("assets").query.get("asset_group_ids"));
        // The filter label starts with the search text and then the match count, here "truck (1 ".
        assertTrue(((TextView) base.findViewById(R.id.tv_filter)).getText().toString().startsWith("truck (1 "));

        // a row opens the asset's screen for result
        list.performItemClick(null, 0, 0);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(base).getNextStartedActivityForResult();
        // Tapping a row opens the asset detail screen for a result, passing the asset id a1 and
        // tab 0.
        assertEquals(AssetDetailActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(BaseActivity.DEVICE_DETAIL, started.requestCode);
        assertEquals("a1", started.intent.getStringExtra("data"));
        assertEquals(0, started.intent.getIntExtra("tabSelected", -1));
    }

    /** Opens the group list of the fleet filter dialog and taps the named group. */
    private void pickGroup(android.app.Dialog dialog, String name) {
        // The group list is expected to hold two groups; the first row whose title matches is
        // tapped, and the loop stops there.
        dialog.findViewById(R.id.iv_add_group).performClick();
        ListView groups = dialog.findViewById(R.id.lv_veh_group);
        waitFor(() -> groups.getAdapter().getCount() == 2);
        for (int i = 0; i < groups.getAdapter().getCount(); i++) {
            View row = groups.getAdapter().getView(i, null, groups);
            if (((TextView) row.findViewById(R.id.tv_title)).getText().toString().equals(name)) {
                row.findViewById(R.id.ll_parent_item).performClick();
                break;
            }
        }
    }

    /** The tiles of a dashboard row: top label to value. */
    private java.util.Map<String, String> tiles(BaseActivity base, String rowLabel) {
        // Only rows whose label matches are read. The LinkedHashMap keeps tile order, and a later
        // tile with the same top label would replace an earlier one.
        android.view.ViewGroup rows = base.findViewById(R.id.dashboard_data_container);
        java.util.Map<String, String> tiles = new java.util.LinkedHashMap<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (!((TextView) row.findViewById(R.id.dashboard_item_label)).getText().toString().equals(rowLabel)) continue;
            android.view.ViewGroup cells = row.findViewById(R.id.dashboard_child_container);
            for (int j = 0; j < cells.getChildCount(); j++) {
                tiles.put(((TextView) cells.getChildAt(j).findViewById(R.id.dashboard_label_top)).getText().toString(),
                        ((TextView) cells.getChildAt(j).findViewById(R.id.dashboard_item_value)).getText().toString());
            }
        }
        return tiles;
    }

    @Test
    public void theDashboardShowsTheTilesForAllAndForChosenAssets() {
        BaseActivity base = signIn();
        // the dashboard is the first channel: the main screen opens on it
        waitFor(() -> !tiles(base, "Fleet now").isEmpty());
        // Counts the server's assets for customer c1, holding the server data's lock while it
        // iterates.
        long mine = 0;
        synchronized (server.data()) {
            for (Object a : (List<?>) server.data().get("assets")) if ("c1".equals(((java.util.Map<?, ?>) a).get("customerId"))) mine++;
        }
        java.util.Map<String, String> fleet = tiles(base, "Fleet now");
        assertEquals(String.valueOf(mine), fleet.get("Total"));
        // The four status tiles add up to the total: for example, with 4 assets, Moving 1, Idle 1,
        // Stopped 1 and Offline 1.
        assertEquals(mine, Integer.parseInt(fleet.get("Moving")) + Integer.parseInt(fleet.get("Idle")) + Integer.parseInt(fleet.get("Stopped")) + Integer.parseInt(fleet.get("Offline")));
        assertEquals("All assets", ((TextView) base.findViewById(R.id.tv_device_selected_name)).getText().toString());
        // With all assets chosen, the dashboard request sends no asset_ids.
        assertTrue(server.lastRequest("dashboard").query.get("asset_ids") == null);

        // choose one asset in the sheet
        androidx.recyclerview.widget.RecyclerView chooser = base.findViewById(R.id.rv_layout);
        // The chooser sheet is expected to list five assets.
        waitFor(() -> chooser.getAdapter().getItemCount() == 5);
        base.findViewById(R.id.tv_select_device).performClick();
        for (int i = 0; i < chooser.getAdapter().getItemCount(); i++) {
            // Each row is bound by hand with view type 0, because the views are read without being
            // laid out in the RecyclerView.
            androidx.recyclerview.widget.RecyclerView.ViewHolder holder = chooser.getAdapter().createViewHolder(chooser, 0);
            chooser.getAdapter().bindViewHolder(holder, i);
            if (((TextView) holder.itemView.findViewById(R.id.tv_vehicle_name)).getText().toString().equals("Truck 1234")) {
                holder.itemView.findViewById(R.id.ll_item_parent).performClick();
            }
        }
        base.findViewById(R.id.tv_selected).performClick();
        // Choosing Truck 1234 sends its id a1, and the total drops to 1.
        waitFor(() -> "a1".equals(server.lastRequest("dashboard").query.get("asset_ids")));
        waitFor(() -> "1".equals(tiles(base, "Fleet now").get("Total")));
        assertEquals("Truck 1234 is selected", ((TextView) base.findViewById(R.id.tv_device_selected_name)).getText().toString());
    }

    /**
     * Returns the server's live user map, so a put on it changes what the server replies; returns
     * null when no user has the id.
     */
    @SuppressWarnings("unchecked")
    private java.util.Map<String, Object> user(String id) {
        for (Object u : (List<?>) server.data().get("users")) if (id.equals(((java.util.Map<?, ?>) u).get("id"))) return (java.util.Map<String, Object>) u;
        return null;
    }

    @Test
    public void switchingTheAccountShowsItsNoticeThenItsMenuAndScreen() {
        BaseActivity base = signIn();
        assertEquals("Northwind Logistics", ((TextView) base.findViewById(R.id.tv_account_title_selected)).getText().toString());
        synchronized (server.data()) {
            // Sets the notice the server returns for user u1, which the account switch is expected
            // to show.
            user("u1").put("notification", java.util.Map.of("title", "Notice", "message", "Buses run late today"));
        }
        base.findViewById(R.id.rl_profile).performClick();
        android.app.Dialog accounts = ShadowDialog.getLatestDialog();
        ListView table = accounts.findViewById(R.id.lv_body);
        // The account dialog is expected to list two accounts.
        waitFor(() -> table.getAdapter().getCount() == 2);
        for (int i = 0; i < table.getAdapter().getCount(); i++) {
            View row = table.getAdapter().getView(i, null, table).findViewById(R.id.ll_body_inside);
            // The first cell of each row holds the account name; only the matching row is tapped.
            if (((TextView) ((android.view.ViewGroup) row).getChildAt(0)).getText().toString().equals("Greenfield School Transport")) row.performClick();
        }
        // btn_yes confirms the switch in the newest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_message) != null);
        android.app.Dialog notice = ShadowDialog.getLatestDialog();
        // After the switch, the info request carries the new account id c2 in its tlp-cid header.
        assertEquals("c2", server.lastRequest("info").headers.get("tlp-cid"));
        assertEquals("Buses run late today", ((TextView) notice.findViewById(R.id.tv_message)).getText().toString());

        // Closing the notice finishes the switch: the account dialog closes, and the new account's
        // menu and first channel load.
        notice.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!accounts.isShowing());
        assertEquals("c2", app.getCurrentUser().getCustomerId());
        assertEquals("Greenfield School Transport", ((TextView) base.findViewById(R.id.tv_account_title_selected)).getText().toString());
        assertEquals("c2-dashboard", base.getCurrentChannel().getId());
        assertTrue(content(base) instanceof DashboardFragment);
        assertTrue(app.isVehicleClusterView());
        // The user's saved preferences under userpref_v1 now hold customerId c2.
        assertTrue(app.getSharedPreferences("TlpLocalPref", 0).getString("userpref_v1", "").contains("\"customerId\":\"c2\""));
    }

    @Test
    public void pushActionsReachTheMainScreen() {
        signIn();
        // asset:<id>:<customer> of this account opens its screen over the first channel
        Intent push = new Intent(app, BaseActivity.class).putExtra(BaseActivity.ACTION_EXT, "asset:a2:c1");
        // The push extra has the form asset:<id>:<customer>. Here the asset a2 is in the signed-in
        // account c1, so its detail opens at once with no switch.
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class, push).setup();
        BaseActivity base = controller.get();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(base).getNextStartedActivityForResult();
        assertEquals(BaseActivity.DEVICE_DETAIL, started.requestCode);
        assertEquals("a2", started.intent.getStringExtra("data"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Dashboard", base.getCurrentChannel().getName());

        // screen:<name> opens that channel
        controller.newIntent(new Intent(app, BaseActivity.class).putExtra(BaseActivity.ACTION_EXT, "screen:vehicles"));
        shadowOf(Looper.getMainLooper()).idle();
        // "screen:vehicles" opens the Vehicles channel's fragment.
        assertTrue(content(base) instanceof VehicleFragment);
        waitFor(() -> server.lastRequest("assets") != null);

        // back from a screen that changed data: reloaded on resume
        int asked = server.requests("assets").size();
        // REFRESH_DATA is a static flag; a pause and resume with it set is expected to reload the
        // fleet and reset it to false.
        com.cyrobex.track.commons.Constants.REFRESH_DATA = true;
        controller.pause().resume();
        waitFor(() -> server.requests("assets").size() > asked);
        assertTrue(!com.cyrobex.track.commons.Constants.REFRESH_DATA);

        // show_home from SendIntentHelper: the first channel
        new com.cyrobex.track.helper.SendIntentHelper(base, "show_home", null).send();
        // SendIntentHelper starts an intent on the activity; feeding it back through newIntent
        // imitates that intent arriving.
        controller.newIntent(shadowOf(base).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Dashboard", base.getCurrentChannel().getName());

        // log_out signs out
        controller.newIntent(new Intent(app, BaseActivity.class).putExtra(BaseActivity.ACTION_EXT, "log_out"));
        assertEquals(LoginActivity.class.getName(), shadowOf(base).getNextStartedActivity().getComponent().getClassName());
        assertTrue(base.isFinishing());
        // "log_out" starts the login screen, finishes this activity and clears the current user.
        assertTrue(app.getCurrentUser() == null);
    }

    @Test
    public void anAssetOfTheOtherAccountSwitchesToItBeforeItOpens() {
        BaseActivity base = signIn();
        base.onNewIntent(new Intent(app, BaseActivity.class).putExtra(BaseActivity.ACTION_EXT, "asset:a1:c1"));
        // The detail intent is kept so a result can be delivered against it.
        Intent detail = shadowOf(base).getNextStartedActivityForResult().intent;
        // the asset screen hands back a push for an asset of the user's other account
        Intent result = new Intent().putExtra(BaseActivity.ACTION_EXT, "asset:b1:c2");
        // The result names asset b1 of account c2, so the app switches to c2 and lands on its
        // dashboard before opening the asset.
        shadowOf(base).receiveResult(detail, android.app.Activity.RESULT_OK, result);
        waitFor(() -> "c2".equals(app.getCurrentUser().getCustomerId()) && "c2-dashboard".equals(base.getCurrentChannel() == null ? null : base.getCurrentChannel().getId()));
        assertEquals("c2", server.lastRequest("info").headers.get("tlp-cid"));
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(base).getNextStartedActivityForResult();
        assertEquals(BaseActivity.DEVICE_DETAIL, started.requestCode);
        assertEquals("b1", started.intent.getStringExtra("data"));
    }

    @Test
    public void withClusterViewOnTheMarkersComeFromTheClusterManagerAndTheDrawerClosesTheSheet() {
        // This account has cluster view on, so its markers are drawn through the cluster manager.
        BaseActivity base = signIn("transport@greenfield.test", "School@123");
        assertTrue(app.isVehicleClusterView());
        openChannel(base, "Vehicles");
        ListView list = base.findViewById(R.id.lv_assets);
        waitFor(() -> list.getAdapter().getCount() == 2);
        GoogleMap map = map(content(base));
        // The markers can appear after the list rows, so the test waits for both.
        waitFor(() -> map.getMarkers().size() == 2);
        assertEquals(rows(list), markerTitles(map));
        Marker bus = map.getMarkers().get(0);
        map.performMarkerClick(bus);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(base).getNextStartedActivityForResult();
        // Clicking a marker opens its asset's detail: "Bus 11" maps to b1, and the other bus to
        // b2.
        assertEquals(bus.getTitle().equals("Bus 11") ? "b1" : "b2", started.intent.getStringExtra("data"));

        com.google.android.material.bottomsheet.BottomSheetBehavior<View> sheet =
                com.google.android.material.bottomsheet.BottomSheetBehavior.from(base.findViewById(R.id.ll_bottom_sheet));
        sheet.setState(com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED);
        // Lets the sheet settle in its expanded state before the drawer is opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        base.findViewById(R.id.iv_menu).performClick();
        // the drawer slides in as frames are drawn
        waitFor(() -> {
            // Drawing the decor view moves the drawer's slide forward, so the wait sees it open.
            base.getWindow().getDecorView().draw(new android.graphics.Canvas());
            return ((androidx.drawerlayout.widget.DrawerLayout) base.findViewById(R.id.drawer_layout)).isDrawerOpen(base.findViewById(R.id.navigation_drawer));
        });
        // Opening the drawer is expected to collapse the expanded sheet.
        waitFor(() -> sheet.getState() == com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Returns the first channel with the given name, or null when none matches.
     */
    private AppChannel findByName(String name) {
        for (AppChannel c : app.getConfig().getCustomer().getChannels()) if (c.getName().equals(name)) return c;
        return null;
    }

    private void openChannelNoWait(BaseActivity base, String name) {
        // indexOf(null) gives -1 when no channel has the name.
        int position = app.getConfig().getCustomer().getChannels().indexOf(findByName(name));
        ((ExpandableListView) base.findViewById(R.id.listView)).performItemClick(null, position, position);
        // Idles for a fixed time instead of waiting for a channel change, because an outside link
        // leaves the current channel as it was.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }
}
