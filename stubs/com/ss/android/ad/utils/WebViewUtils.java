// Stand-in for the maker's ad utilities: loading a url into a web view.
package com.ss.android.ad.utils;

import android.text.TextUtils;
import android.webkit.WebView;

public final class WebViewUtils {

    private WebViewUtils() {
    }

    /** A "javascript:" url is evaluated; any other non-empty url is loaded. */
    public static void loadUrl(WebView webView, String url) {
        if (webView == null || TextUtils.isEmpty(url)) {
            return;
        }
        if (url.startsWith("javascript:")) {
            webView.evaluateJavascript(url.substring("javascript:".length()), null);
        } else {
            webView.loadUrl(url);
        }
    }
}
