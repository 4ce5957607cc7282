/*
 * Drives three tabs of AssetDetailActivity for asset a1 against the test server: alerts (paging,
 * type filter, the alert map), settings (speed and ignition, notification title, driver and
 * tracker detach and attach) and documents (adding one with a photo, editing it, and retrying a
 * failed upload). Each test acts on views and dialogs, then waits for the named request the action
 * should cause. It checks that request's query or body and the server's stored data. Most tests
 * then build a fresh screen with reopen, so a value that shows again must have been stored, not
 * just kept in memory.
 */
package com.cyrobex.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyrobex.track.dialog.AlertMapDialog;
import com.cyrobex.track.dialog.AttachListAssetDialog;
import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.dialog.TrackerAttachDialog;
import com.cyrobex.track.helper.ImagePickHelper;
import com.cyrobex.track.model.DocTypeSearch;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;

/** The alerts, documents and settings tabs of one asset. */
public class AssetTabsTest extends AppTest {
    /** Signs in and opens the asset screen as the main screen does, on the given tab (a1: 3 alerts, 4 documents, 5 settings). */
    AssetDetailActivity openAsset(String id, int tab) {
        // Signing in comes first; reopen skips it, so a second screen in the same test reuses the
        // signed-in state.
        signIn();
        return reopen(id, tab);
    }

    AssetDetailActivity reopen(String id, int tab) {
        Intent i = new Intent(app, AssetDetailActivity.class).putExtra("data", id).putExtra("tabSelected", tab);
        AssetDetailActivity a = Robolectric.buildActivity(AssetDetailActivity.class, i).setup().get();
        // Unlike AssetScreenTest.openAsset, this waits only for the asset and not for the pager's
        // current tab; each test then waits for the views it needs.
        waitFor(() -> a.getAsset() != null);
        return a;
    }

    @Test
    public void alertsOfAnAssetFilterByTypeAndOpenTheirPlaceOnAMap() {
        AssetDetailActivity a = openAsset("a1", 3);
        ListView list = a.findViewById(R.id.alerts_listView);
        // The list fills after the alerts request returns, so counts are read only once the
        // adapter is non-empty.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The tab asks only for this asset's alerts by sending its id in asset_ids.
        assertEquals("a1", server.lastRequest("alerts").query.get("asset_ids"));
        // the next page comes when the last row shows
        assertEquals(20, list.getAdapter().getCount());
        // Measuring and laying out a list 40000 pixels tall puts every row of the first 20 on
        // screen, the last one included. That triggers the next page, whose request carries pn 1.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        waitFor(() -> list.getAdapter().getCount() > 20);
        assertEquals("1", server.lastRequest("alerts").query.get("pn"));

        a.findViewById(R.id.iv_filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        ViewGroup rows = filter.findViewById(R.id.ll_filter);
        // The dialog builds one row per alert type, so the row is matched by its label text rather
        // than its position.
        for (int r = 0; r < rows.getChildCount(); r++) {
            TextView name = rows.getChildAt(r).findViewById(R.id.tv_filter_name);
            if (name.getText().toString().equals("Over speed")) ((CheckBox) rows.getChildAt(r).findViewById(R.id.cb_filter)).setChecked(true);
        }
        // Counting the alerts requests made so far lets the wait tell the filtered request apart
        // from the paging ones already recorded.
        int before = server.requests("alerts").size();
        filter.findViewById(R.id.tv_apply).performClick();
        waitFor(() -> server.requests("alerts").size() > before && a.findViewById(R.id.ll_filter_list).isShown());
        // The ticked label is sent as overspeed in alert_types, and the chosen type then shows as
        // a chip titled Over speed.
        assertEquals("overspeed", server.lastRequest("alerts").query.get("alert_types"));
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals("Over speed", ((TextView) a.findViewById(R.id.tv_geo_title)).getText().toString());

        // getView builds the first row afresh; clicking it opens the dialog tagged alert_map,
        // which the next wait looks up.
        list.getAdapter().getView(0, null, list).performClick();
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("alert_map") != null);
        AlertMapDialog map = (AlertMapDialog) a.getSupportFragmentManager().findFragmentByTag("alert_map");
        // The map arrives through a callback, so a one-element array holds it. The wait also
        // covers the marker being added after the map is ready; one alert gives exactly one
        // marker.
        GoogleMap[] g = new GoogleMap[1];
        ((SupportMapFragment) map.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> g[0] = m);
        waitFor(() -> g[0] != null && !g[0].getMarkers().isEmpty());
        assertEquals(1, g[0].getMarkers().size());
    }

