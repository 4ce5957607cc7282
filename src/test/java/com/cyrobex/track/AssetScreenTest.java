/*
 * Gives the asset-screen tests their shared steps. openAsset starts AssetDetailActivity with the
 * extras the main screen sends, then waits until the asset is loaded and the pager shows a tab
 * fragment. currentTab reads that fragment back from the pager's adapter, and mapIn resolves a map
 * fragment's GoogleMap. replyData and replyPoints parse the recorded server reply, so tests can
 * compare it with the points that drawn collects from the map's polylines.
 */
package com.cyrobex.track;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cyrobex.track.adapter.DeviceDetailPagerAdapter;
import com.cyrobex.track.fragment.GenericFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.android.gms.maps.model.LatLng;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Opens one asset's screen on a tab, as the main screen does, and reads its maps. */
public abstract class AssetScreenTest extends AppTest {

    /**
     * "data" carries the asset id and "tabSelected" the pager index; for example, AssetTripTest
     * passes 2 to land on the trips tab.
     */
    protected AssetDetailActivity openAsset(BaseActivity from, String assetId, int tab) {
        Intent intent = new Intent(from, AssetDetailActivity.class);
        intent.putExtra("data", assetId);
        intent.putExtra("tabSelected", tab);
        AssetDetailActivity detail = Robolectric.buildActivity(AssetDetailActivity.class, intent).setup().get();
        // setup() only drives the lifecycle, and the asset arrives from the server later. Blocking
        // until both the asset and the current tab exist keeps callers from casting or querying a
        // null tab.
        waitFor(() -> detail.getAsset() != null && currentTab(detail) != null);
        return detail;
    }

    protected GenericFragment currentTab(AssetDetailActivity detail) {
        ViewPager pager = detail.findViewById(R.id.pager);
        // Returns null while the pager or its adapter is not yet set, so openAsset can poll this
        // before the screen is ready instead of throwing.
        return pager == null || pager.getAdapter() == null ? null : ((DeviceDetailPagerAdapter) pager.getAdapter()).getCurrentFragment();
    }

    /** The map of the SupportMapFragment with this id in the fragment's children. */
    protected GoogleMap mapIn(Fragment host, int id) {
        SupportMapFragment mf = (SupportMapFragment) host.getChildFragmentManager().findFragmentById(id);
        // Looks among the host's children first, then in the manager that holds the host itself,
        // so the map is found whether the layout nests it inside the fragment or beside it.
        if (mf == null) mf = (SupportMapFragment) host.getParentFragmentManager().findFragmentById(id);
        GoogleMap[] map = new GoogleMap[1];
        // getMapAsync hands the map over through a callback, so a one-element array carries it out
        // of the lambda, and waitFor holds until the callback has run.
        mf.getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    /** The "data" points (lat, lng) of the server's reply to the last request of that name. */
    protected List<LatLng> replyPoints(String name) {
        List<LatLng> r = new ArrayList<>();
        // Each element of the reply's data array must be an object with numeric lat and lng. The
        // order is kept, so the list can be compared with drawn(map) point by point.
        for (JsonElement e : replyData(name)) {
            JsonObject o = e.getAsJsonObject();
            r.add(new LatLng(o.get("lat").getAsDouble(), o.get("lng").getAsDouble()));
        }
        return r;
    }

    protected JsonArray replyData(String name) {
        // Parses the raw reply text of the most recent recorded request with this name as a JSON
        // object and returns its "data" array.
        return JsonParser.parseString(server.lastRequest(name).reply).getAsJsonObject().getAsJsonArray("data");
    }

    /**
     * Concatenates the points of every polyline in the order getPolylines lists them, so several
     * segments read as one path.
     */
    protected static List<LatLng> drawn(GoogleMap map) {
        List<LatLng> all = new ArrayList<>();
        for (com.google.android.gms.maps.model.Polyline p : map.getPolylines()) all.addAll(p.getPoints());
        return all;
    }
}
