package com.cyrobex.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {
    @Test
    public void signingInOpensTheMainScreenWithTheUser() {
        BaseActivity base = signIn();
        assertEquals("Asha Rao", ((TextView) base.findViewById(R.id.username)).getText().toString());
        assertNotNull(app.getUser_2().getAppSessionId());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndLaterTheCaptcha() {
        LoginActivity login = startToLogin();
        typeLogin(login, "ops@northwind.test", "wrong");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The email/mobile number or password is not correct.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, login.findViewById(R.id.rl_captcha).getVisibility());
        typeLogin(login, "ops@northwind.test", "wrong");
        typeLogin(login, "ops@northwind.test", "wrong");
        waitFor(() -> login.findViewById(R.id.rl_captcha).getVisibility() == View.VISIBLE);
        assertTrue(login.findViewById(R.id.iv_captcha).isShown());
    }
}
