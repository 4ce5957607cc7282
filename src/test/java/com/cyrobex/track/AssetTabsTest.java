package com.cyrobex.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrobex.track.dialog.AlertMapDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The alerts, documents and settings tabs of one asset. */
public class AssetTabsTest extends AppTest {
    /** Opens the asset screen as the main screen does, on the given tab (a1: 3 alerts, 4 documents, 5 settings). */
    AssetDetailActivity openAsset(String id, int tab) {
        BaseActivity base = signIn();
        Intent i = new Intent(base, AssetDetailActivity.class).putExtra("data", id).putExtra("tabSelected", tab);
        AssetDetailActivity a = Robolectric.buildActivity(AssetDetailActivity.class, i).setup().get();
        waitFor(() -> a.getAsset() != null);
        return a;
    }

    @Test
    public void alertsOfAnAssetFilterByTypeAndOpenTheirPlaceOnAMap() {
        AssetDetailActivity a = openAsset("a1", 3);
        ListView list = a.findViewById(R.id.alerts_listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals("a1", server.lastRequest("alerts").query.get("asset_ids"));

        a.findViewById(R.id.iv_filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        ViewGroup rows = filter.findViewById(R.id.ll_filter);
        for (int r = 0; r < rows.getChildCount(); r++) {
            TextView name = rows.getChildAt(r).findViewById(R.id.tv_filter_name);
            if (name.getText().toString().equals("Over speed")) ((CheckBox) rows.getChildAt(r).findViewById(R.id.cb_filter)).setChecked(true);
        }
        int before = server.requests("alerts").size();
        filter.findViewById(R.id.tv_apply).performClick();
        waitFor(() -> server.requests("alerts").size() > before && a.findViewById(R.id.ll_filter_list).isShown());
        assertEquals("overspeed", server.lastRequest("alerts").query.get("alert_types"));
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals("Over speed", ((TextView) a.findViewById(R.id.tv_geo_title)).getText().toString());

        list.getAdapter().getView(0, null, list).performClick();
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("alert_map") != null);
        AlertMapDialog map = (AlertMapDialog) a.getSupportFragmentManager().findFragmentByTag("alert_map");
        GoogleMap[] g = new GoogleMap[1];
        ((SupportMapFragment) map.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> g[0] = m);
        waitFor(() -> g[0] != null && !g[0].getMarkers().isEmpty());
        assertEquals(1, g[0].getMarkers().size());
    }
}
