/*
 * Robolectric tests of the admin screens. Each test signs in, opens a menu channel the way the
 * drawer does, and drives dialogs and list rows by clicking their views. It then checks both the
 * rows shown and the records or query parameters the test server holds. Asynchronous work is
 * awaited through waitFor conditions, and one test also idles the main looper. Some tests add
 * server records inside a block synchronized on server.data() before signing in, so that a list
 * needs more than its first page of 20 rows.
 */
package com.cyrobex.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Spinner;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.cyrobex.track.fragment.DocumentListFragment;
import com.cyrobex.track.fragment.DriverFragment;
import com.cyrobex.track.fragment.UserListFragment;
import com.cyrobex.track.fragment.asset.AssetGroupFragment;
import com.cyrobex.track.fragment.asset.TrackerListFragment;
import com.cyrobex.track.response.AppChannel;
import com.cyrobex.track.response.ChannelType;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import backend.J;

/**
 * app, server, signIn, waitFor, rebuilt and pickPhoto are inherited from AppTest, since nothing
 * here declares them.
 */
public class AdminTest extends AppTest {
    /** Opens a menu channel as the drawer does and waits until its screen is in the content frame. */
    private <T extends Fragment> T open(BaseActivity base, ChannelType type, Class<T> screen) {
        // Every configured channel of the matching type is selected. If none matches, nothing is
        // selected and the wait below cannot succeed.
        for (AppChannel channel : app.getConfig().getCustomer().getChannels()) {
            if (channel.getChannelType() == type) base.onMenuItemSelected(channel);
        }
        // The screen is returned from a fresh lookup once isInstance has held, so the cast matches
        // the type just checked.
        waitFor(() -> screen.isInstance(base.getSupportFragmentManager().findFragmentById(R.id.content_frame)));
        return screen.cast(base.getSupportFragmentManager().findFragmentById(R.id.content_frame));
    }

    private static String rowText(ListView list, int position, int id) {
        // Builds a new row with a null convertView, so the text comes from the adapter's data and
        // not from a row the list has drawn.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private Map<String, Object> stored(String list, String field, String value) {
        // The first record whose field equals value wins. Null means no record has that value,
        // which the delete tests use to prove a removal.
        for (Map<String, Object> o : J.l(server.data(), list)) if (value.equals(J.s(o, field))) return o;
        return null;
    }

