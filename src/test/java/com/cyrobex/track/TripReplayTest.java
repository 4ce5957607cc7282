/*
 * One Robolectric test of replaying a trip from an asset's trip list. It opens the first trip,
 * waits for the trips and positions replies, and drives the replay dialog fragment found under the
 * tag gmap. The expected path and end markers come from the positions reply. The seek bar and the
 * play and pause buttons are checked against that path, with main-looper time advanced by hand. An
 * end marker is then clicked to reach place creation, and closing the replay must remove the
 * fragment.
 */
package com.cyrobex.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.cyrobex.track.dialog.GoogleMapDialogFragment;
import com.cyrobex.track.dialog.PlaceCreateDialog;
import com.cyrobex.track.fragment.asset.AssetTripFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

public class TripReplayTest extends AssetScreenTest {

    private static Marker find(GoogleMap map, String title, boolean flat) {
        // A null title matches any title, which is how the flat vehicle marker is found. The first
        // marker matching both the flag and the title wins, and null means none did.
        for (Marker m : map.getMarkers()) if (m.isFlat() == flat && (title == null || title.equals(m.getTitle()))) return m;
        return null;
    }

    @Test
    public void replaysTheTripWithSeekPlayPauseAndOffersAPlaceAtAnEnd() {
        BaseActivity base = signIn();
        AssetDetailActivity detail = openAsset(base, "a2", 2);
        AssetTripFragment trips = (AssetTripFragment) currentTab(detail);
        waitFor(() -> server.lastRequest("trips") != null && server.lastRequest("trips").reply != null);
        // The first trip in the reply is the one clicked just below, at list position 0.
        JsonObject trip = replyData("trips").get(0).getAsJsonObject();
        StickyListHeadersListView list = trips.getView().findViewById(R.id.rv_list);
        waitFor(() -> list.getWrappedList().getChildCount() > 0);
        ((WrapperView) list.getWrappedList().getChildAt(0)).getItem().performClick();

        waitFor(() -> detail.getSupportFragmentManager().findFragmentByTag("gmap") != null);
        GoogleMapDialogFragment replay = (GoogleMapDialogFragment) detail.getSupportFragmentManager().findFragmentByTag("gmap");
        waitFor(() -> server.lastRequest("positions") != null && server.lastRequest("positions").reply != null);
        // The positions request names the clicked trip by its id in the tid query parameter.
        assertEquals(trip.get("id").getAsString(), server.lastRequest("positions").query.get("tid"));
        GoogleMap map = mapIn(replay, R.id.map);

        // The trip's path as the stand-in has it, from the start marker to the end marker.
        List<LatLng> points = replyPoints("positions");
        // The drawn path must equal the reply's points in order.
        waitFor(() -> drawn(map).equals(points));
        assertEquals(points.get(0), find(map, "Start", false).getPosition());
        assertEquals(points.get(points.size() - 1), find(map, "End", false).getPosition());

        // Seeking forward, then back, puts the vehicle on the chosen point.
        View root = replay.getView();
        SeekBar seek = root.findViewById(R.id.seek_bar);
        // The maximum is the number of points, one more than the last index. min(30, size - 1)
        // keeps the first seek inside the list for short trips, e.g. 20 points seek to index 19.
        assertEquals(points.size(), seek.getMax());
        seek.setProgress(Math.min(30, points.size() - 1));
        Marker vehicle = find(map, null, true);
        assertNotNull(vehicle);
        assertEquals(points.get(Math.min(30, points.size() - 1)), vehicle.getPosition());
        seek.setProgress(2);
        // Seeking back moves the same marker object, so the vehicle marker is reused, not redrawn.
        assertEquals(points.get(2), vehicle.getPosition());

        // Paused right after play, the vehicle takes one step; played on, a jump back goes on from
        // the point after the chosen one, and it runs to the end.
        root.findViewById(R.id.play).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.pause).getVisibility());
        root.findViewById(R.id.pause).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // From progress 2, that one step gives progress 3 and points[3].
        assertEquals(3, seek.getProgress());
        assertEquals(points.get(3), vehicle.getPosition());
        root.findViewById(R.id.play).performClick();
        // Seeking to 1 while playing shows points[1] but leaves progress at 2, from where playback
        // goes on.
        seek.setProgress(1);
        assertEquals(points.get(1), vehicle.getPosition());
        assertEquals(2, seek.getProgress());
        // Playback ends with progress at the maximum, size, while the vehicle rests on the last
        // point, index size - 1, and the play button shows again.
        waitFor(() -> seek.getProgress() == points.size());
        assertEquals(points.get(points.size() - 1), vehicle.getPosition());
        assertEquals(View.VISIBLE, root.findViewById(R.id.play).getVisibility());

        // An end without a known place offers to create one there (mode 2, the address filled in).
        boolean startIsPlace = trip.getAsJsonObject("first").has("placeTitle");
        // If the trip's first point has a placeTitle, the start is a known place and the end is
        // tried; otherwise the start is.
        Marker end = find(map, startIsPlace ? "End" : "Start", false);
        map.performMarkerClick(end);
        assertEquals(View.VISIBLE, map.getInfoWindowView().findViewById(R.id.tv_trip_marker_add_place).getVisibility());
        // The info window, with its add-place text visible, opens a PlaceCreateDialog when
        // clicked; that dialog is dismissed before the replay is closed.
        map.performInfoWindowClick(end);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PlaceCreateDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // Closing the replay lets the next trip open its own.
        root.findViewById(R.id.header_home_logo).performClick();
        waitFor(() -> detail.getSupportFragmentManager().findFragmentByTag("gmap") == null);
    }
}
