/*
 * Converts density-independent dips to whole pixels for the current display.
 */
package com.solnevik.webviewpaylib;

import android.content.Context;

public class UIUtils {
    /**
     * Dips to pixels by the display's density, rounded.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values half up: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5.
        return (int) (dpValue * scale + 0.5f);
    }
}