    @Test
    public void assetGroupsAreListedCreatedAndRenamed() {
        BaseActivity base = signIn();
        AssetGroupFragment groups = open(base, ChannelType.asset_groups, AssetGroupFragment.class);
        ListView list = groups.getView().findViewById(R.id.lv_asset_group);
        // Two groups exist before any are added; row 0 is the group named North depot.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("North depot", rowText(list, 0, R.id.tv_title));

        View add = base.findViewById(R.id.iv_create);
        assertEquals(View.VISIBLE, add.getVisibility());
        // The add icon sits in the activity's header, not in the fragment, so it is found through
        // base.
        add.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_add_asset_group)).setText("Night shift");
        dialog.findViewById(R.id.btn_create).performClick();
        // Creating a group replaces the screen. The wait needs a new AssetGroupFragment instance
        // (f != groups) with three rows, so the old list reference is stale from here on.
        waitFor(() -> {
            Fragment f = base.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            return f != groups && f instanceof AssetGroupFragment && ((ListView) f.getView().findViewById(R.id.lv_asset_group)).getAdapter().getCount() == 3;
        });
        assertNotNull(stored("groups", "title", "Night shift"));
        // Both the sent query parameter group_title and the stored record are checked.
        assertEquals("Night shift", server.lastRequest("asset/group/create").query.get("group_title"));

        AssetGroupFragment again = (AssetGroupFragment) base.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ListView list2 = again.getView().findViewById(R.id.lv_asset_group);
        // The test expects the new group as the third of three rows; its edit icon opens the same
        // dialog, prefilled with the current title.
        list2.getAdapter().getView(2, null, list2).findViewById(R.id.iv_edit).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        assertEquals("Night shift", ((EditText) rename.findViewById(R.id.et_add_asset_group)).getText().toString());
        ((EditText) rename.findViewById(R.id.et_add_asset_group)).setText("Night crew");
        rename.findViewById(R.id.btn_create).performClick();
        // The rename is confirmed only through the title the server stores.
        waitFor(() -> stored("groups", "title", "Night crew") != null);
    }
    @Test
    public void aFailedCreateLeavesPagingOpenAndASearchKeepsLaterPagesFiltered() {
        // Adding 25 groups to the 2 already there gives 27, so the first page shows 20 rows and
        // more remain.
        synchronized (server.data()) {
            for (int i = 1; i <= 25; i++) J.l(server.data(), "groups").add(J.map("id", "gx" + i, "customerId", "c1", "title", "Bay " + i));
        }
        BaseActivity base = signIn();
        AssetGroupFragment groups = open(base, ChannelType.asset_groups, AssetGroupFragment.class);
        ListView list = groups.getView().findViewById(R.id.lv_asset_group);
        waitFor(() -> list.getAdapter().getCount() == 20);

        base.findViewById(R.id.iv_create).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_add_asset_group)).setText("North depot");
        dialog.findViewById(R.id.btn_create).performClick();
        // A duplicate title must come back as a toast with exactly this text. The test then
        // dismisses the dialog itself.
        waitFor(() -> "A group named North depot already exists.".equals(ShadowToast.getTextOfLatestToast()));
        dialog.dismiss();

        // the one match on the first page leaves the list short, so the next page is asked for
        int asked = server.requests("asset/group/list").size();
        // On this screen the search box lives in the fragment's view; the users screen's box is
        // found through the activity.
        EditText search = groups.getView().findViewById(R.id.et_ast_gr_search);
        search.setText("north");
        // Calling onEditorAction with IME_ACTION_SEARCH starts the search as the keyboard's search
        // key would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Only list requests made after the search count, and the latest one must have its reply.
        waitFor(() -> server.requests("asset/group/list").size() > asked && server.lastRequest("asset/group/list").reply != null);
        // Half a second of main-looper time lets the reply reach the adapter. Of 27 groups only
        // North depot matches, and the failed create added no second one, so one row remains.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("North depot", rowText(list, 0, R.id.tv_title));
    }

    @Test
    public void trackersAreListedWithIconRowsInfoAndDetails() {
        BaseActivity base = signIn();
        TrackerListFragment trackers = open(base, ChannelType.trackers, TrackerListFragment.class);
        ListView list = trackers.getView().findViewById(R.id.lv_trackers);
        // Seven trackers are listed, and row 0 is built fresh to inspect its layout.
        waitFor(() -> list.getAdapter().getCount() == 7);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("GT06N 3809", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        // an attached tracker has two icon rows (live state, plan), each with its icon
        LinearLayout icons = row.findViewById(R.id.ll_parent_icons);
        // There are two icon rows, and the second holds exactly one icon.
        assertEquals(2, icons.getChildCount());
        assertEquals(1, ((ViewGroup) icons.getChildAt(1)).getChildCount());
        LinearLayout info = row.findViewById(R.id.ll_info);
        // The first info entry's value view shows this number for the tracker in row 0.
        assertEquals("356938035643809", ((TextView) info.getChildAt(0).findViewById(R.id.tv_value)).getText().toString());

        row.findViewById(R.id.iv_location).performClick();
        // The location icon must add a fragment tagged genMap to the activity.
        waitFor(() -> base.getSupportFragmentManager().findFragmentByTag("genMap") != null);

        row.performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        // The type is read only after ll_container has become visible.
        waitFor(() -> details.findViewById(R.id.ll_container).getVisibility() == View.VISIBLE);
        assertEquals("GT06N", ((TextView) details.findViewById(R.id.tv_type)).getText().toString());
        // The did query parameter ties the details dialog to tracker t1, the one in row 0.
        assertEquals("t1", server.lastRequest("device/details").query.get("did"));
    }
    @Test
    public void driversAreListedAddedAndEdited() {
        BaseActivity base = signIn();
        DriverFragment drivers = open(base, ChannelType.driver, DriverFragment.class);
        ListView list = drivers.getView().findViewById(R.id.list_view);
        // Three drivers are listed at the start, with Suresh Babu in row 0.
        waitFor(() -> list.getAdapter().getCount() == 3);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Suresh Babu", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());

        base.findViewById(R.id.iv_create).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.et_name)).setText("Vikram Rao");
        ((EditText) add.findViewById(R.id.et_contact)).setText("9876543210");
        ((EditText) add.findViewById(R.id.et_address)).setText("Hebbal, Bengaluru");
        // rl_done submits the form. The wait needs both the dialog closed and a fourth row.
        add.findViewById(R.id.rl_done).performClick();
        waitFor(() -> !add.isShowing() && list.getAdapter().getCount() == 4);
        Map<String, Object> stored = stored("drivers", "name", "Vikram Rao");
        // The stored record must carry the contact and address exactly as typed.
        assertEquals("9876543210", J.s(stored, "contact"));
        assertEquals("Hebbal, Bengaluru", J.s(stored, "address"));

        // a row opens the driver for editing, filled from the server
        list.getAdapter().getView(0, null, list).findViewById(R.id.ll_container).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        EditText name = edit.findViewById(R.id.et_name);
        // The edit form is filled from the server, so the test waits for the name before reading
        // it.
        waitFor(() -> name.getText().length() > 0);
        assertEquals("Suresh Babu", name.getText().toString());
        assertEquals("Manju", ((EditText) edit.findViewById(R.id.et_helper_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_address)).setText("Yelahanka, Bengaluru");
        edit.findViewById(R.id.rl_done).performClick();
        waitFor(() -> !edit.isShowing());
        // The driver_id d1 shows that row 0 is the driver whose stored address is checked next.
        assertEquals("d1", server.lastRequest("driver/update").query.get("driver_id"));
        assertEquals("Yelahanka, Bengaluru", J.s(stored("drivers", "id", "d1"), "address"));
    }
    @Test
    public void accountDocumentsAreListedEditedAndDeleted() throws Exception {
        BaseActivity base = signIn();
        DocumentListFragment documents = open(base, ChannelType.documents, DocumentListFragment.class);
        ListView list = documents.getView().findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The list request's entity_id is the signed-in customer's id, c1.
        assertEquals("c1", server.lastRequest("emp/customer/document/list").query.get("entity_id"));
        assertEquals("Service contract", rowText(list, 0, R.id.tv_title));
        assertEquals(View.VISIBLE, base.findViewById(R.id.iv_create).getVisibility());

        list.getAdapter().getView(0, null, list).findViewById(R.id.ll_container).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        EditText title = edit.findViewById(R.id.et_title);
        waitFor(() -> title.getText().length() > 0);
        // Opening a document also searches the document types of the CUSTOMER entity.
        assertEquals("CUSTOMER", server.lastRequest("document/type/search/list").query.get("document_type_entity"));
        assertEquals("Annual tracking contract", ((EditText) edit.findViewById(R.id.et_comment)).getText().toString());
        title.setText("Service contract 2025");
        // iv_done submits the document form, which must close.
        edit.findViewById(R.id.iv_done).performClick();
        waitFor(() -> !edit.isShowing());
        assertEquals("doc5", server.lastRequest("emp/customer/document/update").query.get("document_id"));
        assertEquals("Service contract 2025", J.s(stored("documents", "id", "doc5"), "title"));
        // The list reloads with the new title and still holds one row.
        waitFor(() -> list.getAdapter().getCount() == 1 && rowText(list, 0, R.id.tv_title).equals("Service contract 2025"));

        // delete: the main screen asks first, takes the reply and reloads the list
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_delete).performClick();
        // The delete waits on a confirmation fragment that the activity holds under the tag
        // Confirm.
        waitFor(() -> base.getSupportFragmentManager().findFragmentByTag("Confirm") != null);
        ((DialogFragment) base.getSupportFragmentManager().findFragmentByTag("Confirm")).getView().findViewById(R.id.btn_cancel).performClick();
        // The delete request must be sent and the list must be emptied; the stored record must
        // then be gone.
        waitFor(() -> server.lastRequest("emp/customer/document/delete") != null && list.getAdapter().getCount() == 0);
        assertEquals(null, stored("documents", "id", "doc5"));

        // add: the header's add icon opens the form; a photo is picked in the channel, as on the asset screen
        base.findViewById(R.id.iv_create).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        // The test waits until the form's scroll root is shown before filling the spinner and
        // fields.
        waitFor(() -> add.findViewById(R.id.sv_root).isShown());
        ((Spinner) add.findViewById(R.id.spn_type)).setSelection(1);
        ((EditText) add.findViewById(R.id.et_title)).setText("Fleet contract 2027");
        ((EditText) add.findViewById(R.id.et_comment)).setText("Signed copy");
        // The expiry row opens a DatePickerDialog, and its positive button accepts the date it
        // shows.
        add.findViewById(R.id.rl_expiry_date).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        add.findViewById(R.id.ll_add_doc).performClick();
        pickPhoto(base);
        // ll_add is clicked in whichever dialog is newest after the photo is picked, not in the
        // form itself.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_add).performClick();
        add.findViewById(R.id.iv_done).performClick();
        waitFor(() -> !add.isShowing() && list.getAdapter().getCount() == 1);
        Map<String, Object> added = stored("documents", "title", "Fleet contract 2027");
        assertEquals("c1", J.s(added, "entityId"));
        // Exactly one file is stored with the new document.
        assertEquals(1, J.l(added, "docs").size());
        // Row 0 is the new document, because the only earlier one was deleted.
        assertEquals("Fleet contract 2027", rowText(list, 0, R.id.tv_title));
    }
    /**
     * Reads the list from whatever fragment is in the content frame now, so callers never keep a
     * list from a replaced screen.
     */
    private ListView userList(BaseActivity base) {
        Fragment users = base.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return users.getView().findViewById(R.id.lv_user);
    }

    /** Opens the add-user dialog from the header and looks the email up. */
    private Dialog lookUp(BaseActivity base, String email) {
        base.findViewById(R.id.iv_create).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.et_email)).setText(email);
        // Here tv_create runs the email lookup; in the filled dialog the same button creates or
        // saves the user.
        add.findViewById(R.id.tv_create).performClick();
        Spinner role = add.findViewById(R.id.spinner_role);
        // The lookup is done once the role spinner is visible with four roles loaded.
        waitFor(() -> role.getVisibility() == View.VISIBLE && role.getAdapter() != null && role.getAdapter().getCount() == 4);
        return add;
    }

    @Test
    public void usersAreListedSearchedAddedEditedAndDeleted() {
        BaseActivity base = signIn();
        open(base, ChannelType.admin, UserListFragment.class);
        waitFor(() -> userList(base).getAdapter().getCount() == 3);
        // A row shows the user's name with the role in parentheses.
        assertEquals("Asha Rao (Administrator)", rowText(userList(base), 0, R.id.tv_name));

        EditText search = base.findViewById(R.id.et_ast_gr_search);
        search.setText("meena");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> userList(base).getAdapter().getCount() == 1);
        // The query sends the typed text exactly as entered.
        assertEquals("meena", server.lastRequest("user/list").query.get("q"));

        Dialog add = lookUp(base, "kiran@northwind.test");
        ((EditText) add.findViewById(R.id.et_first_name)).setText("Kiran");
        ((EditText) add.findViewById(R.id.et_last_name)).setText("Das");
        ((EditText) add.findViewById(R.id.et_pass)).setText("Kiran@123");
        ((Spinner) add.findViewById(R.id.spinner_role)).setSelection(1);
        add.findViewById(R.id.tv_create).performClick();
        waitFor(() -> !add.isShowing() && userList(base).getAdapter().getCount() == 4);
        Map<String, Object> kiran = stored("users", "email", "kiran@northwind.test");
        // The stored password is the one typed into the form.
        assertEquals("Kiran@123", J.s(kiran, "password"));
        // Spinner position 1 is stored as role r1 under account c1; position 2 later gives r2.
        assertEquals("r1", J.s(J.m(kiran, "roles"), "c1"));

        // edit: the row opens the user, the role changes to Fleet manager
        int row = 0;
        while (!rowText(userList(base), row, R.id.tv_name).startsWith("Kiran")) row++;
        // Row indexes shift as users are added, so the test finds Kiran's row by name.
        userList(base).getAdapter().getView(row, null, userList(base)).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        Spinner role = edit.findViewById(R.id.spinner_role);
        // The edit dialog must preselect position 1, the role saved above, before the role is
        // changed.
        waitFor(() -> edit.findViewById(R.id.ll_container).getVisibility() == View.VISIBLE && role.getSelectedItemPosition() == 1);
        role.setSelection(2);
        edit.findViewById(R.id.tv_create).performClick();
        waitFor(() -> !edit.isShowing());
        // kiran is the record read before the edit, so this passes only if the server updates that
        // record in place.
        assertEquals("r2", J.s(J.m(kiran, "roles"), "c1"));

        // delete after confirming
        waitFor(() -> userList(base).getAdapter().getCount() == 4);
        // Kiran's row is found again after the list reloads with four users.
        int kiranRow = 0;
        while (!rowText(userList(base), kiranRow, R.id.tv_name).startsWith("Kiran")) kiranRow++;
        userList(base).getAdapter().getView(kiranRow, null, userList(base)).findViewById(R.id.iv_user_delete).performClick();
        waitFor(() -> base.getSupportFragmentManager().findFragmentByTag("Confirm") != null);
        ((DialogFragment) base.getSupportFragmentManager().findFragmentByTag("Confirm")).getView().findViewById(R.id.btn_cancel).performClick();
        // The test waits for the list to drop back to three rows; the record must then be gone
        // from the server.
        waitFor(() -> userList(base).getAdapter().getCount() == 3);
        assertEquals(null, stored("users", "email", "kiran@northwind.test"));
    }
    @Test
    public void laterPagesOfASearchKeepItsQueryWhileTheBoxIsRetyped() {
        // These are 25 users that match the search: a first page of 20 and 5 more.
        synchronized (server.data()) {
            for (int i = 1; i <= 25; i++) J.l(server.data(), "users").add(J.map("id", "ut" + i, "email", "tester" + i + "@northwind.test",
                    "firstName", "Tester", "lastName", String.valueOf(i), "accountId", "c1", "roles", J.map("c1", "r3"), "status", "Active"));
        }
        BaseActivity base = signIn();
        open(base, ChannelType.admin, UserListFragment.class);
        ListView list = userList(base);
        waitFor(() -> list.getAdapter().getCount() == 20);
        EditText search = base.findViewById(R.id.et_ast_gr_search);
        search.setText("tester");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The first row is checked as well as the count, because the unfiltered first page also
        // had 20 rows.
        waitFor(() -> list.getAdapter().getCount() == 20 && rowText(list, 0, R.id.tv_name).startsWith("Tester"));

        // The box is retyped without searching, and scrolling to the last row asks for the next
        // page. That request must still carry q=tester, and the list grows to 25.
        search.setText("asha");
        list.setSelection(19);
        waitFor(() -> list.getAdapter().getCount() == 25);
        assertEquals("tester", server.lastRequest("user/list").query.get("q"));
    }

    @Test
    public void aRecycledUserRowWithoutAPhotoShowsTheDefaultPicture() {
        synchronized (server.data()) {
            // Gives user u1 a thumbnail URL, so its row shows a loaded picture instead of the
            // default one.
            stored("users", "id", "u1").put("thumb", "{base}/img/user.png");
        }
        BaseActivity base = signIn();
        open(base, ChannelType.admin, UserListFragment.class);
        // getChildCount counts drawn rows, so this waits until the list has laid out all three.
        waitFor(() -> userList(base).getChildCount() == 3);
        ListView list = userList(base);
        View row = list.getChildAt(0);
        ImageView thumb = row.findViewById(R.id.iv_add_user_img);
        // The test waits until row 0 shows something other than the default drawable.
        waitFor(() -> shadowOf(thumb.getDrawable()).getCreatedFromResId() != R.drawable.user);
        // Row 0's view is reused for row 1, whose user has no photo. The image must go back to
        // R.drawable.user instead of keeping u1's picture.
        list.getAdapter().getView(1, row, list);
        assertEquals("Meena Iyer (Viewer)", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(R.drawable.user, shadowOf(thumb.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aDeleteConfirmationClosesWhenTheScreenIsRebuilt() {
        BaseActivity base = signIn();
        open(base, ChannelType.admin, UserListFragment.class);
        waitFor(() -> userList(base).getAdapter().getCount() == 3);
        userList(base).getAdapter().getView(2, null, userList(base)).findViewById(R.id.iv_user_delete).performClick();
        waitFor(() -> base.getSupportFragmentManager().findFragmentByTag("Confirm") != null);
        // The activity returned by rebuilt must end up without the Confirm fragment.
        BaseActivity turned = rebuilt(base);
        waitFor(() -> turned.getSupportFragmentManager().findFragmentByTag("Confirm") == null);
    }

    @Test
    public void anExistingUserJoinsWithoutTheFillerPassword() {
        BaseActivity base = signIn();
        open(base, ChannelType.admin, UserListFragment.class);
        waitFor(() -> userList(base).getAdapter().getCount() == 3);
        // The lookup of this existing account fills in the first name.
        Dialog add = lookUp(base, "transport@greenfield.test");
        assertEquals("Joseph", ((EditText) add.findViewById(R.id.et_first_name)).getText().toString());
        ((Spinner) add.findViewById(R.id.spinner_role)).setSelection(1);
        add.findViewById(R.id.tv_create).performClick();
        waitFor(() -> !add.isShowing() && userList(base).getAdapter().getCount() == 4);
        // The add request body must have no password key, and the server keeps the user's own
        // password.
        assertFalse(server.lastRequest("user/add").bodyMap().containsKey("password"));
        Map<String, Object> joseph = stored("users", "id", "u4");
        assertEquals("School@123", J.s(joseph, "password"));
        assertEquals("r1", J.s(J.m(joseph, "roles"), "c1"));
    }
    @Test
    public void theAssetPickerKeepsAUsersAssetsWhoseRowsWereNeverDrawn() {
        BaseActivity base = signIn();
        open(base, ChannelType.admin, UserListFragment.class);
        waitFor(() -> userList(base).getAdapter().getCount() == 3);
        int row = 0;
        while (!rowText(userList(base), row, R.id.tv_name).startsWith("Meena")) row++;
        userList(base).getAdapter().getView(row, null, userList(base)).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ViewGroup chips = edit.findViewById(R.id.ll_asset_share_details);
        // Meena shares two assets, shown as two chips once the asset row is visible.
        waitFor(() -> edit.findViewById(R.id.rl_asset).getVisibility() == View.VISIBLE && chips.getChildCount() == 2);

        // "Select" right away, before the picker's list has drawn any row
        edit.findViewById(R.id.iv_add_asset_list).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // tv_selected is clicked before the picker's list has drawn any row. The chips must stay
        // at two, with Truck 1234 still first.
        picker.findViewById(R.id.tv_selected).performClick();
        assertEquals(2, chips.getChildCount());
        assertEquals("Truck 1234", ((TextView) chips.getChildAt(0).findViewById(R.id.tv_geo_title)).getText().toString());
    }
}
