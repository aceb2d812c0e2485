package com.apkfuns.jsbridge.common;

/**
 * Stand-in for the JsBridge library's web view interface (not served by any registry reached
 * here): the view a bridge loads script URLs into.
 */
public interface IWebView {
    void loadUrl(String url);
}
