package com.cyrobex.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrobex.track.dialog.AlertMapDialog;
import com.cyrobex.track.dialog.ConfirmDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The alerts, documents and settings tabs of one asset. */
public class AssetTabsTest extends AppTest {
    /** Signs in and opens the asset screen as the main screen does, on the given tab (a1: 3 alerts, 4 documents, 5 settings). */
    AssetDetailActivity openAsset(String id, int tab) {
        signIn();
        return reopen(id, tab);
    }

    AssetDetailActivity reopen(String id, int tab) {
        Intent i = new Intent(app, AssetDetailActivity.class).putExtra("data", id).putExtra("tabSelected", tab);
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

    @Test
    public void changedSettingsAreStoredAndShownAgainOnReopening() {
        AssetDetailActivity a = openAsset("a1", 5);
        EditText maxSpeed = a.findViewById(R.id.etv_maxSpeed);
        waitFor(() -> "45".equals(maxSpeed.getText().toString()));
        assertTrue(((CheckBox) a.findViewById(R.id.cb_ignition)).isChecked());
        maxSpeed.setText("70");
        ((CheckBox) a.findViewById(R.id.cb_ignition)).setChecked(false);
        a.findViewById(R.id.btn_apply).performClick();
        waitFor(() -> server.lastRequest("update_asset_settings") != null);
        assertEquals(70.0, ((Number) server.lastRequest("update_asset_settings").bodyMap().get("maxSpeed")).doubleValue(), 0);

        ((EditText) a.findViewById(R.id.et_notification_title)).setText("Truck is near you");
        a.findViewById(R.id.tv_save_notification_setting).performClick();
        waitFor(() -> server.lastRequest("asset/notification/update") != null);

        // the driver: detach after confirming
        a.findViewById(R.id.iv_reset_driver).performClick();
        confirm(a);
        waitFor(() -> server.lastRequest("driver/dettach") != null && a.findViewById(R.id.iv_attach_driver).isShown());

        AssetDetailActivity again = reopen("a1", 5);
        EditText maxSpeed2 = again.findViewById(R.id.etv_maxSpeed);
        waitFor(() -> "70".equals(maxSpeed2.getText().toString()));
        assertFalse(((CheckBox) again.findViewById(R.id.cb_ignition)).isChecked());
        assertEquals("Truck is near you", ((EditText) again.findViewById(R.id.et_notification_title)).getText().toString());
        assertTrue(again.findViewById(R.id.iv_attach_driver).isShown());
    }

    /** Taps "yes" on the confirm dialog that is showing. */
    void confirm(AssetDetailActivity a) {
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("Confirm") != null);
        ((ConfirmDialog) a.getSupportFragmentManager().findFragmentByTag("Confirm")).getView().findViewById(R.id.btn_cancel).performClick();
    }
}
