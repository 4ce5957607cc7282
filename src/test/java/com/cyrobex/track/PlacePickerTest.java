/*
 * Each test signs in, opens one picker and checks what comes back through the caller's callback.
 * The place list dialog filters by search and returns the tapped place, and its add icon opens the
 * place create screen. The location search dialog centres on the searched address and returns its
 * coordinates and address. The tracker map shows one marker with a title and an info window of
 * key-value rows. The map dialogs are found under the fragment tag genMap.
 */
package com.cyrobex.track;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.cyrobex.track.dialog.GenericMapDialog;
import com.cyrobex.track.dialog.LocationSearchMapDialog;
import com.cyrobex.track.dialog.PlaceListDialog;
import com.cyrobex.track.fragment.PlaceMapCreateFragment;
import com.cyrobex.track.model.GeoData;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.MapModel;
import com.cyrobex.track.model.Place;
import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.List;

/** The pickers other screens open: a saved place, a searched location, one location on a map. */
public class PlacePickerTest extends MapScreenTest {

    /**
     * Waits until the fragment tagged genMap is of the wanted type and has its view, so callers
     * can look up child views at once.
     */
    private <T extends DialogFragment> T dialog(BaseActivity base, Class<T> type) {
        waitFor(() -> type.isInstance(base.getSupportFragmentManager().findFragmentByTag("genMap"))
                && base.getSupportFragmentManager().findFragmentByTag("genMap").getView() != null);
        return type.cast(base.getSupportFragmentManager().findFragmentByTag("genMap"));
    }

    @Test
    public void anotherPlaceThanTheChosenIsPickedAndPlusOpensTheMap() {
        BaseActivity base = signIn();
        Place chosen = new Place();
        chosen.setId("pl3");
        // One-element array so the callback lambda can store the pick.
        Place[] picked = new Place[1];
        PlaceListDialog dialog = new PlaceListDialog(base, place -> picked[0] = place, chosen);
        dialog.show();
        ListView list = dialog.findViewById(R.id.lv_place);
        // Four places are listed before the search; the search narrows them to one row, whose id
        // pl1 is what the callback receives.
        waitFor(() -> list.getAdapter().getCount() == 4);
        search(dialog.findViewById(R.id.et_search), "peenya");
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).performClick();
        dialog.findViewById(R.id.iv_done).performClick();
        assertEquals("pl1", picked[0].getId());

        // The same dialog is shown again, and its add icon opens the place create screen in the
        // content frame.
        dialog.show();
        dialog.findViewById(R.id.iv_add).performClick();
        screen(base, PlaceMapCreateFragment.class);
    }

    @Test
    public void aSearchedLocationComesBackWithItsAddress() {
        BaseActivity base = signIn();
        GeoData[] result = new GeoData[1];
        LinkedHashMap<String, Object> form = new LinkedHashMap<>();
        base.showOnLocMap(null, (geo, data) -> result[0] = geo, form);
        LocationSearchMapDialog dialog = dialog(base, LocationSearchMapDialog.class);
        GoogleMap map = map(dialog, R.id.map);
        TextView address = dialog.getView().findViewById(R.id.tv_address);
        // The test waits for the done icon to show before reading the address, which here is the
        // one for the device fix.
        waitFor(() -> dialog.getView().findViewById(R.id.iv_done).isShown());
        assertEquals("1.2 km from MG Road, Bengaluru, Karnataka, India", address.getText().toString());

        search(dialog.getView().findViewById(R.id.et_search), "Koramangala");
        // The search sends get/address with address_title set to the typed text and moves the
        // camera to latitude 12.9352, the value later returned through rl_done.
        waitFor(() -> server.lastRequest("get/address") != null && map.getCameraPosition().target.latitude == 12.9352);
        assertEquals("Koramangala", server.lastRequest("get/address").query.get("address_title"));
        waitFor(() -> address.getText().toString().startsWith("Koramangala") && dialog.getView().findViewById(R.id.iv_done).isShown());

        dialog.getView().findViewById(R.id.rl_done).performClick();
        assertEquals(12.9352, result[0].getLat(), 1e-9);
        assertEquals(address.getText().toString(), result[0].getAddress());
    }

    @Test
    public void aLocationSearchRebuiltByTheSystemCloses() {
        BaseActivity base = signIn();
        base.showOnLocMap(null, (geo, data) -> { }, new LinkedHashMap<>());
        LocationSearchMapDialog shown = dialog(base, LocationSearchMapDialog.class);
        BaseActivity turned = rebuilt(base);
        // The rebuilt activity must come back with a current channel but without a genMap
        // fragment, so the search dialog is not restored.
        waitFor(() -> turned.getCurrentChannel() != null && turned.getSupportFragmentManager().findFragmentByTag("genMap") == null);
        // the first screen's dialog closes, as it does when that screen is destroyed
        shown.dismissAllowingStateLoss();
    }

    @Test
    public void oneLocationIsShownWithItsDetails() {
        BaseActivity base = signIn();
        base.showOnMapTracker(new MapModel(12.9352, 77.6245, null, "Tracker 7", null), List.of(new KeyValue("IMEI", "8611"), new KeyValue("Battery", "80%")));
        GenericMapDialog dialog = dialog(base, GenericMapDialog.class);
        GoogleMap map = map(dialog, R.id.map);
        waitFor(() -> map.getMarkers().size() == 1);
        assertEquals("Tracker 7", ((TextView) dialog.getView().findViewById(R.id.title)).getText().toString());
        assertEquals(12.9352, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        // The single marker at 12.9352, the title from the model and zoom 12 are what the dialog
        // is expected to show.
        assertEquals(12, map.getCameraPosition().zoom, 0);
        map.performMarkerClick(map.getMarkers().get(0));
        View info = map.getInfoWindowView();
        LinearLayout rows = info.findViewById(R.id.ll_info_view);
        // There is one row per KeyValue, in list order, so row 1 holds the Battery value.
        assertEquals(2, rows.getChildCount());
        assertEquals("80%", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_value)).getText().toString());
    }
}
