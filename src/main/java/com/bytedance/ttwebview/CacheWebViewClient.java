/*
 * Puts two handlers in front of the delegating client. URL loads can first go to
 * ExternalUrlHandler, and resource requests are first offered to the CacheManager singleton. Only
 * when these decline, by returning false or null, does the call continue to the base class and its
 * delegate.
 */
package com.bytedance.ttwebview;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.bytedance.ttwebview.cache.CacheManager;
import com.bytedance.ttwebview.filechooser.ExternalUrlHandler;

public class CacheWebViewClient extends DelegatingWebViewClient {

    public boolean isExternalUrlEnabled() {
        return this.externalUrlEnabled;
    }

    private boolean externalUrlEnabled = true;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean intercepted = false;

        // ExternalUrlHandler gets the first chance at the load. A true result stops the load, and
        // the delegate is never consulted.
        if (isExternalUrlEnabled()) {
            intercepted = ExternalUrlHandler.handleUrl(view.getContext(), url);
        }

        if (!intercepted) {
            intercepted = super.shouldOverrideUrlLoading(view, url);
        }

        return intercepted;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse response = CacheManager.getInstance().interceptUrl(url);
        if (response == null) {
            response = super.shouldInterceptRequest(view, url);
        }
        return response;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // On a cache miss the base class takes over. With no delegate it routes the request to the
        // string overload above, so CacheManager is asked a second time through interceptUrl.
        WebResourceResponse response = CacheManager.getInstance().interceptRequest(request);
        if (response == null) {
            response = super.shouldInterceptRequest(view, request);
        }
        return response;
    }

}
