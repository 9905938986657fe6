/*
 * WebView that draws a thin horizontal progress bar as a child view across its top and drives it
 * from page-load progress. The constructor builds the bar and installs the inner chrome client,
 * which hides the bar at 100 percent and shows and updates it below that. onScrollChanged moves
 * the bar by the scroll offset so it stays at the visible top.
 */
package com.solnevik.webviewpaylib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

public class ProgressWebView extends WebView {

    private ProgressBar progressbar;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);

        // Full width and 6 dp tall, placed by absolute x and y that onScrollChanged rewrites on
        // every scroll.
        progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.MATCH_PARENT, UIUtils.dip2px(context, 6.0F), 0, 0));

        Drawable drawable = context.getResources().getDrawable(R.drawable.progressbar_style);
        progressbar.setProgressDrawable(drawable);
        addView(progressbar);

        // Setting another WebChromeClient on this view replaces this one and stops the progress
        // updates.
        setWebChromeClient(new WebChromeClient());
    }

    public class WebChromeClient extends android.webkit.WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // A later load starting below 100 makes the hidden bar visible again before its
            // progress is set.
            if (newProgress == 100) {
                progressbar.setVisibility(GONE);
            } else {
                if (progressbar.getVisibility() == GONE)
                    progressbar.setVisibility(VISIBLE);
                progressbar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressbar
                .getLayoutParams();
        lp.x = l;
        lp.y = t;
        progressbar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
