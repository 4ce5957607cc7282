/*
 * Covers the messages and feedback channels against the test server. The inbox test takes its
 * expected text from the server's own reply, and the feedback test checks the request body the
 * server received.
 */
package com.cyrobex.track;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrobex.track.response.ChannelType;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** The messages and feedback channels. */
public class InboxTest extends AppTest {
    @Test
    public void theInboxListsTheAccountsMessagesNewestFirst() {
        BaseActivity base = signIn();
        View screen = openChannel(base, ChannelType.messages).getView();
        ListView list = screen.findViewById(R.id.lv_message);
        waitFor(() -> list.getAdapter().getCount() > 0);
        // The expected text is the "msg" of the first element of the "data" array in the server's
        // "messages" reply; the test treats that element as the newest.
        String newest = (String) ((Map<?, ?>) ((List<?>) new com.google.gson.Gson().fromJson(server.lastRequest("messages").reply, Map.class).get("data")).get(0)).get("msg");
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(newest, ((TextView) row.findViewById(R.id.tv_message_title)).getText().toString());
    }

    @Test
    public void feedbackIsSentWithItsTypeAndTheDevice() {
        BaseActivity base = signIn();
        View screen = openChannel(base, ChannelType.feedback).getView();
        // The "problem" radio button is expected to send the type "Problem".
        screen.findViewById(R.id.rb_problem).performClick();
        ((EditText) screen.findViewById(R.id.et_message)).setText("The map is slow");
        screen.findViewById(R.id.btn_send).performClick();
        // The thank-you toast marks that the send has completed, so the request can be read.
        waitFor(() -> "Thank you for your feedback.".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, Object> sent = server.lastRequest("feedback").bodyMap();
        assertEquals("The map is slow", sent.get("message"));
        assertEquals("Problem", sent.get("type"));
        // The device model "robolectric" comes from the build values Robolectric reports.
        assertEquals("robolectric", ((Map<?, ?>) sent.get("device")).get("model"));
        // The message field is emptied after a successful send.
        assertEquals("", ((EditText) screen.findViewById(R.id.et_message)).getText().toString());
    }
}
