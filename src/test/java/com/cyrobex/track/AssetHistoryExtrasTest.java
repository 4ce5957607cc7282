/*
 * Exercises the history tab's extra-places toggle for asset a6. It switches the date filter to a
 * quick range, waits for the positions reply and its drawn path, and counts the markers the path
 * itself owns. It then reads customer c1's places from the server's data. One click must add a
 * marker at each place, and a second click must bring the count back to where it was.
 */
package com.cyrobex.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.cyrobex.track.fragment.asset.AssetHistoryFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AssetHistoryExtrasTest extends AssetScreenTest {

    @Test
    public void showsThePlacesAsExtraMarkers() {
        BaseActivity base = signIn();
        AssetDetailActivity detail = openAsset(base, "a6", 1);
        AssetHistoryFragment history = (AssetHistoryFragment) currentTab(detail);
        GoogleMap map = mapIn(history, R.id.map);
        // Waits for the reply to the tab's default range first, so the later wait can't match this
        // earlier request.
        waitFor(() -> server.lastRequest("positions") != null && server.lastRequest("positions").reply != null);
        View root = history.getView();
        // Yesterday's positions, a whole day of them.
        root.findViewById(R.id.tv_date_filter).performClick();
        Dialog calendar = ShadowDialog.getLatestDialog();
        // Runs pending main-thread work so the newly shown dialog is ready before its spinner is
        // changed.
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) calendar.findViewById(R.id.spn_quick_filter)).setSelection(1);
        // Spinner selection callbacks arrive through posted main-thread work, so the looper is
        // advanced to let the quick filter take effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Clears the recorded requests so the next wait only matches the request that Apply sends.
        server.clearRequests();
        calendar.findViewById(R.id.btn_apply).performClick();
        waitFor(() -> server.lastRequest("positions") != null && server.lastRequest("positions").reply != null);
        int marked = 0;
        for (JsonElement e : replyData("positions")) {
            if (e.getAsJsonObject().has("marker")) marked++;
        }
        List<LatLng> points = replyPoints("positions");
        waitFor(() -> drawn(map).equals(points));
        // The path's own markers (start, end, the moving one, stops and over-speed points) are in.
        int own = marked + 3;
        waitFor(() -> map.getMarkers().size() == own);
        waitFor(() -> root.findViewById(R.id.iv_additional_marker).getVisibility() == View.VISIBLE);

        // The toggle adds a marker at each of the account's places, and takes them off again.
        int before = map.getMarkers().size();
        List<LatLng> places = new ArrayList<>();
        // Reads under the data map's monitor so the read is serialized with any other code that
        // locks the same object.
        synchronized (server.data()) {
            for (Object o : (List<?>) server.data().get("places")) {
                Map<?, ?> p = (Map<?, ?>) o;
                // Only places whose customerId is c1 count, and lat and lng go through Number so
                // any numeric type is accepted.
                if ("c1".equals(p.get("customerId"))) places.add(new LatLng(((Number) p.get("lat")).doubleValue(), ((Number) p.get("lng")).doubleValue()));
            }
        }
        root.findViewById(R.id.iv_additional_marker).performClick();
        // The added markers are expected to equal the number of places exactly, on top of the
        // path's own markers.
        waitFor(() -> map.getMarkers().size() == before + places.size());
        for (LatLng p : places) assertTrue(map.getMarkers().stream().anyMatch(m -> m.getPosition().equals(p)));
        root.findViewById(R.id.iv_additional_marker).performClick();
        // This check runs without a wait, so the second click is expected to remove the place
        // markers synchronously.
        assertEquals(before, map.getMarkers().size());
    }
}
