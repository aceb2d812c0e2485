package com.ss.android.videoweb.sdk;

import android.support.v4.app.Fragment;
import android.webkit.WebView;

/**
 * The host's side of the video landing page: the web page shown in the sliding panel under the
 * video.
 */
public interface VideoWebSdk {
    Fragment getFragment();

    WebView getWebView();

    /**
     * Whether the page may be left now (true when its web page handled the back step).
     */
    boolean isCloseAllowed();

    void onPageDestroyed();
}
