/*
 * Covers the path into the app and the login screen. It checks that signing in shows the user,
 * that the splash starts the login screen once even across a stop and restart, and that unaccepted
 * terms block the login request. It also checks that repeated wrong passwords bring up the captcha
 * and that the password-reset dialog goes through its code and new-password stages.
 */
package com.cyrobex.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {
    @Test
    public void signingInOpensTheMainScreenWithTheUser() {
        BaseActivity base = signIn();
        // The drawer header shows the signed-in user's name.
        assertEquals("Asha Rao", ((TextView) base.findViewById(R.id.username)).getText().toString());
        // A session id is held on the current user once sign-in completes.
        assertNotNull(app.getCurrentUser().getAppSessionId());
    }

    @Test
    public void leavingTheSplashAndComingBackOpensTheLoginOnce() {
        org.robolectric.android.controller.ActivityController<StartActivity> start = org.robolectric.Robolectric.buildActivity(StartActivity.class).setup();
        // A full stop and restart cycle must not launch the login screen a second time.
        start.pause().stop().restart().resume();
        nextIntent(start.get(), LoginActivity.class);
        long end = System.currentTimeMillis() + 300;
        // Waits 300 ms of wall time so a delayed second launch would have time to happen before
        // the checks below.
        waitFor(() -> System.currentTimeMillis() > end);
        // Exactly one "config" request was made.
        assertEquals(1, server.requests("config").size());
        assertEquals(null, org.robolectric.Shadows.shadowOf(start.get()).getNextStartedActivity());
    }

    @Test
    public void theTermsMustBeAcceptedAndTheShareLinkOpensTheCodeScreen() {
        LoginActivity login = startToLogin();
        ((android.widget.CheckBox) login.findViewById(R.id.cb_tnc)).setChecked(false);
        // The terms box is unchecked, so typeLogin yields the toast and no "login" request reaches
        // the server.
        typeLogin(login, "ops@northwind.test", "Fleet@123");
        assertEquals("Please accept the terms and conditions", ShadowToast.getTextOfLatestToast());
        assertEquals(null, server.lastRequest("login"));
        login.findViewById(R.id.tv_track_ride).performClick();
        assertEquals(ShareActivity.class.getName(), org.robolectric.Shadows.shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndLaterTheCaptcha() {
        LoginActivity login = startToLogin();
        typeLogin(login, "ops@northwind.test", "wrong");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The email/mobile number or password is not correct.", ShadowToast.getTextOfLatestToast());
        // After one wrong password the captcha is still hidden.
        assertEquals(View.GONE, login.findViewById(R.id.rl_captcha).getVisibility());
        typeLogin(login, "ops@northwind.test", "wrong");
        typeLogin(login, "ops@northwind.test", "wrong");
        // After the third wrong password in a row the captcha shows.
        waitFor(() -> login.findViewById(R.id.rl_captcha).getVisibility() == View.VISIBLE);
        assertTrue(login.findViewById(R.id.iv_captcha).isShown());
    }

    @Test
    public void aForgottenPasswordIsResetWithTheCodeTheServerSent() {
        LoginActivity login = startToLogin();
        login.findViewById(R.id.txt_forget_password).performClick();
        Dialog reset = ShadowDialog.getLatestDialog();
        ((EditText) reset.findViewById(R.id.email)).setText("ops@northwind.test");
        // The one button, btn_sign_up, drives every stage: send the email, then the code, then the
        // new password.
        reset.findViewById(R.id.btn_sign_up).performClick();
        waitFor(() -> reset.findViewById(R.id.ll_otp_view).getVisibility() == View.VISIBLE);

        ((EditText) reset.findViewById(R.id.otp_view)).setText(server.otp("ops@northwind.test"));
        reset.findViewById(R.id.btn_sign_up).performClick();
        waitFor(() -> reset.findViewById(R.id.rl_reset_pass).getVisibility() == View.VISIBLE);

        ((EditText) reset.findViewById(R.id.et_new_pass)).setText("Moved@456");
        ((EditText) reset.findViewById(R.id.et_confirm_pass)).setText("Moved@456");
        reset.findViewById(R.id.btn_sign_up).performClick();
        waitFor(() -> reset.findViewById(R.id.rl_success).getVisibility() == View.VISIBLE);
        // The server accepts the new password, so its login reply contains "s":true.
        assertTrue(server.login("ops@northwind.test", "Moved@456").contains("\"s\":true"));
    }
}
