/*
 * Robolectric tests of web pages: a web channel from the app's config loaded in WebFragment with
 * session headers, and the login screen's terms link opening in a web dialog. Both read the
 * WebView's state through ShadowWebView and call its WebViewClient directly to see how a link is
 * handled.
 */
package com.cyrobex.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyrobex.track.fragment.WebFragment;
import com.cyrobex.track.response.AppChannel;
import com.cyrobex.track.response.ChannelType;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

public class WebTest extends AppTest {

    @Test
    public void aWebChannelLoadsItsPageAndItsLinksWithTheAuth() {
        BaseActivity base = signIn();
        AppChannel help = null;
        for (AppChannel c : app.getConfig().getCustomer().getChannels()) {
            // If several channels have type html_intenal, the last one is used; if none does, help
            // stays null.
            if (c.getChannelType() == ChannelType.html_intenal) help = c;
        }
        base.onMenuItemSelected(help);
        waitFor(() -> base.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof WebFragment);
        WebView web = ((WebFragment) base.getSupportFragmentManager().findFragmentById(R.id.content_frame)).getWebView();
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(server.baseUrl() + "/page/help", shadow.getLastLoadedUrl());
        // The session id travels in the tlp-sid header.
        assertEquals(app.getCurrentUser().getAppSessionId(), shadow.getLastAdditionalHttpHeaders().get("tlp-sid"));

        // A link on the same host is loaded with the headers.
        String faq = server.baseUrl() + "/page/faq";
        // shouldOverrideUrlLoading is called as the WebView would call it for a link. The app then
        // loads the page itself with extra headers, among them tlp-k.
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, faq);
        assertEquals(faq, shadow.getLastLoadedUrl());
        assertNotNull(shadow.getLastAdditionalHttpHeaders().get("tlp-k"));
    }

    @Test
    public void theTermsOpenInAWebDialogThatLetsTheWebViewFollowLinks() {
        LoginActivity login = startToLogin();
        TextView terms = login.findViewById(R.id.tv_to_agree);
        Spanned text = (Spanned) terms.getText();
        // The first clickable span in the agreement text is the terms link.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(terms);
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView web = dialog.findViewById(R.id.dialog_webview);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(server.baseUrl() + "/page/terms", shadow.getLastLoadedUrl());

        String link = server.baseUrl() + "/page/help";
        // false leaves the link for the WebView to load itself, so the dialog does not intercept
        // it.
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(web, link));
    }
}
