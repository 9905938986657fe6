/*
 * Starts WebViewActivity from the given activity, passing startUrl and endUrl as the extras that
 * activity reads for loading and result matching.
 */
package com.solnevik.webviewpaylib;

import android.app.Activity;
import android.content.Intent;

public class WebViewUtil {
    public static void pay(Activity context, String startUrl, String endUrl) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("startUrl", startUrl);
        intent.putExtra("endUrl", endUrl);
        context.startActivity(intent);
    }
}
