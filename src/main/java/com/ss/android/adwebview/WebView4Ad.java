/*
 * Sets up a WebView for one ad landing page and wraps its client callbacks. init stores the
 * Builder, turns on JavaScript and DOM storage, exposes the JsBridgeController to the page, and
 * installs an AdWebViewClient that handles page events before passing them on to the host's own
 * WebViewClient. BackHelper is fed by those page events, so back navigation can skip a redirect
 * page.
 */
package com.ss.android.adwebview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ss.android.adwebview.download.AdDownloadCallback;

import java.util.HashSet;
import java.util.Set;

/**
 * The ad landing page's web view. init(Builder) sets it up for one ad: JavaScript and the page
 * bridge, the clients, the script injected after each page load, and links to other apps (any
 * scheme but http and https) handed to the host's schema handler.
 */
public class WebView4Ad extends WebView {
    public final BackHelper backHelper = new BackHelper();
    private final JsBridgeController jsBridgeController = new JsBridgeController();
    private Builder builder;

    public WebView4Ad(Context context) {
        super(context);
    }

    public WebView4Ad(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void init(Builder builder) {
        this.builder = builder;
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // The page reaches the controller as window.ToutiaoJSBridge; only its call method is
        // marked for JavaScript.
        addJavascriptInterface(jsBridgeController, JsBridgeController.JS_OBJECT_NAME);
        // A plain WebChromeClient is used when the builder has none.
        setWebChromeClient(builder.webChromeClient != null ? builder.webChromeClient : new WebChromeClient());
        // The host's client, which may be null, is wrapped rather than installed, so only page
        // start, page finish and URL loading reach it, each after this class's own handling.
        setWebViewClient(new AdWebViewClient(builder.webViewClient));
    }

    public JsBridgeController getJsbridgeController() {
        return jsBridgeController;
    }

    /**
     * Games started from a page report their download here; no page of this app starts one.
     */
    public AdDownloadCallback getGameDownloadCallback() {
        return null;
    }

    public boolean hasHistory() {
        return canGoBack();
    }

    public void onHostResume() {
        onResume();
    }

    public void onHostPause() {
        onPause();
    }

    public void onHostDestroy() {
        stopLoading();
        destroy();
    }

    /**
     * Decides whether back must skip an entry: a page that sent the browser straight on to
     * another (a redirect page) would send it forward again.
     */
    public class BackHelper {
        private final Set<String> redirectPages = new HashSet<>();
        private String loadingUrl;

        void onPageStarted(String url) {
            // The previous page started another before it finished: it redirected.
            if (loadingUrl != null && !loadingUrl.equals(url)) {
                // Example: A starts, then B starts before A finishes, so A is recorded; once B
                // finishes, loadingUrl is cleared and the next page start records nothing.
                redirectPages.add(loadingUrl);
            }
            loadingUrl = url;
        }

        void onPageFinished() {
            // Clears the loading page so the next start after a full load is not taken for a
            // redirect.
            loadingUrl = null;
        }

        public boolean shouldGoBackTwice() {
            WebBackForwardList list = copyBackForwardList();
            int index = list.getCurrentIndex();
            // With history [home, A, B] at index 2 and A recorded, the answer is true and back
            // should go to home; an index of 2 or more makes sure an entry lies before the
            // redirect page.
            return index >= 2 && redirectPages.contains(list.getItemAtIndex(index - 1).getUrl());
        }
    }

    private class AdWebViewClient extends WebViewClient {
        private final WebViewClient delegate;

        AdWebViewClient(WebViewClient delegate) {
            this.delegate = delegate;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Empty and web links load in the view unless the host's client says otherwise.
            if (TextUtils.isEmpty(url) || url.startsWith("http://") || url.startsWith("https://")) {
                return delegate != null && delegate.shouldOverrideUrlLoading(view, url);
            }
            // Any other scheme goes to e.a()'s schema handler when there is one, and returning
            // true keeps the WebView from loading it either way.
            if (e.a().getSchemaHandler() != null) {
                e.a().getSchemaHandler().a(url);
            }
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            backHelper.onPageStarted(url);
            if (delegate != null) {
                delegate.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            backHelper.onPageFinished();
            // builder is set by init before this client is made, so it is never null here.
            if (!TextUtils.isEmpty(builder.injectJsScript)) {
                // The script runs after each finished page, then the injector, then the host's
                // client.
                view.evaluateJavascript(builder.injectJsScript, null);
            }
            if (builder.jsInjector != null) {
                builder.jsInjector.inject(view, url);
            }
            if (delegate != null) {
                delegate.onPageFinished(view, url);
            }
        }
    }

    /**
     * What a landing page shows and how: the ad, its page and the page's helpers.
     */
    public static class Builder {
        private final String url;
        private final long adId;
        private final String logExtra;
        private boolean fromAppAd;
        private int interceptFlag;
        private long groupId;
        private JsInjector jsInjector;
        private String injectJsScript;
        private WebChromeClient webChromeClient;
        private WebViewClient webViewClient;

        /**
         * Private, so create is the only way to get a Builder; url, adId and logExtra are fixed
         * there and the rest come from the chained setters.
         */
        private Builder(String url, long adId, String logExtra) {
            this.url = url;
            this.adId = adId;
            this.logExtra = logExtra;
        }

        public static Builder create(String url, long adId, String logExtra) {
            return new Builder(url, adId, logExtra);
        }

        public Builder setFromAppAd(boolean fromAppAd) {
            this.fromAppAd = fromAppAd;
            return this;
        }

        public Builder setInterceptFlag(int interceptFlag) {
            this.interceptFlag = interceptFlag;
            return this;
        }

        public Builder setGroupId(long groupId) {
            this.groupId = groupId;
            return this;
        }

        public Builder setJsInjector(JsInjector jsInjector) {
            this.jsInjector = jsInjector;
            return this;
        }

        public Builder setInjectJsScript(String injectJsScript) {
            this.injectJsScript = injectJsScript;
            return this;
        }

        public Builder setWebChromeClient(WebChromeClient webChromeClient) {
            this.webChromeClient = webChromeClient;
            return this;
        }

        public Builder setWebViewClient(WebViewClient webViewClient) {
            this.webViewClient = webViewClient;
            return this;
        }
    }
}
