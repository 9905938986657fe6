package com.solnevik.webviewpaylib;

import android.content.Context;

public class UIUtils {
    /**
     * Pixels to dips by the display's density, rounded.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