    @Test
    public void changedSettingsAreStoredAndShownAgainOnReopening() {
        // a1 starts with max speed 45 and ignition alerts on, and the waits confirm both before
        // anything is edited.
        AssetDetailActivity a = openAsset("a1", 5);
        EditText maxSpeed = a.findViewById(R.id.etv_maxSpeed);
        waitFor(() -> "45".equals(maxSpeed.getText().toString()));
        assertTrue(((CheckBox) a.findViewById(R.id.cb_ignition)).isChecked());
        maxSpeed.setText("70");
        ((CheckBox) a.findViewById(R.id.cb_ignition)).setChecked(false);
        // Apply sends update_asset_settings; the values it stored are read back from the server
        // data at the end.
        a.findViewById(R.id.btn_apply).performClick();
        waitFor(() -> server.lastRequest("update_asset_settings") != null);

        ((EditText) a.findViewById(R.id.et_notification_title)).setText("");
        // An empty title is refused with the toast Enter title before the real title is saved.
        a.findViewById(R.id.tv_save_notification_setting).performClick();
        assertEquals("Enter title", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_notification_title)).setText("Truck & driver are near");
        // The ampersand in the title is kept, as the stored nMsg and the reopened field assert
        // below.
        a.findViewById(R.id.tv_save_notification_setting).performClick();
        waitFor(() -> server.lastRequest("asset/notification/update") != null);

        // the driver: detach after confirming, then attach one from the list
        a.findViewById(R.id.iv_reset_driver).performClick();
        // Detaching goes through the Confirm dialog; once it is done, the attach icon is shown in
        // place of the reset icon.
        confirm(a);
        waitFor(() -> server.lastRequest("driver/dettach") != null && a.findViewById(R.id.iv_attach_driver).isShown());
        a.findViewById(R.id.iv_attach_driver).performClick();
        // Tapping attach requests driver/search/list and shows the drivers in an
        // AttachListAssetDialog. The first one is picked and confirmed, after which
        // iv_reset_driver shows again.
        waitFor(() -> server.lastRequest("driver/search/list") != null && ShadowDialog.getLatestDialog() instanceof AttachListAssetDialog);
        ListView drivers = ShadowDialog.getLatestDialog().findViewById(R.id.lv_route_name);
        waitFor(() -> drivers.getAdapter() != null && drivers.getAdapter().getCount() > 0);
        drivers.getAdapter().getView(0, null, drivers).performClick();
        confirm(a);
        waitFor(() -> server.lastRequest("driver/attach") != null && a.findViewById(R.id.iv_reset_driver).isShown());

        // the tracker: detach after confirming, then attach a free one from the list
        TextView tracker = a.findViewById(R.id.tv_asset_status);
        // The same view, tv_attached_attached, detaches an attached tracker and, once none is
        // attached, opens the list of free trackers. tv_asset_status shows which state holds.
        a.findViewById(R.id.tv_attached_attached).performClick();
        confirm(a);
        waitFor(() -> server.lastRequest("asset/deattach") != null && tracker.getText().toString().equals("No tracker attached"));
        a.findViewById(R.id.tv_attached_attached).performClick();
        waitFor(() -> server.lastRequest("asset/trackers") != null && ShadowDialog.getLatestDialog() instanceof TrackerAttachDialog);
        ListView free = ShadowDialog.getLatestDialog().findViewById(R.id.lv_geo_name);
        // Picks the first free tracker; attaching also needs confirming.
        free.getAdapter().getView(0, null, free).performClick();
        confirm(a);
        waitFor(() -> server.lastRequest("asset/attach") != null && tracker.getText().toString().equals("Tracker attached"));

