/*
 * Checks the route tab for asset b1, opened as tab 2 under a second account. The route reply is
 * parsed once and serves as the expected data: the drawn path must equal its coordinates, and the
 * untitled markers must sit at its stops in order. A stop's info window must show that stop's
 * name, date and address. The info button must open a RouteInfoDialog with the route title and one
 * row per stop.
 */
package com.cyrobex.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrobex.track.dialog.RouteInfoDialog;
import com.cyrobex.track.fragment.asset.AssetRouteFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class AssetRouteTest extends AssetScreenTest {

    @Test
    public void drawsThePlannedRouteWithNumberedStopsAndItsInfo() {
        BaseActivity base = signIn("transport@greenfield.test", "School@123");
        AssetDetailActivity detail = openAsset(base, "b1", 2);
        AssetRouteFragment route = (AssetRouteFragment) currentTab(detail);
        waitFor(() -> server.lastRequest("asset/route/get") != null && server.lastRequest("asset/route/get").reply != null);
        // The route is requested by the asset's id, passed as the asset_id query parameter.
        assertEquals("b1", server.lastRequest("asset/route/get").query.get("asset_id"));
        JsonObject reply = JsonParser.parseString(server.lastRequest("asset/route/get").reply).getAsJsonObject();
        GoogleMap map = mapIn(route, R.id.map);

        // The path is the route's coordinates; each stop has a marker at its place, in order.
        List<LatLng> path = new ArrayList<>();
        // Coordinates keep the reply's order, because the drawn path is compared as an ordered
        // list.
        for (JsonElement e : reply.getAsJsonArray("coordinates")) path.add(new LatLng(e.getAsJsonObject().get("lat").getAsDouble(), e.getAsJsonObject().get("lng").getAsDouble()));
        waitFor(() -> drawn(map).equals(path));
        JsonArray stops = reply.getAsJsonArray("stops");
        List<Marker> numbered = new ArrayList<>();
        // Untitled markers are taken to be the stop markers, in the order the map returns them.
        for (Marker m : map.getMarkers()) if (m.getTitle() == null) numbered.add(m);
        assertEquals(stops.size(), numbered.size());
        for (int i = 0; i < stops.size(); i++) {
            JsonObject s = stops.get(i).getAsJsonObject();
            // Pairs the i-th stop with the i-th untitled marker, so this relies on the map listing
            // markers in the order they were added.
            assertEquals(new LatLng(s.get("lat").getAsDouble(), s.get("lng").getAsDouble()), numbered.get(i).getPosition());
        }
        // A stop's info window names it, with its time and address.
        map.performMarkerClick(numbered.get(1));
        JsonObject second = stops.get(1).getAsJsonObject();
        View info = map.getInfoWindowView();
        assertEquals(second.get("name").getAsString(), ((TextView) info.findViewById(R.id.title)).getText().toString());
        assertEquals(second.get("date").getAsString(), ((TextView) info.findViewById(R.id.tv_time)).getText().toString());
        assertEquals(second.get("address").getAsString(), ((TextView) info.findViewById(R.id.tv_address)).getText().toString());

        // The info button opens the route's summary with one timeline row a stop.
        View infoButton = route.getView().findViewById(R.id.btn_info);
        assertEquals(View.VISIBLE, infoButton.getVisibility());
        infoButton.performClick();
        // The cast fails with a ClassCastException if the latest dialog is of any other type.
        RouteInfoDialog dialog = (RouteInfoDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(reply.get("title").getAsString(), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // Each stop is expected to add exactly one direct child to ll_stops.
        assertEquals(stops.size(), ((LinearLayout) dialog.findViewById(R.id.ll_stops)).getChildCount());
    }
}
