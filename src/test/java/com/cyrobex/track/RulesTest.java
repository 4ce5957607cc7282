/*
 * Covers rules that apply across screens: starting against a stopped server offers a retry, a
 * cleared session signs the user out, login input is checked locally, and a role without create
 * rights gets no add icon. The tests use AppTest's server and sign-in helpers; the first test
 * replaces the shared server field with a new server on the same port.
 */
package com.cyrobex.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.Backend;

/** The shared rules every screen's replies and inputs go through (Utils.handleResponse, the validators). */
public class RulesTest extends AppTest {
    @Test
    public void anUnreachableServerOffersARetryThatContinuesTheStart() throws Exception {
        // The port is kept so the new server listens where the app already sends its requests.
        int port = server.port();
        server.stop();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        server = Backend.start(port);
        // The positive button is the retry, and it must carry the start on to the login screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(next(start, LoginActivity.class));
    }

    @Test
    public void anExpiredSessionSignsOut() {
        BaseActivity base = signIn();
        synchronized (server.data()) {
            ((Map<?, ?>) server.data().get("sessions")).clear();
        }
        base.process(0);
        assertNotNull(next(base, LoginActivity.class));
        // Signing out also shows this toast and clears the app's current user.
        assertEquals("Your session has ended. Please sign in again.", ShadowToast.getTextOfLatestToast());
        assertNull(app.getCurrentUser());
    }

    @Test
    public void anInvalidLoginIdIsRefusedBeforeAnyRequest() {
        LoginActivity login = startToLogin();
        // Both bad inputs fail before any request: each shows its toast, and no login request is
        // recorded.
        typeLogin(login, "not-an-id", "Track@123");
        assertEquals("Please enter a valid email or mobile number", ShadowToast.getTextOfLatestToast());
        typeLogin(login, "ops@northwind.test", "");
        assertEquals("Password can not be empty", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastRequest("login"));
    }

    @Test
    public void theRolesPermissionsDecideWhatAScreenOffers() {
        BaseActivity viewer = signIn("viewer@northwind.test", "View@123");
        openChannel(viewer, com.cyrobex.track.response.ChannelType.places);
        // The viewer role gets no create icon on places or on asset groups.
        assertEquals(android.view.View.GONE, viewer.findViewById(R.id.iv_create).getVisibility());
        openChannel(viewer, com.cyrobex.track.response.ChannelType.asset_groups);
        assertEquals(android.view.View.GONE, viewer.findViewById(R.id.iv_create).getVisibility());
    }
}
