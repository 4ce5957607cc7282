package com.cyrobex.track;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends AppTest {
    @Test
    public void withNobodySignedInTheStartGoesToLogin() {
        StartActivity start = org.robolectric.Robolectric.buildActivity(StartActivity.class).setup().get();
        assertNotNull(((android.widget.ImageView) start.findViewById(R.id.iv_logo)).getDrawable());
        LoginActivity login = next(start, LoginActivity.class);
        assertTrue(login.findViewById(R.id.btn_login).isShown());
    }
}
