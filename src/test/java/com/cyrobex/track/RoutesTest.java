/*
 * Drives the routes feature against the test backend: the route list, the tab screen a route
 * opens, its map, stops and riders tabs, the map editor that creates routes, and the settings
 * dialog for a user's own stops. The helpers build on one another: openRoutes selects the routes
 * channel and waits for two rows, openRoute clicks a row and waits for the pager, page and mapOf
 * reach tab fragments and their maps, and row lays a ListView out so its child views exist before
 * they are searched. Each test acts through clicks, waits for the request the server recorded, and
 * then checks both that request and the server's stored data. The default time zone is swapped
 * before each test and restored after it, so picked and stored times are read in one fixed zone.
 */
package com.cyrobex.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cyrobex.track.dialog.RouteMapDialog;
import com.cyrobex.track.fragment.RouteFragment;
import com.cyrobex.track.fragment.RouteMapFragment;
import com.cyrobex.track.fragment.RouteStoppageFragment;
import com.cyrobex.track.fragment.RouteTabFragment;
import com.cyrobex.track.fragment.RouteUserFragment;
import com.cyrobex.track.fragment.SettingsFragment;
import com.cyrobex.track.response.AppChannel;
import com.cyrobex.track.response.ChannelType;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class RoutesTest extends AppTest {
    /**
     * Holds the JVM default zone from before the test so restoreZone can put it back; without
     * that, later tests in the same JVM would inherit the changed zone.
     */
    private TimeZone zone;

    /** The phone is in the school's city, as the stand-in's clock. */
    @Before
    public void localZone() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Signs in as the school's transport head and opens the Routes channel of the menu. */
    protected BaseActivity openRoutes() {
        BaseActivity base = signIn("transport@greenfield.test", "School@123");
        base.onMenuItemSelected(channel(base, ChannelType.routes));
        // The wait checks both the fragment type and a count of two rows, so no test acts on a
        // list that is still loading; the instanceof check comes first, so list is only read once
        // the route list is there.
        waitFor(() -> content(base) instanceof RouteFragment && list(base).getCount() == 2);
        return base;
    }

    protected AppChannel channel(BaseActivity base, ChannelType type) {
        // Returns the first channel of the signed-in customer with the given type; an absent type
        // fails the test with an AssertionError instead of passing null to onMenuItemSelected.
        for (AppChannel c : app.getConfig().getCustomer().getChannels()) {
            if (c.getChannelType() == type) return c;
        }
        throw new AssertionError("no channel " + type);
    }

    protected static Fragment content(BaseActivity base) {
        // content_frame is the container whose fragment changes when a menu channel is chosen, so
        // this returns the current screen.
        return base.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    protected static ListView list(BaseActivity base) {
        return content(base).getView().findViewById(R.id.list_view);
    }

    /** The row of the list whose title is the text, laid out as the list shows it. */
    protected static View row(ListView list, String title) {
        // tv_title is the title id of the route list rows and of the user and vehicle picker rows
        // used below; stop rows need the three-argument form.
        return row(list, R.id.tv_title, title);
    }

    protected static View row(ListView list, int titleId, String title) {
        // Throws instead of returning null, so a missing row fails with its title in the message.
        View row = rowOrNull(list, titleId, title);
        if (row == null) throw new AssertionError("no row " + title);
        return row;
    }

    protected static View rowOrNull(ListView list, int titleId, String title) {
        // A ListView creates child views only once it is laid out, so it is measured and laid out
        // at a fixed 1080 by 4000 pixels first; rows that fall below that height are not created
        // and cannot be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(titleId);
            // The whole title text must match, so a title that differs even by a suffix, such as
            // an edited stop name, is not found.
            if (t != null && title.equals(t.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    /** Opens a route from the list; returns the route screen once its tabs are there. */
    protected RouteTabFragment openRoute(BaseActivity base, String title) {
        // The click goes to the row's ll_container view, not to the list item.
        row(list(base), title).findViewById(R.id.ll_container).performClick();
        // Waiting for the pager's adapter, and not just the fragment type, makes sure the tabs
        // exist before a caller picks a page.
        waitFor(() -> content(base) instanceof RouteTabFragment && ((ViewPager) content(base).getView().findViewById(R.id.pager)).getAdapter() != null);
        return (RouteTabFragment) content(base);
    }

    protected static GoogleMap mapOf(Fragment host) {
        // A one-element array lets the lambda store the map, because a local captured by a lambda
        // must be effectively final; idling the main looper runs the getMapAsync callback, and
        // null comes back if it has not run yet.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) host.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /** The page of the route tabs of the given kind (the pager keeps them in the activity). */
    protected static <T extends Fragment> T page(BaseActivity base, Class<T> type) {
        // Returns the first fragment of the class in the activity's manager, or null while that
        // page has not been created.
        for (Fragment f : base.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /** Says yes in the open confirm dialog. */
    protected static void confirm(BaseActivity base) {
        // Idling first lets a dialog fragment shown by the previous click be added, so the lookup
        // by the Confirm tag finds it; the button clicked for yes has the id btn_cancel.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) base.getSupportFragmentManager().findFragmentByTag("Confirm");
        dialog.getDialog().findViewById(R.id.btn_cancel).performClick();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    protected Map<String, Object> stored(String list, String id) {
        // Returns the entry of the named server list whose id matches, or null; a list name the
        // server data lacks throws a NullPointerException in the loop.
        for (Object o : (List<Object>) server.data().get(list)) {
            if (id.equals(((Map<String, Object>) o).get("id"))) return (Map<String, Object>) o;
        }
        return null;
    }

    @Test
    public void theRouteListShowsTheRoutesAndARowOpensTheRouteTabs() {
        BaseActivity base = openRoutes();
        View row = row(list(base), "Route 1 - Banashankari");
        // isShown is true only when the header and every one of its parents are visible.
        assertTrue(row.findViewById(R.id.ll_header).isShown());
        assertEquals("Bus 11", ((TextView) row.findViewById(R.id.tv_left_value)).getText().toString());
        RecyclerView details = row.findViewById(R.id.recycler_view);
        assertNotNull("the details grid has an adapter", details.getAdapter());
        // The details grid inside the row is a RecyclerView and must hold two items for this
        // route.
        assertEquals(2, details.getAdapter().getItemCount());

        RouteTabFragment tabs = openRoute(base, "Route 1 - Banashankari");
        assertEquals("Route 1 - Banashankari", ((TextView) base.findViewById(R.id.tv_header_title)).getText().toString());
        TabLayout tabLayout = tabs.getView().findViewById(R.id.tabLayout);
        // Four tabs with Stops at index 1; the other tests rely on this order and use index 1 for
        // stops and index 2 for riders.
        assertEquals(4, tabLayout.getTabCount());
        assertEquals("Stops", tabLayout.getTabAt(1).getText().toString());
        waitFor(() -> ((ViewPager) tabs.getView().findViewById(R.id.pager)).getChildCount() > 0);
    }

    @Test
    public void aScreenRebuiltOnTheRidersTabComesBackOnTheRouteList() {
        BaseActivity base = openRoutes();
        RouteTabFragment tabs = openRoute(base, "Route 1 - Banashankari");
        // Index 2 is the riders tab.
        pager(tabs).setCurrentItem(2);
        waitFor(() -> page(base, RouteUserFragment.class) != null && page(base, RouteUserFragment.class).getView() != null);
        BaseActivity turned = rebuilt(base);
        // A screen recreated while the riders tab was showing must come back on the route list.
        waitFor(() -> turned.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof RouteFragment);
    }

    @Test
    public void aRouteEditorRebuiltByTheSystemClosesInsteadOfTurningIntoANewRoute() {
        BaseActivity base = openRoutes();
        openRoute(base, "Route 1 - Banashankari");
        // Opening the editor from a route screen adds a RouteMapDialog under the routeMap tag.
        RouteMapDialog editor = openEditor(base, base.findViewById(R.id.iv_create));
        BaseActivity turned = rebuilt(base);
        // The recreated screen must show the route list, and no editor may be restored under the
        // routeMap tag.
        waitFor(() -> turned.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof RouteFragment
                && turned.getSupportFragmentManager().findFragmentByTag("routeMap") == null);
        // the first screen's editor closes, as it does when that screen is destroyed
        editor.dismissAllowingStateLoss();
    }

    @Test
    public void theMapTabShowsTheRouteAndDetachesAndAttachesAVehicle() {
        BaseActivity base = openRoutes();
        openRoute(base, "Route 1 - Banashankari");
        waitFor(() -> page(base, RouteMapFragment.class) != null && page(base, RouteMapFragment.class).getView() != null);
        RouteMapFragment tab = page(base, RouteMapFragment.class);
        // The map fills asynchronously, so the test waits for at least four markers before
        // counting shapes.
        waitFor(() -> mapOf(tab) != null && mapOf(tab).getMarkers().size() >= 4);
        GoogleMap map = mapOf(tab);
        assertEquals(1, map.getPolylines().size());
        // One polyline with five points is drawn for this route.
        assertEquals(5, map.getPolylines().get(0).getPoints().size());
        View root = tab.getView();
        assertEquals("Days of the week", text(root, R.id.tv_schedule));
        assertEquals("Active", text(root, R.id.tv_status));
        assertEquals("Detach", text(root, R.id.btn_attach));
        assertTrue(text(root, R.id.tv_attach_heading).contains("Bus 11"));

        // While a vehicle is attached the button reads Detach, and the click asks for confirmation
        // before any request is sent.
        root.findViewById(R.id.btn_attach).performClick();
        confirm(base);
        waitFor(() -> server.lastRequest("route/asset/dettach") != null);
        // The request names the detached vehicle, b1, as asset_id.
        assertEquals("b1", server.lastRequest("route/asset/dettach").query.get("asset_id"));
        // The page is looked up again on every poll instead of reusing tab, and must now offer
        // Attach.
        waitFor(() -> "Attach".equals(text(page(base, RouteMapFragment.class).getView(), R.id.btn_attach)));
        // The server's stored route keeps no vehicle ids after the detach.
        assertTrue(((List<?>) stored("routes", "rt1").get("assetIds")).isEmpty());

        page(base, RouteMapFragment.class).getView().findViewById(R.id.btn_attach).performClick();
        // Clicking Attach now opens a vehicle picker dialog; the confirm step follows the pick.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ListView vehicles = dialog.findViewById(R.id.lv_route_name);
        // Two vehicles must be offered; waiting on the count ensures the picker has loaded.
        waitFor(() -> vehicles.getAdapter().getCount() == 2);
        row(vehicles, "Bus 22").performClick();
        confirm(base);
        waitFor(() -> server.lastRequest("route/asset/attach") != null);
        assertEquals("b2", server.lastRequest("route/asset/attach").query.get("asset_id"));
        waitFor(() -> text(page(base, RouteMapFragment.class).getView(), R.id.tv_attach_heading).contains("Bus 22"));
        // List.of equals any List with the same elements in the same order, so the stored list
        // compares by content.
        assertEquals(List.of("b2"), stored("routes", "rt1").get("assetIds"));
    }

    /** Picks the time in the time picker the view opens. */
    protected static void pickTime(View opener, int hour, int minute) {
        // updateTime sets the picker's fields, and the positive button hands them to the listener
        // the opener set, as pressing OK would; the cast fails if the click opened another kind of
        // dialog.
        opener.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    protected static View withText(View root, String text) {
        // Depth-first search returning the first TextView, which includes buttons and check boxes,
        // whose whole text equals the string, or null if none does.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens the route editor from the list's add icon (the location permission is granted). */
    protected RouteMapDialog openEditor(BaseActivity base, View opener) {
        opener.performClick();
        // If the activity holds a pending permissionReceived after the click, a granted fine
        // location result with request code 1 is delivered so the editor can open; if it is null,
        // no grant is sent.
        if (base.permissionReceived != null) {
            base.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        shadowOf(Looper.getMainLooper()).idle();
        RouteMapDialog editor = (RouteMapDialog) base.getSupportFragmentManager().findFragmentByTag("routeMap");
        // The editor's map must be ready before callers click on it.
        waitFor(() -> mapOf(editor) != null);
        return editor;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRouteDrawnOnTheMapIsStoredWithItsStopsAndScheduleAndListsAgain() {
        BaseActivity base = openRoutes();
        View add = base.findViewById(R.id.iv_create);
        assertEquals(View.VISIBLE, add.getVisibility());
        RouteMapDialog editor = openEditor(base, add);
        GoogleMap map = mapOf(editor);
        View root = editor.getView();
        // ll_draw_line puts the map into line drawing, so the next three clicks become the route's
        // coordinates; ll_draw_stoppage then switches to placing stops, so the two clicks after it
        // become stops.
        root.findViewById(R.id.ll_draw_line).performClick();
        map.performMapClick(new LatLng(12.97, 77.75));
        map.performMapClick(new LatLng(12.95, 77.70));
        map.performMapClick(new LatLng(12.915, 77.6455));
        root.findViewById(R.id.ll_draw_stoppage).performClick();
        map.performMapClick(new LatLng(12.97, 77.75));
        map.performMapClick(new LatLng(12.915, 77.6455));
        ((EditText) root.findViewById(R.id.et_route_name)).setText("Route 3 - Whitefield");
        ((CompoundButton) ((ViewGroup) withText(root, "Fri").getParent()).findViewById(R.id.check_box)).setChecked(false);
        // Fri is unchecked just before this line, so days 2 to 5 remain; start 07:15 and end 08:05
        // are picked, and the stored times come back zero-padded in that form.
        pickTime(root.findViewById(R.id.rl_start_time), 7, 15);
        pickTime(root.findViewById(R.id.rl_end_time), 8, 5);
        root.findViewById(R.id.btn_create).performClick();

        waitFor(() -> server.lastRequest("route/create") != null);
        // The request body is checked first: the title, three coordinates from the line clicks,
        // and a WEEKLY schedule with four days.
        Map<String, Object> body = server.lastRequest("route/create").bodyMap();
        assertEquals("Route 3 - Whitefield", body.get("title"));
        assertEquals(3, ((List<?>) body.get("coordinates")).size());
        Map<String, Object> conf = (Map<String, Object>) body.get("configuration");
        assertEquals("WEEKLY", conf.get("schedule"));
        assertEquals(List.of("2", "3", "4", "5"), conf.get("days"));

        // Three rows mean the list reloaded with the new route added to the two existing ones.
        waitFor(() -> list(base).getCount() == 3);
        Map<String, Object> stored = null;
        for (Object o : (List<Object>) server.data().get("routes")) {
            if ("Route 3 - Whitefield".equals(((Map<String, Object>) o).get("title"))) stored = (Map<String, Object>) o;
        }
        assertNotNull(stored);
        List<Map<String, Object>> stops = (List<Map<String, Object>>) stored.get("stops");
        assertEquals(2, stops.size());
        // Stops get default names numbered in the order they were placed, and the second stop
        // keeps the latitude of the second stop click, 12.915.
        assertEquals("Stoppage 1", stops.get(0).get("name"));
        assertEquals("Stoppage 2", stops.get(1).get("name"));
        assertEquals(12.915, (Double) stops.get(1).get("lat"), 1e-6);
        assertEquals("07:15", stored.get("startTime"));
        assertEquals("08:05", stored.get("endTime"));
        assertEquals(List.of("2", "3", "4", "5"), stored.get("days"));
        assertNotNull(row(list(base), "Route 3 - Whitefield"));
    }

    protected static ViewPager pager(RouteTabFragment tabs) {
        return tabs.getView().findViewById(R.id.pager);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theStopsTabEditsAStopAndAssignsRidersToIt() {
        BaseActivity base = openRoutes();
        // Route 2 is used here; its stops tab holds three stops.
        RouteTabFragment tabs = openRoute(base, "Route 2 - Marathahalli");
        pager(tabs).setCurrentItem(1);
        waitFor(() -> page(base, RouteStoppageFragment.class) != null && page(base, RouteStoppageFragment.class).getView() != null);
        ListView stops = page(base, RouteStoppageFragment.class).getView().findViewById(R.id.list_view);
        assertEquals(3, stops.getAdapter().getCount());

        // Stop rows carry their name in tv_stop_name, so the three-argument row form is used.
        row(stops, R.id.tv_stop_name, "Bellandur gate").findViewById(R.id.iv_edit).performClick();
        android.app.Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.et_route_name)).setText("Bellandur gate (east)");
        pickTime(edit.findViewById(R.id.rl_stop_time), 8, 0);
        edit.findViewById(R.id.btn_update).performClick();
        waitFor(() -> server.lastRequest("route/update") != null);
        // Saving an edited stop sends route/update with the route's id as route_id; the stored
        // stop checked is the second one, at index 1.
        assertEquals("rt2", server.lastRequest("route/update").query.get("route_id"));
        Map<String, Object> stop = ((List<Map<String, Object>>) stored("routes", "rt2").get("stops")).get(1);
        assertEquals("Bellandur gate (east)", stop.get("name"));
        assertEquals("08:00", stop.get("time"));
        // The dialog must close and the list be redrawn with the new name before that row can be
        // found again.
        waitFor(() -> !edit.isShowing() && rowOrNull(stops, R.id.tv_stop_name, "Bellandur gate (east)") != null);

        row(stops, R.id.tv_stop_name, "Bellandur gate (east)").findViewById(R.id.tv_stop_manage).performClick();
        android.app.Dialog riders = ShadowDialog.getLatestDialog();
        ListView users = riders.findViewById(R.id.lv_list);
        // The rider picker must list three users; clicking a row's rl_container selects it, and
        // iv_done sends the change.
        waitFor(() -> users.getAdapter().getCount() == 3);
        row(users, "Kavya Nair").findViewById(R.id.rl_container).performClick();
        riders.findViewById(R.id.iv_done).performClick();
        waitFor(() -> server.lastRequest("route/stoppage/user/add/remove") != null);
        Map<String, Object> body = server.lastRequest("route/stoppage/user/add/remove").bodyMap();
        // The body names stop s6 and adds user u5, and the stored route must then hold that pair
        // as its first rider entry.
        assertEquals("s6", body.get("stoppageId"));
        assertEquals(List.of("u5"), body.get("add"));
        List<Map<String, Object>> stored = (List<Map<String, Object>>) stored("routes", "rt2").get("riders");
        assertEquals("s6", stored.get(0).get("stopId"));
        assertEquals("u5", stored.get(0).get("userId"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theRidersTabListsTheRidersAndAddsOne() {
        BaseActivity base = openRoutes();
        RouteTabFragment tabs = openRoute(base, "Route 1 - Banashankari");
        pager(tabs).setCurrentItem(2);
        waitFor(() -> page(base, RouteUserFragment.class) != null && page(base, RouteUserFragment.class).getView() != null);
        View root = page(base, RouteUserFragment.class).getView();
        ListView list = root.findViewById(R.id.list_view);
        // One rider before the add, whose row shows that rider's stop in tv_status.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Jayanagar 4th Block", text(row(list, "Aarav Nair"), R.id.tv_status));

        root.findViewById(R.id.ll_manage_user).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ListView users = dialog.findViewById(R.id.lv_list);
        waitFor(() -> users.getAdapter().getCount() == 3);
        row(users, "Joseph Mathew").findViewById(R.id.rl_container).performClick();
        dialog.findViewById(R.id.iv_done).performClick();
        waitFor(() -> server.lastRequest("route/user/add/remove") != null);
        Map<String, Object> body = server.lastRequest("route/user/add/remove").bodyMap();
        assertEquals("rt1", body.get("routeId"));
        // contains rather than equals, so the add list may carry other ids as well.
        assertTrue(((List<?>) body.get("add")).contains("u4"));
        // Two riders after the add, and the existing rider's stop is unchanged.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertNotNull(row(list, "Joseph Mathew"));
        assertEquals("Jayanagar 4th Block", text(row(list, "Aarav Nair"), R.id.tv_status));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void myStopsAreChosenFromTheStoppageListAndSaved() {
        // The default account is used here, and the own-stops dialog is reached through the
        // settings channel.
        BaseActivity base = signIn();
        base.onMenuItemSelected(channel(base, ChannelType.settings));
        waitFor(() -> content(base) instanceof SettingsFragment && content(base).getView() != null);
        content(base).getView().findViewById(R.id.rl_stops).performClick();
        android.app.Dialog mine = ShadowDialog.getLatestDialog();
        // ll_container becomes visible once the dialog has loaded; checking for the empty message
        // before that would be too early.
        waitFor(() -> mine.findViewById(R.id.ll_container).getVisibility() == View.VISIBLE);
        assertNotNull(withText(mine.findViewById(R.id.ll_stops), "No stoppages yet"));

        mine.findViewById(R.id.iv_add_stoppage).performClick();
        android.app.Dialog choices = ShadowDialog.getLatestDialog();
        ListView list = choices.findViewById(R.id.lv_listing);
        waitFor(() -> list.getAdapter().getCount() == 3);
        // Two of the three stoppages are selected, and tv_apply carries them into the first
        // dialog, where one of them must now be listed.
        row(list, "Peenya yard").findViewById(R.id.rl_container).performClick();
        row(list, "Electronic City").findViewById(R.id.rl_container).performClick();
        choices.findViewById(R.id.tv_apply).performClick();
        assertNotNull(withText(mine.findViewById(R.id.ll_stops), "Electronic City"));

        mine.findViewById(R.id.btn_update).performClick();
        waitFor(() -> server.lastRequest("updateStoppage") != null);
        // The chosen ids are sent as a single comma-joined geotarget_ids value.
        assertEquals("gf1,gf3", server.lastRequest("updateStoppage").query.get("geotarget_ids"));
        waitFor(() -> !mine.isShowing());
        assertEquals(List.of("gf1", "gf3"), stored("users", "u1").get("stoppages"));
    }

    @Test
    public void editingARouteNumbersTheNextStopAfterItsStops() {
        BaseActivity base = openRoutes();
        openRoute(base, "Route 2 - Marathahalli");
        RouteMapDialog editor = openEditor(base, base.findViewById(R.id.iv_create));
        GoogleMap map = mapOf(editor);
        // Route 2's three stops are already markers when the editor opens.
        waitFor(() -> map.getMarkers().size() == 3);
        View root = editor.getView();
        root.findViewById(R.id.ll_draw_stoppage).performClick();
        map.performMapClick(new LatLng(12.92, 77.66));
        // The new stop is titled Stoppage 4, numbered after the three existing stops instead of
        // starting again at 1.
        assertEquals("Stoppage 4", map.getMarkers().get(3).getTitle());
        // Closing the editor reloads the route screen; its answer comes before the test ends.
        root.findViewById(R.id.header_home_logo).performClick();
        // The latest dialog right after the click is the loading dialog of that reload.
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
    }
}
