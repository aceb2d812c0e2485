package com.ss.android.adwebview;

import android.webkit.WebView;

/**
 * Adds a page's own script once the page has loaded (for example the ad form's submit and close
 * hooks).
 */
public interface JsInjector {
    void inject(WebView webView, String url);
}
