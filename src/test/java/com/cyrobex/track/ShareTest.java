/*
 * Robolectric tests of following a shared vehicle by code. They cover a code passed to
 * StartActivity, a typed code the server rejects, the live view following the server's reported
 * position, and a live view opened before the app has its config. The live-view tests fix the
 * server's clock and later move it on. serverPosition reads the expected position from the newest
 * answered asset/live/get reply in the server's request log. map() turns the fragment's
 * asynchronous map into a value the tests can wait for.
 */
package com.cyrobex.track;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

public class ShareTest extends AppTest {
    @Test
    public void aShareLinkOpensTheLiveViewOfItsCode() {
        // The share_code and share_medium extras send the app to ShareActivity with the code typed
        // in, and from there to ShareLiveActivity, whose intent carries the code as share_code.
        Intent link = new Intent(app, StartActivity.class)
                .putExtra("share_code", "NWTRK1").putExtra("share_medium", "share");
        StartActivity start = Robolectric.buildActivity(StartActivity.class, link).setup().get();
        ShareActivity share = next(start, ShareActivity.class);
        assertEquals("NWTRK1", ((EditText) share.findViewById(R.id.et_enter_code)).getText().toString());
        assertEquals("NWTRK1", nextIntent(share, ShareLiveActivity.class).getStringExtra("share_code"));
    }

    @Test
    public void aWrongCodeShowsTheServersMessage() {
        LoginActivity login = startToLogin();
        login.findViewById(R.id.tv_track_ride).performClick();
        ShareActivity share = next(login, ShareActivity.class);
        ((EditText) share.findViewById(R.id.et_enter_code)).setText("NOSUCH");
        share.findViewById(R.id.btn_track).performClick();
        // Both the check request and a toast are waited for; the toast's text comes from the
        // server's reply to asset/share/check.
        waitFor(() -> server.lastRequest("asset/share/check") != null && ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No live location is shared with this code.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theLiveViewShowsTheSharedVehicleWhereTheServerHasItAndMovesItOnTheNextPoll() {
        long t = todayAtTenPastSix();
        // With the clock fixed, the reported position depends only on it, so the next poll can be
        // made to report a new point by moving the clock.
        server.setNow(t);
        // startToLogin loads the app's config first; without it the live view goes to
        // StartActivity, as the last test shows.
        startToLogin();
        ShareLiveActivity live = Robolectric.buildActivity(ShareLiveActivity.class,
                new Intent(app, ShareLiveActivity.class).putExtra("share_code", "NWTRK1")).setup().get();
        GoogleMap map = map(live);
        waitFor(() -> !map.getMarkers().isEmpty());
        Marker marker = map.getMarkers().get(0);
        // The marker may appear before the reply is recorded in the log, so the reply is waited
        // for separately before the two are compared.
        waitFor(() -> server.lastRequest("asset/live/get").reply != null);
        LatLng first = serverPosition();
        assertEquals(first, marker.getPosition());
        assertEquals("KA01AB1234", ((TextView) live.findViewById(R.id.tv_header_no)).getText().toString());

        // Moving the clock on by 60000 ms, one minute, yields a different position. The wait then
        // needs all of these together: a new poll, an answered reply, a position unlike the first,
        // and the marker moved onto it.
        server.setNow(t + 60000);
        int polls = server.requests("asset/live/get").size();
        waitFor(() -> server.requests("asset/live/get").size() > polls && server.lastRequest("asset/live/get").reply != null
                && !serverPosition().equals(first)
                && marker.getPosition().equals(serverPosition()));
        assertEquals("asset/live/get", server.lastRequest("asset/live/get").name);
    }

    @Test
    public void aPollLeavesTheCameraWhereTheUserMovedIt() {
        server.setNow(todayAtTenPastSix());
        startToLogin();
        ShareLiveActivity live = Robolectric.buildActivity(ShareLiveActivity.class,
                new Intent(app, ShareLiveActivity.class).putExtra("share_code", "NWTRK1")).setup().get();
        GoogleMap map = map(live);
        waitFor(() -> !map.getMarkers().isEmpty()
                && live.findViewById(R.id.device_address_layout).getVisibility() == View.VISIBLE);
        // Running the main looper for three seconds lets work queued after the first fix run
        // before the camera is moved, so only later polls could undo the move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        LatLng elsewhere = new LatLng(12.5, 76.5);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(elsewhere, 10f));
        int polls = server.requests("asset/live/get").size();
        // More than polls + 1 means at least two polls since the move, and the idle that follows
        // gives the last reply time to be applied before the camera is checked.
        waitFor(() -> server.requests("asset/live/get").size() > polls + 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(elsewhere, map.getCameraPosition().target);
    }

    @Test
    public void theLiveViewRebuiltWithoutTheAppsConfigGoesThroughTheStartScreenBackToTheShare() {
        ShareLiveActivity live = Robolectric.buildActivity(ShareLiveActivity.class,
                new Intent(app, ShareLiveActivity.class).putExtra("share_code", "NWTRK1")).setup().get();
        // Built without startToLogin, the live view has no config and goes to StartActivity. That
        // screen passes the code on to ShareActivity under shareCode, not share_code.
        StartActivity start = next(live, StartActivity.class);
        assertEquals("NWTRK1", nextIntent(start, ShareActivity.class).getStringExtra("shareCode"));
    }

    /** 06:10 today in the account's time zone, a time the shared vehicle is away from any place. */
    private static long todayAtTenPastSix() {
        return java.time.LocalDate.now(java.time.ZoneId.of("Asia/Kolkata")).atTime(6, 10)
                .atZone(java.time.ZoneId.of("Asia/Kolkata")).toInstant().toEpochMilli();
    }

    private LatLng serverPosition() {
        java.util.List<backend.Backend.Request> asked = server.requests("asset/live/get");
        String reply = null;
        // Walks back from the newest asset/live/get request to the first one with a reply, since
        // the newest may still be unanswered. With no reply at all, Gson returns null and the
        // following line throws, so callers wait for a reply first.
        for (int i = asked.size() - 1; i >= 0 && reply == null; i--) reply = asked.get(i).reply;
        Map<?, ?> geo = (Map<?, ?>) new Gson().fromJson(reply, Map.class).get("geoData");
        // Gson parses JSON numbers into a Map as Double, which makes these casts hold.
        return new LatLng((Double) geo.get("lat"), (Double) geo.get("lng"));
    }

    private GoogleMap map(ShareLiveActivity live) {
        // A one-element array lets the callback store the map, since a local the lambda captures
        // must be effectively final. The wait lasts until getMapAsync has delivered it.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) live.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }
}
