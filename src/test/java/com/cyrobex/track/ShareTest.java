package com.cyrobex.track;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ShareTest extends AppTest {
    @Test
    public void aShareLinkOpensTheLiveViewOfItsCode() {
        Intent link = new Intent(app, StartActivity.class)
                .putExtra("share_code", "NWTRK1").putExtra("share_medium", "share");
        StartActivity start = Robolectric.buildActivity(StartActivity.class, link).setup().get();
        ShareActivity share = next(start, ShareActivity.class);
        assertEquals("NWTRK1", ((EditText) share.findViewById(R.id.et_enter_code)).getText().toString());
        assertEquals("NWTRK1", nextIntent(share, ShareLiveActivity.class).getStringExtra("share_code"));
    }

    @Test
    public void aWrongCodeShowsTheServersMessage() {
        LoginActivity login = startToLogin();
        login.findViewById(R.id.tv_track_ride).performClick();
        ShareActivity share = next(login, ShareActivity.class);
        ((EditText) share.findViewById(R.id.et_enter_code)).setText("NOSUCH");
        share.findViewById(R.id.btn_track).performClick();
        waitFor(() -> server.lastRequest("asset/share/check") != null && ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No live location is shared with this code.", ShadowToast.getTextOfLatestToast());
    }
}
