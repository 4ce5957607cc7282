/*
 * Checks the trips tab of asset a1. After signing in, it opens the asset screen on tab 2 and waits
 * for the trips reply. It then compares the first row of the sticky-header list with the first
 * trip in that reply, field by field, including the date its header shows.
 */
package com.cyrobex.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrobex.track.fragment.asset.AssetTripFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

public class AssetTripTest extends AssetScreenTest {

    @Test
    public void listsTheAssetsTripsUnderDateHeaders() {
        BaseActivity base = signIn();
        AssetDetailActivity detail = openAsset(base, "a1", 2);
        AssetTripFragment trips = (AssetTripFragment) currentTab(detail);
        // The request is recorded before its reply, so both are awaited before the data is read.
        waitFor(() -> server.lastRequest("trips") != null && server.lastRequest("trips").reply != null);
        assertEquals("a1", server.lastRequest("trips").query.get("asset_ids"));
        JsonArray data = replyData("trips");
        // With more than one trip, the adapter count comparison means something.
        assertTrue(data.size() > 1);

        StickyListHeadersListView list = trips.getView().findViewById(R.id.rv_list);
        // Row views exist only once the wrapped ListView has laid them out, so the wait covers
        // both the adapter count and at least one child.
        waitFor(() -> list.getAdapter().getCount() == data.size() && list.getWrappedList().getChildCount() > 0);
        ListView rows = list.getWrappedList();
        // Each child of the wrapped list is a WrapperView that holds the row as getItem and, where
        // a header shows, the header as getHeader.
        WrapperView row = (WrapperView) rows.getChildAt(0);
        View first = row.getItem();
        JsonObject trip = data.get(0).getAsJsonObject();
        assertEquals(trip.get("startTime").getAsString(), text(first, R.id.trip_start_label));
        assertEquals(trip.get("endTime").getAsString(), text(first, R.id.trip_end_label));
        assertEquals(trip.get("distance").getAsString(), text(first, R.id.trip_distance));
        assertEquals(trip.get("time").getAsString(), text(first, R.id.trip_time));
        // The start place is the first point's placeTitle when it has one, and its address
        // otherwise.
        String place = trip.getAsJsonObject("first").has("placeTitle") ? trip.getAsJsonObject("first").get("placeTitle").getAsString() : trip.getAsJsonObject("first").get("address").getAsString();
        assertEquals(place, text(first, R.id.trip_start_place));
        // The sticky header names the date of the trips under it.
        assertEquals(trip.get("date").getAsString(), text(row.getHeader(), R.id.header_title));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
