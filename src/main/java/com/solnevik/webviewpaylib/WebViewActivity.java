/*
 * Activity that loads a payment page from the startUrl extra and reports the outcome through
 * SolneVikPurchaseManager.PurchaseCallBack. A finished page whose address before "?" equals the
 * endUrl extra sends its query string. Closing, backing out of the history, or finishing a page
 * with no query sends an empty string. Each of these also finishes the activity. URLs with two app
 * scheme prefixes are handed to other apps as intents instead of being loaded.
 */
package com.solnevik.webviewpaylib;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solnevik.core.UnityPlayerBridge;

import java.net.URISyntaxException;

public class WebViewActivity extends Activity {

    private ProgressWebView webview;

    /**
     * A null or empty endUrl means no page with a query string ever matches, so only the
     * empty-result paths can end the flow.
     */
    private String startUrl;
    private String endUrl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solnevik_web_view);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UnityPlayerBridge.sendMsg("SolneVikPurchaseManager", "PurchaseCallBack", "");
                finish();
            }
        });
        startUrl = getIntent().getStringExtra("startUrl");
        endUrl = getIntent().getStringExtra("endUrl");
        webview = findViewById(R.id.webview);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                return super.shouldOverrideKeyEvent(view, event);
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The default implementation forwards to the String overload below, so the scheme
                // handling also applies on API 24 and later.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only these two prefixes leave the WebView: the URL is parsed as an intent URI,
                // limited to browsable handlers with any explicit component cleared, and started.
                // If no app handles it or it fails to parse, the activity finishes without sending
                // any callback.
                if (url.startsWith("weixin:") || url.startsWith("alipay")) {
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        finish();
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                        finish();
                    }
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if(url.contains("?")) {
                    String[] split = url.split("\\?");
                    if (!TextUtils.isEmpty(endUrl)
                            && endUrl.equals(split[0])) {
                        if (split.length >= 2) {
                            UnityPlayerBridge.sendMsg("SolneVikPurchaseManager", "PurchaseCallBack", split[1]);
                        } else {
                            UnityPlayerBridge.sendMsg("SolneVikPurchaseManager", "PurchaseCallBack", "");
                        }
                        finish();
                    }
                } else {
                    UnityPlayerBridge.sendMsg("SolneVikPurchaseManager", "PurchaseCallBack", "");
                    finish();
                }

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL certificate error cancels the load rather than proceeding.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        webview.loadUrl(startUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first; with no history left it sends an empty result and
        // finishes. Other keys fall through to return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webview.canGoBack()) {
                webview.goBack();
                return true;
            } else {
                UnityPlayerBridge.sendMsg("SolneVikPurchaseManager", "PurchaseCallBack", "");
                finish();
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check makes the cleanup run once; leaving through this path alone sends no
        // purchase callback.
        if (webview != null) {
            webview.destroy();
            webview = null;
        }
    }
}
