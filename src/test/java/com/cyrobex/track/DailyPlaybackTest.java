/*
 * Checks that opening asset a2 asks for the day's playback points once and keeps them in the
 * activity's locs. A later poll, started through process(0), leaves the daily_playback flag out
 * and leaves the number of kept points unchanged.
 */
package com.cyrobex.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyrobex.track.model.Loc;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

public class DailyPlaybackTest extends AssetScreenTest {

    @Test
    public void theFirstAssetLoadBringsTheDaysPointsAndLaterPollsDoNot() {
        BaseActivity base = signIn();
        AssetDetailActivity detail = openAsset(base, "a2", 1);
        // The first asset request is the screen's first load. The points of its reply's
        // dailyPlayback must equal detail.locs in order.
        Backend.Request first = server.requests("asset").get(0);
        assertEquals("true", first.query.get("daily_playback"));
        List<LatLng> day = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(first.reply).getAsJsonObject().getAsJsonArray("dailyPlayback"))
            day.add(new LatLng(e.getAsJsonObject().get("lat").getAsDouble(), e.getAsJsonObject().get("lng").getAsDouble()));
        assertTrue(day.size() > 1);
        List<LatLng> kept = new ArrayList<>();
        for (Loc l : detail.locs) kept.add(new LatLng(l.getLat(), l.getLng()));
        assertEquals(day, kept);

        int sent = server.requests("asset").size();
        // process(0) makes the screen request the asset again; the wait covers both the new
        // request and its reply.
        detail.process(0);
        waitFor(() -> server.requests("asset").size() > sent && server.requests("asset").get(sent).reply != null);
        assertTrue(!server.requests("asset").get(sent).query.containsKey("daily_playback"));
        // locs keeps the day's count after the poll.
        assertEquals(day.size(), detail.locs.size());
    }
}
