/*
 * Drives the geofence screens against the test server. The tests cover listing, drawing a polygon,
 * editing and deleting a stored circle, turning a place into a circle, the location-permission
 * gate on a row, and the multi-select GeoTargetDialog. Helpers read row titles from the list, wait
 * for the naming dialog, and look up the server's stored record by title, so each step is checked
 * both on screen and in storage. The tests rely on seeded data: "Peenya yard" (gf1, a circle of
 * radius 800), "Whitefield zone" (gf2, a polygon), "Electronic City" (gf3) and four places.
 */
package com.cyrobex.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyrobex.track.dialog.GeoTargetDialog;
import com.cyrobex.track.fragment.GeoFenceCreateFragment;
import com.cyrobex.track.fragment.GeoFenceListFragment;
import com.cyrobex.track.fragment.PlaceListFragment;
import com.cyrobex.track.model.GeoTargetResponse;
import com.cyrobex.track.response.ChannelType;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeoFenceTest extends MapScreenTest {

    /**
     * Collects the titles in adapter order, building each row view through row(list, i).
     */
    private List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((TextView) row(list, i).findViewById(R.id.tv_geofence_title)).getText().toString());
        }
        return titles;
    }

    /**
     * Finds the list on the current GeoFenceListFragment each time and waits for at least one row.
     * This lets callers re-read the list after the screen has been replaced.
     */
    private ListView geofenceList(BaseActivity base) {
        ListView list = screen(base, GeoFenceListFragment.class).getView().findViewById(R.id.lv_geo_fence);
        waitFor(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    /**
     * The naming dialog opens asynchronously, so this waits until the latest dialog has the name
     * field and is showing before it types and taps create.
     */
    private void nameGeofence(String name) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.et_add_geo_fence_name) != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_add_geo_fence_name)).setText(name);
        dialog.findViewById(R.id.btn_create).performClick();
    }

    /**
     * Returns the first stored geofence whose "title" equals the given title, or null when none
     * matches; a null result is how deletion is checked.
     */
    private Map<String, Object> storedGeofence(String title) {
        return stored("geofences").stream().filter(g -> title.equals(g.get("title"))).findFirst().orElse(null);
    }

    @Test
    public void aPolygonIsDrawnSavedListedAndTheStoredCircleEditedAndDeleted() {
        BaseActivity base = signIn();
        openChannel(base, ChannelType.geofence, GeoFenceListFragment.class);
        ListView list = geofenceList(base);
        assertEquals(List.of("Peenya yard", "Whitefield zone", "Electronic City"), titles(list));
        assertEquals("CIRCLE", ((TextView) row(list, 0).findViewById(R.id.tv_geofence_type)).getText().toString());

        base.findViewById(R.id.iv_create).performClick();
        GeoFenceCreateFragment create = screen(base, GeoFenceCreateFragment.class);
        GoogleMap map = map(create, R.id.map_geo_fence);
        // Waits until the camera reaches the starting latitude 12.9716, so the taps land on a
        // ready map.
        waitFor(() -> map.getCameraPosition().target.latitude == 12.9716);
        create.getView().findViewById(R.id.btn_polygon).performClick();
        // Corners tapped out of order: the edges follow the hull, not the taps.
        LatLng ne = new LatLng(12.94, 77.63), sw = new LatLng(12.93, 77.62), nw = new LatLng(12.94, 77.62), se = new LatLng(12.93, 77.63);
        // The taps go NE, SW, NW, SE, which in tap order would zigzag across the square.
        for (LatLng tap : List.of(ne, sw, nw, se)) map.performMapClick(tap);
        // Four taps give four polygon points.
        assertEquals(4, map.getPolygons().get(0).getPoints().size());
        create.getView().findViewById(R.id.btn_add).performClick();
        nameGeofence("Koramangala block");

        waitFor(() -> titles(geofenceList(base)).contains("Koramangala block"));
        Map<String, Object> polygon = storedGeofence("Koramangala block");
        assertEquals("POLYGON", polygon.get("type"));
        List<LatLng> corners = new ArrayList<>();
        // The stored polygon is a map whose "coordinate" list holds latitude/longitude maps; each
        // one is rebuilt as a LatLng so it can be compared.
        for (Object c : (List<?>) ((Map<?, ?>) polygon.get("polygon")).get("coordinate")) {
            corners.add(new LatLng((Double) ((Map<?, ?>) c).get("latitude"), (Double) ((Map<?, ?>) c).get("longitude")));
        }
        assertEquals(4, corners.size());
        assertTrue(corners.containsAll(List.of(ne, sw, nw, se)));
        // In a four-corner ring, opposite corners are two apart. For example, the order NE, NW,
        // SW, SE puts NE at 0 and SW at 2, while tap order would put them at 0 and 1.
        assertEquals(2, Math.abs(corners.indexOf(ne) - corners.indexOf(sw)));

        // The stored circle opens drawn, gets a wider radius and keeps its name.
        row(geofenceList(base), 0).findViewById(R.id.rl_geo_container).performClick();
        // Row 0, the stored circle, reopens the same create fragment in edit mode.
        GeoFenceCreateFragment edit = screen(base, GeoFenceCreateFragment.class);
        GoogleMap editMap = map(edit, R.id.map_geo_fence);
        waitFor(() -> editMap.getCircles().size() == 1);
        // A polygon tried instead and left unsaved: Reset brings the stored circle back.
        edit.getView().findViewById(R.id.btn_polygon).performClick();
        for (LatLng tap : List.of(ne, sw, nw)) editMap.performMapClick(tap);
        // With an unsaved polygon drawn, Add opens a dialog that is dismissed, so nothing is
        // saved.
        edit.getView().findViewById(R.id.btn_add).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // Clear is expected to redraw the stored circle with its radius of 800.
        edit.getView().findViewById(R.id.btn_clear).performClick();
        assertEquals(1, editMap.getCircles().size());
        assertEquals(800, editMap.getCircles().get(0).getRadius(), 0);
        ((SeekBar) edit.getView().findViewById(R.id.skbar_radius)).setProgress(1200);
        // Seek bar progress becomes the circle radius one to one: progress 1200 gives radius 1200.
        assertEquals(1200, editMap.getCircles().get(0).getRadius(), 0);
        edit.getView().findViewById(R.id.btn_add).performClick();
        nameGeofence("Peenya yard");
        waitFor(() -> server.lastRequest("geo/update") != null);
        // The update carries geo_target_id gf1, so the edit is applied to the stored geofence
        // rather than creating a new one.
        assertEquals("gf1", server.lastRequest("geo/update").query.get("geo_target_id"));
        // The radius is read back from the server's stored record, where it is a Double.
        waitFor(() -> Double.valueOf(1200).equals(((Map<?, ?>) storedGeofence("Peenya yard").get("circle")).get("radius")));

        // Deleted from its own screen, it leaves the list.
        row(geofenceList(base), titles(geofenceList(base)).indexOf("Koramangala block")).findViewById(R.id.rl_geo_container).performClick();
        // Waits until the polygon is drawn before deleting, so the screen is showing that
        // geofence.
        GoogleMap shown = map(screen(base, GeoFenceCreateFragment.class), R.id.map_geo_fence);
        waitFor(() -> shown.getPolygons().size() == 1);
        base.findViewById(R.id.iv_delete).performClick();
        confirm(base);
        waitFor(() -> server.lastRequest("geo/delete") != null);
        // The list is back to its three seeded titles once the deleted polygon is gone.
        waitFor(() -> !titles(geofenceList(base)).contains("Koramangala block") && titles(geofenceList(base)).size() == 3);
        assertTrue(storedGeofence("Koramangala block") == null);
    }

    @Test
    public void aPlaceBecomesACircleGeofenceAndTheGeofencesScreenOpens() {
        BaseActivity base = signIn();
        // The places list is expected to hold four rows; tapping row 0's geofence icon goes
        // straight to the naming dialog.
        PlaceListFragment places = openChannel(base, ChannelType.places, PlaceListFragment.class);
        ListView list = places.getView().findViewById(R.id.lv_places);
        waitFor(() -> list.getAdapter().getCount() == 4);
        row(list, 0).findViewById(R.id.iv_geo_fence).performClick();
        nameGeofence("Near the office");
        waitFor(() -> titles(geofenceList(base)).contains("Near the office"));
        // After saving, the app has moved to the geofence channel.
        assertEquals(ChannelType.geofence, base.getCurrentChannel().getChannelType());
        Map<?, ?> circle = (Map<?, ?>) storedGeofence("Near the office").get("circle");
        // A place becomes a circle of radius 50.0 centred on the place; the latitude is compared
        // within 1e-9.
        assertEquals(50.0, circle.get("radius"));
        assertEquals(12.9756, (Double) ((Map<?, ?>) circle.get("center")).get("latitude"), 1e-9);
    }

    @Test
    public void deletingFromTheListReloadsItAndARowAsksForLocationFirst() {
        BaseActivity base = signIn();
        openChannel(base, ChannelType.geofence, GeoFenceListFragment.class);
        ListView list = geofenceList(base);
        // Row 1 is "Whitefield zone" (gf2); deleting it asks for confirmation first.
        row(list, 1).findViewById(R.id.iv_geo_fence_delete).performClick();
        confirm(base);
        // Waits for both the delete request and the reloaded list, which keeps the other two
        // titles in order.
        waitFor(() -> server.lastRequest("geo/delete") != null && titles(geofenceList(base)).equals(List.of("Peenya yard", "Electronic City")));
        // The delete request names its id parameter geotarget_id, while the update above uses
        // geo_target_id.
        assertEquals("gf2", server.lastRequest("geo/delete").query.get("geotarget_id"));

        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        row(geofenceList(base), 0).findViewById(R.id.rl_geo_container).performClick();
        // With fine location denied, tapping a row only requests the permission, with request code
        // 1.
        assertEquals(1, shadowOf(base).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant result is delivered by calling onRequestPermissionsResult directly with code
        // 1; after it, the create screen is expected to open.
        base.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        screen(base, GeoFenceCreateFragment.class);
    }

    @Test
    public void aUsersGeofencesArePickedAndClearedAndAnEmptyListClearsQuietly() {
        BaseActivity base = signIn();
        openChannel(base, ChannelType.geofence, GeoFenceListFragment.class);
        ListView fences = geofenceList(base);
        List<GeoTargetResponse> all = new ArrayList<>();
        // The dialog is fed the same GeoTargetResponse items the list adapter holds.
        for (int i = 0; i < fences.getAdapter().getCount(); i++) all.add((GeoTargetResponse) fences.getAdapter().getItem(i));
        List<HashMap<String, String>> picked = new ArrayList<>();

        // Each delivery is stored as its own HashMap copy, so picked.get(n) is the nth delivery.
        GeoTargetDialog dialog = new GeoTargetDialog(base, all, (data, type) -> picked.add(new HashMap<>(data)));
        dialog.show();
        ListView list = dialog.findViewById(R.id.lv_asset);
        assertEquals("Whitefield zone", ((TextView) row(list, 1).findViewById(R.id.tv_asset_name)).getText().toString());
        // The rows reuse the asset layout: the name column holds the title and the number column
        // holds the type.
        assertEquals("POLYGON", ((TextView) row(list, 1).findViewById(R.id.tv_asset_number)).getText().toString());
        row(list, 0).findViewById(R.id.ll_item_parent).performClick();
        row(list, 2).findViewById(R.id.ll_item_parent).performClick();
        dialog.findViewById(R.id.tv_selected).performClick();
        // Picking rows 0 and 2 delivers an id-to-title map, gf1 and gf3.
        assertEquals(Map.of("gf1", "Peenya yard", "gf3", "Electronic City"), picked.get(0));

        dialog.show();
        dialog.findViewById(R.id.tv_clear).performClick();
        dialog.findViewById(R.id.tv_selected).performClick();
        // After Clear, Selected still delivers, but with an empty map.
        assertEquals(Map.of(), picked.get(1));

        GeoTargetDialog empty = new GeoTargetDialog(base, new ArrayList<>(), (data, type) -> picked.add(new HashMap<>(data)));
        empty.show();
        assertEquals("No geofence found", ((TextView) empty.findViewById(R.id.error_message)).getText().toString());
        empty.findViewById(R.id.tv_clear).performClick();
        empty.findViewById(R.id.tv_selected).performClick();
        // An empty dialog shows its message, and Clear followed by Selected still delivers an
        // empty map rather than nothing.
        assertEquals(Map.of(), picked.get(2));
    }
}
