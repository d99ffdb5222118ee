/*
 * Robolectric tests of the app page, reached through the same taps a user makes. Each test opens
 * AppActivity with the intent that a card or offer tap started. It then checks the WebView's
 * loaded url, the status bar colour, the boom menu, the no-connection overlay, and the web
 * clients' handling of links, new windows and Back. Indices follow the data AppTest loads:
 * category page 1 holds Weekly then Daily, page 0 the shopping app, and offer row 1 the weekend
 * offer.
 */
package com.valnodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valnodor.model.App;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

public class AppActivityTest extends AppTest {
    /**
     * Gives the shadow of the page's WebView, which records loaded urls, reloads and the installed
     * clients.
     */
    private static ShadowWebView web(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.webview));
    }

    @Test
    public void appPageAddsTheSubidOnceAndTakesTheAppColour() throws Exception {
        AppActivity page = openApp(1, 0);
        // Weekly's url already has a query ("?lang=en"), so the subid is joined with "&"; Daily's
        // has none and gets "?subid=", as checked further down.
        String url = "https://weekly.example.com/?lang=en&subid=" + Common.currentUser.getUid();
        assertEquals(url, web(page).getLastLoadedUrl());
        assertEquals(Color.parseColor("#1B5E20"), page.getWindow().getStatusBarColor());

        // Home keeps the page's url on the app, and reopening the app does not add the subid again.
        App weekly = Common.selected_app;
        // The boom menu opens as a dialog, so its buttons are found by text in the latest dialog's
        // window.
        page.findViewById(R.id.bmb).performClick();
        text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Home").performClick();
        assertTrue(page.isFinishing());
        // After Home, the app's url equals the loaded url. Reopening with it loads it unchanged,
        // which shows the subid is added only when missing.
        assertEquals(url, weekly.url);
        assertEquals(url, web(open(new Intent().putExtra("url", weekly.url))).getLastLoadedUrl());
    }

    @Test
    public void boomMenuSwitchesToTheCategorysOtherApps() throws Exception {
        AppActivity page = openApp(1, 0);
        App weekly = Common.selected_app;
        page.findViewById(R.id.bmb).performClick();
        View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The menu lists the category's other apps but not the one being shown.
        assertNotNull(text(menu, "Wire"));
        assertNull(text(menu, "Weekly"));
        text(menu, "Daily").performClick();

        // The old page's url has been written back to Weekly, as Home does.
        assertEquals(web(page).getLastLoadedUrl(), weekly.url);
        assertEquals("Daily", Common.selected_app.name);
        assertTrue(page.isFinishing());
        // Robolectric records the started activity without running it, so the new page is opened
        // here from that intent.
        AppActivity daily = open(shadowOf(page).getNextStartedActivity());
        assertEquals("https://daily.example.com/?subid=" + Common.currentUser.getUid(), web(daily).getLastLoadedUrl());
        assertEquals(Color.parseColor("#E65100"), daily.getWindow().getStatusBarColor());
    }

    @Test
    public void offerPageTakesTheOfferColourAndHidesTheMenu() throws Exception {
        Activity main = launch();
        // The app tap comes first so that Common.selected_app is set; the checks below then show
        // that the offer tap takes over from it.
        tapApp(main, 0, 0);
        // A hold of 0 ms makes a plain tap on the second offer row.
        touch(showOffers(main), 1, 0);
        AppActivity page = open(shadowOf(main).getNextStartedActivity());
        assertEquals(View.GONE, page.findViewById(R.id.bmb).getVisibility());
        assertEquals(Color.parseColor("#F57F17"), page.getWindow().getStatusBarColor());
    }

    @Test
    public void badColourFallsBackToBlack() throws Exception {
        // The bad value is written before launch, so the app carries it when its page opens.
        server("apps/categories/shopping/applications/0/status_bar_color").setValue("not a colour");
        assertEquals(Color.BLACK, openApp(0, 0).getWindow().getStatusBarColor());
    }

    @Test
    public void noConnectionOverlayTriesAgainAndComesBackOnErrors() throws Exception {
        // The intent is taken while online, and the network is cut before the page opens, so the
        // page starts offline.
        Intent intent = tapApp(launch(), 0, 0);
        network(false);
        AppActivity page = open(intent);
        View overlay = page.findViewById(R.id.no_internet_rl);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        page.findViewById(R.id.try_again_tv).performClick();
        idle();
        assertNotNull(text(page.getWindow().getDecorView(), "No Internet Connection. Please try again."));
        // While offline, Try again shows the message and never reloads.
        assertEquals(0, web(page).getReloadInvocations());

        network(true);
        page.findViewById(R.id.try_again_tv).performClick();
        assertEquals(1, web(page).getReloadInvocations());
        assertEquals(View.VISIBLE, page.findViewById(R.id.progressBar1).getVisibility());
        // The clock is moved 2 s ahead, after which the overlay is expected to be hidden again.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.GONE, overlay.getVisibility());

        // Error code -2 sent to the WebViewClient must bring the overlay back and log an analytics
        // event carrying it, read here through the FirebaseAnalytics log tag.
        web(page).getWebViewClient().onReceivedError((WebView) page.findViewById(R.id.webview), -2, "unreachable", "https://market.example.com/");
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").toString().contains("ErrorCode=-2"));
    }

    @Test
    public void whatsappLinksGoOutsideNewWindowsOpenAndBackWalksHistory() throws Exception {
        AppActivity page = openApp(0, 0);
        WebView view = (WebView) page.findViewById(R.id.webview);
        WebViewClient client = web(page).getWebViewClient();
        // http(s) links stay in the WebView (false); a whatsapp: link is handed to an ACTION_VIEW
        // intent (true).
        assertFalse(client.shouldOverrideUrlLoading(view, "https://market.example.com/cart"));
        assertTrue(client.shouldOverrideUrlLoading(view, "whatsapp://send?text=hi"));
        Intent outside = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("whatsapp://send?text=hi", outside.getDataString());
        // From here startActivity throws ActivityNotFoundException when nothing handles the
        // intent, and the client must still return true without failing.
        shadowOf(page.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(view, "whatsapp://send?text=hi"));

        WebView.WebViewTransport transport = view.new WebViewTransport();
        // The client must accept the request and put a new WebView into the transport.
        assertTrue(web(page).getWebChromeClient().onCreateWindow(view, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport)));
        assertNotNull(transport.getWebView());

        // Two history entries let the first Back go back inside the WebView; the second Back
        // finishes the page.
        web(page).pushEntryToHistory("https://market.example.com/a");
        web(page).pushEntryToHistory("https://market.example.com/b");
        page.onBackPressed();
        assertEquals(1, web(page).getGoBackInvocations());
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }
}
