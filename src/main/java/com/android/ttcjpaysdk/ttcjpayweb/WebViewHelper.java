package com.android.ttcjpaysdk.ttcjpayweb;

import android.webkit.CookieManager;
import android.webkit.WebSettings;

import java.util.List;

/**
 * Sets the pay web view's user agent and hands its cookies to the WebView cookie store.
 */
public class WebViewHelper {

    private static final WebViewHelper INSTANCE = new WebViewHelper();

    public static WebViewHelper getInstance() {
        return INSTANCE;
    }

    public void setUserAgent(WebSettings settings, String userAgent) {
        settings.setUserAgentString(userAgent);
    }

    /** Each entry is one "name=value" cookie for the given domain. */
    public void setCookies(String domain, List<String> cookies) {
        CookieManager manager = CookieManager.getInstance();
        manager.setAcceptCookie(true);
        for (String cookie : cookies) {
            manager.setCookie(domain, cookie);
        }
        manager.flush();
    }
}
