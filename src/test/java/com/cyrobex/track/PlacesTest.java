/*
 * Drives the places channel end to end. The list shows the server's places, filters through a
 * place/list query and deletes a place after confirmation. A deletion made after a second page has
 * loaded reloads from page 0 without duplicate rows. A place is created at the map centre, then
 * reopened, shared and deleted. Assertions check the UI together with the requests the server saw
 * and the place maps it keeps.
 */
package com.cyrobex.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrobex.track.fragment.PlaceListFragment;
import com.cyrobex.track.fragment.PlaceMapCreateFragment;
import com.cyrobex.track.response.ChannelType;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PlacesTest extends MapScreenTest {

    /**
     * Reads each row's title by building the row through the adapter, so the result follows the
     * adapter's order and count.
     */
    private List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((TextView) row(list, i).findViewById(R.id.tv_place_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void thePlacesListSearchesAndDeletes() {
        BaseActivity base = signIn();
        PlaceListFragment places = openChannel(base, ChannelType.places, PlaceListFragment.class);
        ListView list = places.getView().findViewById(R.id.lv_places);
        waitFor(() -> list.getAdapter().getCount() == 4);
        // These are the four places the server starts with, in this order; row 3 is the last one.
        assertEquals(List.of("City office", "Electronic City depot", "Peenya warehouse", "Whitefield hub"), titles(list));
        assertEquals("ITPL Main Road, Whitefield, Bengaluru", ((TextView) row(list, 3).findViewById(R.id.tv_address)).getText().toString());

        search(places.getView().findViewById(R.id.et_ast_gr_search), "hub");
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The search text goes to the server as q, and the reset view is shown.
        assertEquals("hub", server.lastRequest("place/list").query.get("q"));
        assertTrue(places.getView().findViewById(R.id.reset).isShown());

        row(list, 0).findViewById(R.id.iv_place_delete).performClick();
        confirm(base);
        waitFor(() -> server.lastRequest("place/delete") != null);
        // The only row left after filtering by hub is pl2, so deleting row 0 sends that id. With
        // the list then empty, the error layout shows.
        assertEquals("pl2", server.lastRequest("place/delete").query.get("place_id"));
        waitFor(() -> list.getAdapter().getCount() == 0 && places.getView().findViewById(R.id.error_layout).isShown());
        assertFalse(stored("places").stream().anyMatch(p -> "pl2".equals(p.get("id"))));
    }

    @Test
    public void deletingOnALaterPageReloadsFromTheFirstPage() {
        // Adds 21 places to the four already stored, 25 in all; %02d pads the index so the titles
        // run from Yard 00 to Yard 20.
        for (int i = 0; i < 21; i++) {
            stored("places").add(new java.util.HashMap<>(Map.of("id", "px" + i, "customerId", "c1", "title", String.format("Yard %02d", i), "lat", 13.0, "lng", 77.5)));
        }
        BaseActivity base = signIn();
        PlaceListFragment places = openChannel(base, ChannelType.places, PlaceListFragment.class);
        ListView list = places.getView().findViewById(R.id.lv_places);
        waitFor(() -> list.getAdapter().getCount() == 20);
        // A scroll with first visible row 15, 5 rows visible and 20 in total puts the last row in
        // view. That loads the next page: the remaining 5 rows, 25 in all.
        places.onScroll(list, 15, 5, 20);
        waitFor(() -> list.getAdapter().getCount() == 25);

        row(list, 0).findViewById(R.id.iv_place_delete).performClick();
        confirm(base);
        waitFor(() -> server.lastRequest("place/delete") != null);
        // After the delete, the list must reload from page 0 and show 20 of the 24 places left,
        // with no title twice and City office gone.
        waitFor(() -> "0".equals(server.lastRequest("place/list").query.get("pn")) && list.getAdapter().getCount() == 20);
        assertEquals(titles(list).size(), titles(list).stream().distinct().count());
        assertFalse(titles(list).contains("City office"));
    }

    @Test
    public void aPlaceIsCreatedWhereTheMapIsCentredThenOpenedSharedAndDeleted() {
        BaseActivity base = signIn();
        openChannel(base, ChannelType.places, PlaceListFragment.class);
        base.findViewById(R.id.iv_create).performClick();
        PlaceMapCreateFragment create = screen(base, PlaceMapCreateFragment.class);
        GoogleMap map = map(create, R.id.map_places);
        TextView address = create.getView().findViewById(R.id.tv_places_address);
        // The map first centres on the device fix at 12.9716, which the reverse lookup turns into
        // the address checked next.
        waitFor(() -> server.lastRequest("reverse") != null && create.getView().findViewById(R.id.cv_map_places).isShown());
        assertEquals("1.2 km from MG Road, Bengaluru, Karnataka, India", address.getText().toString());
        assertEquals(12.9716, map.getCameraPosition().target.latitude, 1e-6);

        // The user pans the map to Koramangala.
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(12.9352, 77.6245)));
        // Moving the camera triggers another reverse lookup, sent with lat as the string 12.9352.
        waitFor(() -> address.getText().toString().startsWith("Koramangala"));
        assertEquals("12.9352", server.lastRequest("reverse").query.get("lat"));
        String koramangala = address.getText().toString();
        create.getView().findViewById(R.id.cv_map_places).performClick();
        // Clicking the card opens a dialog that shows the same address and takes the place name.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(koramangala, ((TextView) dialog.findViewById(R.id.tv_address)).getText().toString());
        ((EditText) dialog.findViewById(R.id.et_add_place_name)).setText("Koramangala store");
        dialog.findViewById(R.id.iv_done).performClick();

        PlaceListFragment places = screen(base, PlaceListFragment.class);
        ListView list = places.getView().findViewById(R.id.lv_places);
        waitFor(() -> titles(list).contains("Koramangala store"));
        Map<String, Object> stored = stored("places").stream().filter(p -> "Koramangala store".equals(p.get("title"))).findFirst().get();
        // The new place is stored at the camera centre at save time, 12.9352, 77.6245.
        assertEquals(12.9352, (Double) stored.get("lat"), 1e-9);
        assertEquals(77.6245, (Double) stored.get("lng"), 1e-9);

        row(list, titles(list).indexOf("Koramangala store")).findViewById(R.id.ll_container).performClick();
        PlaceMapCreateFragment view = screen(base, PlaceMapCreateFragment.class);
        GoogleMap viewMap = map(view, R.id.map_places);
        // Opening the row shows the place again, fetched through place/get by its stored id, with
        // the camera at its latitude.
        waitFor(() -> server.lastRequest("place/get") != null && viewMap.getCameraPosition().target.latitude == 12.9352);
        assertEquals(stored.get("id"), server.lastRequest("place/get").query.get("place_id"));

        base.findViewById(R.id.iv_share).performClick();
        Intent chooser = shadowOf(base).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text ends with the coordinates, loc:12.9352,77.6245, inside the chooser's
        // wrapped intent.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith("loc:12.9352,77.6245"));

        assertEquals(View.VISIBLE, base.findViewById(R.id.iv_delete).getVisibility());
        base.findViewById(R.id.iv_delete).performClick();
        confirm(base);
        PlaceListFragment after = screen(base, PlaceListFragment.class);
        ListView afterList = after.getView().findViewById(R.id.lv_places);
        // Deleting returns to the list, which again has the four original places, and the stored
        // map for the new place is gone.
        waitFor(() -> afterList.getAdapter().getCount() == 4);
        assertFalse(titles(afterList).contains("Koramangala store"));
        assertNotNull(server.lastRequest("place/delete"));
        assertFalse(stored("places").contains(stored));
    }
}