        // Reads the first stored asset and checks what the requests wrote: maxSpeed as a number,
        // the title as nMsg, and driverId equal to the id sent by driver/attach.
        Map<String, Object> stored = ((List<Map<String, Object>>) server.data().get("assets")).get(0);
        assertEquals(70L, ((Number) ((Map<String, Object>) stored.get("alertSettings")).get("maxSpeed")).longValue());
        assertEquals("Truck & driver are near", stored.get("nMsg"));
        assertEquals(server.lastRequest("driver/attach").query.get("driver_id"), stored.get("driverId"));

        // A fresh activity loads everything from the server again, so matching values prove they
        // were stored.
        AssetDetailActivity again = reopen("a1", 5);
        EditText maxSpeed2 = again.findViewById(R.id.etv_maxSpeed);
        waitFor(() -> "70".equals(maxSpeed2.getText().toString()));
        assertFalse(((CheckBox) again.findViewById(R.id.cb_ignition)).isChecked());
        assertEquals("Truck & driver are near", ((EditText) again.findViewById(R.id.et_notification_title)).getText().toString());
        assertTrue(again.findViewById(R.id.iv_reset_driver).isShown());
    }

    /** Taps "yes" on the confirm dialog that is showing. */
    void confirm(AssetDetailActivity a) {
        // The dialog is a fragment tagged Confirm that is added after the click, so the test waits
        // for it before pressing its button.
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("Confirm") != null);
        ((ConfirmDialog) a.getSupportFragmentManager().findFragmentByTag("Confirm")).getView().findViewById(R.id.btn_cancel).performClick();
    }

    @Test
    public void aNewDocumentWithAPhotoIsStoredShownAgainOnReopeningAndEdited() throws Exception {
        // a1 starts with 2 documents.
        AssetDetailActivity a = openAsset("a1", 4);
        ListView list = a.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter().getCount() == 2);

        a.findViewById(R.id.iv_add).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        waitFor(() -> form.findViewById(R.id.sv_root).isShown());
        // Opening the form requests document types for the VEHICLE entity. The type spinner is
        // filled from that reply, and its position 2 holds Insurance.
        assertEquals("VEHICLE", server.lastRequest("document/type/search/list").query.get("document_type_entity"));
        Spinner type = form.findViewById(R.id.spn_type);
        type.setSelection(2);
        assertEquals("Insurance", ((DocTypeSearch) type.getSelectedItem()).getValue());
        ((EditText) form.findViewById(R.id.et_title)).setText("Insurance 2027");
        // The expiry is set through the DatePickerDialog, whose positive button writes the date
        // into the form.
        form.findViewById(R.id.rl_expiry_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2027, 5, 30);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Adding a file goes through pickPhoto, after which a caption dialog asks for a name. The
        // caption travels as the file's status in the upload body.
        form.findViewById(R.id.ll_add_doc).performClick();
        pickPhoto(a);
        Dialog caption = ShadowDialog.getLatestDialog();
        ((EditText) caption.findViewById(R.id.et_list_data)).setText("Front page");
        caption.findViewById(R.id.ll_add).performClick();
        // Done uploads the photo once and then posts vehicle/document/upload; the form closes
        // after that, and the list grows to 3 rows.
        form.findViewById(R.id.iv_done).performClick();
        waitFor(() -> !form.isShowing());

        Map<String, Object> sent = server.lastRequest("vehicle/document/upload").bodyMap();
        List<Map<String, Object>> docs = (List<Map<String, Object>>) sent.get("docs");
        assertEquals("Front page", docs.get(0).get("status"));
        // The file's url in the document body contains document, and exactly one upload request
        // was made.
        assertTrue(server.requests("upload").size() == 1 && docs.get(0).get("url").toString().contains("document"));
        waitFor(() -> list.getAdapter().getCount() == 3);

        AssetDetailActivity again = reopen("a1", 4);
        ListView list2 = again.findViewById(R.id.list_view);
        waitFor(() -> list2.getAdapter().getCount() == 3);
        // The new document is the third row of the reopened list.
        View row = list2.getAdapter().getView(2, null, list2);
        assertEquals("Insurance 2027", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("the asset screen has no delete", View.GONE, row.findViewById(R.id.iv_delete).getVisibility());

        // edit: the saved document fills the form; a new comment is stored with the same file
        row.findViewById(R.id.iv_edit).performClick();
        // The edit form is filled from the saved document, so the title appearing shows that it
        // has loaded.
        Dialog edit = ShadowDialog.getLatestDialog();
        EditText title = edit.findViewById(R.id.et_title);
        waitFor(() -> "Insurance 2027".equals(title.getText().toString()));
        ((EditText) edit.findViewById(R.id.et_comment)).setText("Renewed");
        // Saving makes the screen request vehicle/document/list again. The count lets the wait see
        // that new request, and the row count stays 3 because this is an edit, not a new document.
        int lists = server.requests("vehicle/document/list").size();
        edit.findViewById(R.id.iv_done).performClick();
        waitFor(() -> !edit.isShowing() && server.requests("vehicle/document/list").size() > lists && list2.getAdapter().getCount() == 3);
        // The stored document is found by its title: its comment has changed, while its file keeps
        // the url from the first upload.
        Map<String, Object> stored = ((List<Map<String, Object>>) server.data().get("documents")).stream().filter(d -> "Insurance 2027".equals(d.get("title"))).findFirst().get();
        assertEquals("Renewed", stored.get("comment"));
        assertEquals(docs.get(0).get("url"), ((List<Map<String, Object>>) stored.get("docs")).get(0).get("url"));
    }

    @Test
    public void theDocumentFormSendsNothingWithoutAnExpiryAndRetriesAFailedUpload() throws Exception {
        AssetDetailActivity a = openAsset("a1", 4);
        a.findViewById(R.id.iv_add).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        waitFor(() -> form.findViewById(R.id.sv_root).isShown());
        ((Spinner) form.findViewById(R.id.spn_type)).setSelection(1);
        ((EditText) form.findViewById(R.id.et_title)).setText("RC 2027");
        form.findViewById(R.id.iv_done).performClick();
        // Done without an expiry date shows the toast Document expiry date, and nothing is sent.
        assertEquals("Document expiry date", ShadowToast.getTextOfLatestToast());

        // Accepting the picker without changing it keeps its preset day, which is enough to fill
        // the expiry.
        form.findViewById(R.id.rl_expiry_date).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        form.findViewById(R.id.ll_add_doc).performClick();
        pickPhoto(a);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_add).performClick();
        // the shrunk photo can't be read when the upload starts: the upload fails and is offered again
        File photo = new File(ImagePickHelper.getPaths()), away = new File(photo.getPath() + ".away");
        assertTrue(photo.renameTo(away));
        form.findViewById(R.id.iv_done).performClick();
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("Confirm") != null);
        // The failure comes before any upload request reaches the server, and the retry is offered
        // through the Confirm dialog.
        assertEquals(0, server.requests("upload").size());
        // Putting the file back before confirming lets the retry go through: one upload, then the
        // document body with title RC 2027.
        assertTrue(away.renameTo(photo));
        confirm(a);
        waitFor(() -> !form.isShowing());
        assertEquals(1, server.requests("upload").size());
        assertEquals("RC 2027", server.lastRequest("vehicle/document/upload").bodyMap().get("title"));
    }
}
