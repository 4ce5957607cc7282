package com.cyrobex.track;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends AppTest {
    @Test
    public void withNobodySignedInTheStartGoesToLogin() {
        LoginActivity login = startToLogin();
        assertTrue(login.findViewById(R.id.btn_login).isShown());
    }
}
