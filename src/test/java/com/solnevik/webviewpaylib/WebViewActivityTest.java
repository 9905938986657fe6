/*
 * Robolectric tests for the payment screen. WebViewUtil.pay starts WebViewActivity with the start
 * and end URLs. The activity's web view client, chrome client, close button and back key each lead
 * either to staying open or to sending one PurchaseCallBack message to SolneVikPurchaseManager and
 * finishing. open gives each test a fresh activity and clears the log afterwards, so sent sees
 * only what the test itself caused.
 */
package com.solnevik.webviewpaylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.mse.th.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * The start URL carries a query of its own, yet finishing it must still send nothing.
     */
    private static final String START = "https://pay.example/start?o=1";
    private static final String END = "https://pay.example/done";

    private WebViewActivity activity;
    /**
     * The web view is a ProgressWebView, whose first child is the progress bar.
     */
    private ProgressWebView webview;
    private WebViewClient client;

    @Before
    public void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("startUrl", START).putExtra("endUrl", END);
        activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        webview = activity.findViewById(R.id.webview);
        client = shadowOf(webview).getWebViewClient();
        // Cleared after setup so that anything logged while the screen loads does not count as
        // sent.
        ShadowLog.clear();
    }

    private String sent() {
        // Null when nothing was sent; otherwise the latest message, since the loop keeps
        // overwriting.
        String sent = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            sent = item.msg;
        }
        return sent;
    }

    @Test
    public void payStartsWebViewActivityWithBothUrls() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewUtil.pay(game, START, END);
        Intent started = shadowOf(game).getNextStartedActivity();
        // Started by class name, carrying the URLs under the extra keys startUrl and endUrl.
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(START, started.getStringExtra("startUrl"));
        assertEquals(END, started.getStringExtra("endUrl"));
    }

    @Test
    public void loadsStartUrlWithScriptAndStorage() {
        assertEquals(START, shadowOf(webview).getLastLoadedUrl());
        assertTrue(webview.getSettings().getJavaScriptEnabled());
        // Both JavaScript and DOM storage are expected to be on.
        assertTrue(webview.getSettings().getDomStorageEnabled());
    }

    @Test
    public void endUrlSendsItsQueryAndFinishesOtherPagesStay() {
        // Finishing the start page sends nothing and keeps the screen open.
        client.onPageFinished(webview, START);
        assertNull(sent());
        assertFalse(activity.isFinishing());

        client.onPageFinished(webview, END + "?order=1");
        // The end URL's query, without the '?', is the message payload, and the screen then
        // closes.
        assertEquals("SolneVikPurchaseManager PurchaseCallBack order=1", sent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void endUrlWithEmptyQuerySendsEmpty() {
        client.onPageFinished(webview, END + "?");
        // An empty query still sends a message, with an empty payload after the trailing space.
        assertEquals("SolneVikPurchaseManager PurchaseCallBack ", sent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageWithoutQuerySendsEmptyAndFinishes() {
        // A page that is neither the start nor the end URL and has no query also sends an empty
        // payload and closes.
        client.onPageFinished(webview, "https://pay.example/other");
        assertEquals("SolneVikPurchaseManager PurchaseCallBack ", sent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void weixinLinkLeavesAsBrowsableIntent() {
        // True means the web view will not load the link itself; it is handed to an app instead.
        assertTrue(client.shouldOverrideUrlLoading(webview, "weixin://wap/pay?prepayid=1"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("weixin://wap/pay?prepayid=1", started.getDataString());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
        // With no component, the system picks the app that handles the weixin scheme, and the
        // screen stays open for the return.
        assertNull(started.getComponent());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void alipayLinkWithNoAppFinishes() {
        // With activity checking on, an intent that nothing resolves makes startActivity throw
        // ActivityNotFoundException. The test expects the screen to close instead of letting the
        // exception escape.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webview, "alipays://platformapi/startApp"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeButtonSendsEmptyAndFinishes() {
        activity.findViewById(R.id.close).performClick();
        assertEquals("SolneVikPurchaseManager PurchaseCallBack ", sent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backGoesBackInHistoryElseSendsEmptyAndFinishes() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        shadowOf(webview).setCanGoBack(true);
        // While there is history, back is consumed by goBack and nothing is sent.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(webview).getGoBackInvocations());
        assertNull(sent());
        assertFalse(activity.isFinishing());

        shadowOf(webview).setCanGoBack(false);
        // With no history left, back sends an empty payload and closes.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("SolneVikPurchaseManager PurchaseCallBack ", sent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sslErrorCancels() {
        boolean[] cancelled = {false};
        // Only cancel is overridden to record that the client cancels rather than proceeds. The
        // SslError passed is null, so the client's handling must not read it.
        client.onReceivedSslError(webview, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
    }

    @Test
    public void progressBarShowsBelowHundredAndFollowsScroll() {
        ProgressBar bar = (ProgressBar) webview.getChildAt(0);
        // At 100 the bar is hidden; any lower value shows it, with that value as its progress.
        shadowOf(webview).getWebChromeClient().onProgressChanged(webview, 100);
        assertEquals(View.GONE, bar.getVisibility());
        shadowOf(webview).getWebChromeClient().onProgressChanged(webview, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());

        // Scrolling moves the bar's AbsoluteLayout position to the scroll offset, which keeps it
        // at the top-left of the visible area.
        webview.scrollTo(5, 30);
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) bar.getLayoutParams();
        assertEquals(5, params.x);
        assertEquals(30, params.y);
    }
}
