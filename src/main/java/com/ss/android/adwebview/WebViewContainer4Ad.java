package com.ss.android.adwebview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Holds the ad page's web view as its first child; the landing page adds its download bar below.
 */
public class WebViewContainer4Ad extends RelativeLayout {
    private final WebView4Ad adWebView;

    public WebViewContainer4Ad(Context context) {
        this(context, null);
    }

    public WebViewContainer4Ad(Context context, AttributeSet attrs) {
        super(context, attrs);
        adWebView = new WebView4Ad(context);
        addView(adWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public WebView4Ad getAdWebView() {
        return adWebView;
    }
}
