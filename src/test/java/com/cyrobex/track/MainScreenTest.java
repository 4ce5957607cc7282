/*
 * Checks the signed-in main screen and app start under Robolectric. The drawer must show one group
 * per customer channel. Choosing logout and confirming must return to LoginActivity with the
 * current user cleared. A stored sign-in must send StartActivity to BaseActivity, and a blocked
 * server must send it to a web page that leads on to login.
 */
package com.cyrobex.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.ExpandableListView;

import androidx.fragment.app.DialogFragment;

import com.cyrobex.track.response.AppChannel;
import com.cyrobex.track.response.ChannelType;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainScreenTest extends AppTest {
    @Test
    public void theMainScreenListsTheChannelsAndSignsOut() {
        BaseActivity base = signIn();
        ExpandableListView menu = base.findViewById(R.id.listView);
        assertEquals(app.getConfig().getCustomer().getChannels().size(), menu.getExpandableListAdapter().getGroupCount());

        // The last channel of type logout wins; with none, null is passed on to
        // onMenuItemSelected.
        AppChannel logout = null;
        for (AppChannel channel : app.getConfig().getCustomer().getChannels()) {
            if (channel.getChannelType() == ChannelType.logout) logout = channel;
        }
        base.onMenuItemSelected(logout);
        waitFor(() -> confirmDialog(base) != null);
        // Clicking the view with id btn_cancel is what this test expects to carry out the
        // sign-out, as the asserts below show.
        confirmDialog(base).getView().findViewById(R.id.btn_cancel).performClick();
        LoginActivity login = next(base, LoginActivity.class);
        assertNotNull(login);
        assertNull(app.getCurrentUser());
        assertNotNull(server.lastRequest("logout"));
    }

    @Test
    public void aStoredUserStartsOnTheMainScreen() {
        signIn();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertNotNull(next(start, BaseActivity.class));
    }

    @Test
    public void aBlockedAppShowsTheBlockPage() {
        server.block(true);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        AppBlockActivity block = next(start, AppBlockActivity.class);
        android.webkit.WebView web = findWebView(block.getWindow().getDecorView());
        assertEquals(server.baseUrl() + "/page/block", org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());
        // The test expects that handing this URL to the block page's WebViewClient moves the app
        // past the block to LoginActivity.
        org.robolectric.Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "trackolap://skip_update");
        assertNotNull(next(block, LoginActivity.class));
    }

    /**
     * Returns the first ConfirmDialog that has created its view, so waitFor keeps polling until
     * the dialog is laid out; returns null while there is none.
     */
    private DialogFragment confirmDialog(BaseActivity base) {
        for (androidx.fragment.app.Fragment f : base.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.cyrobex.track.dialog.ConfirmDialog && f.getView() != null) return (DialogFragment) f;
        }
        return null;
    }

    /**
     * Depth-first search in child order that checks the given view before its children; returns
     * the first WebView it meets, or null.
     */
    private android.webkit.WebView findWebView(android.view.View view) {
        if (view instanceof android.webkit.WebView) return (android.webkit.WebView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.webkit.WebView found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
