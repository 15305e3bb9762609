/*
 * Runs one logged-in role through both customer-service paths. First Helpshift: ShowAllFaqs and
 * ShowConversation record screens in Helpshift.shownScreens in order, and GetServeceUnReadMsg
 * answers through GetServiceUnReadCount. Then the AndFaq switch is set and a fresh login applies
 * it, so ShowAllFaqs opens KarmaFaqActivity instead; its WebView, error panel and buttons are
 * driven directly.
 */
package com.dravavia.mythwarspuzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.helpshift.Helpshift;
import com.jaltevia.cs.KarmaFaqActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Customer service: Helpshift shows the FAQs and the conversation with the role data, logs the role
 * in and counts unread replies; with the remote switch AndFaq on, the FAQs open in the FAQ screen
 * on the page built from FaqUrl, which the backend serves, with its error panel, back and service
 * buttons.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CustomerServiceTest {
    /**
     * The role arguments that ShowAllFaqs and ShowConversation take, with account u1 and role r1
     * as roleLogin reports them.
     */
    private static final String[] ROLE = {"u1", "r1", "7", "hero", "guild", "1700000000000", "s1", "250"};

    @Test
    public void helpshiftThenFaqScreen() throws Exception {
        GameHost host = GameHost.start();
        host.call("initsdk");
        host.call("devicelogin");
        host.roleLogin();
        assertEquals("r1", Helpshift.loggedInUser().get("userId"));

        host.call("ShowAllFaqs", ROLE);
        assertTrue(Helpshift.shownScreens().get(0).startsWith("FAQs "));
        assertTrue(Helpshift.shownScreens().get(0).contains("paidUser=3"));
        host.call("GetServeceUnReadMsg");
        Helpshift.receiveMessage();
        host.call("GetServeceUnReadMsg");
        // Before the reply arrives the count is 0; after Helpshift.receiveMessage it is 1, giving
        // two replies in order.
        assertEquals("[0, 1]", host.messagesTo("GetServiceUnReadCount").toString());
        host.call("ShowConversation", ROLE);
        assertTrue(Helpshift.shownScreens().get(1).startsWith("Conversation "));

        host.backend.setSwitch("AndFaq", "true");
        // The switch is read from the login reply, so a second devicelogin is needed for AndFaq to
        // take effect.
        host.call("devicelogin");
        host.call("ShowAllFaqs", ROLE);
        WebView page = findFaqPage(host);
        String url = shadowOf(page).getLastLoadedUrl();
        // The page is served by the local backend on port 18731, with the app id 10001 in the path
        // and the language en in the query.
        assertEquals("http://127.0.0.1:18731/faq/10001/allSections.html?lang=en", url);
        HttpURLConnection served = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, served.getResponseCode());

        View root = page.getRootView();
        // Reporting error -2 through the page's own WebViewClient is what shows the error panel
        // checked next.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "host lookup", url);
        assertEquals(View.VISIBLE, root.findViewById(host.app.getResources().getIdentifier("layout_error", "id", GameHost.PACKAGE)).getVisibility());
        root.findViewById(host.app.getResources().getIdentifier("btn_gotoservice", "id", GameHost.PACKAGE)).performClick();
        assertTrue(Helpshift.shownScreens().get(2).startsWith("Conversation "));
        root.findViewById(host.app.getResources().getIdentifier("btn_goback", "id", GameHost.PACKAGE)).performClick();
        host.settle();
        assertTrue(((android.app.Activity) page.getContext()).isFinishing());
    }

    private static WebView findFaqPage(GameHost host) {
        return host.screen(KarmaFaqActivity.class).findViewById(
                host.app.getResources().getIdentifier("webView", "id", GameHost.PACKAGE));
    }
}
