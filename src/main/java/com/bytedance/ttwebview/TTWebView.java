/*
 * A WebView subclass that installs one fixed client wrapper at construction and applies a standard
 * set of settings with a user agent shared across instances. It wraps most public calls in
 * try/catch, so framework exceptions are logged under TAG instead of propagating. A client passed
 * to setWebViewClient becomes the wrapper's delegate, so the wrapper's blank-page history handling
 * keeps running whatever client the app sets. Construction runs initWebView, which calls
 * configureSettings and removeLegacyJavascriptInterfaces; subclasses may override all three.
 */
package com.bytedance.ttwebview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

public class TTWebView extends WebView {

    public static final String TAG = "b";

    /**
     * Installed once in initWebView and never replaced. Every WebViewClient the app sets is stored
     * inside it as the delegate.
     */
    private DelegatingWebViewClient webViewClientDelegate = new DelegatingWebViewClient() {
        // Set to true when a blank URL is recorded in history. It stays true until the next
        // non-blank URL has been handled.
        private boolean blankPage;

        // A URL counts as blank when it is null, empty, or "about:blank" in any letter case.
        private boolean isBlank(String url) {
            return TextUtils.isEmpty(url) || "about:blank".equalsIgnoreCase(url);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            if (isBlank(url)) {
                blankPage = true;
            }

            // hack: fix webview history
            if (blankPage) {
                view.clearHistory();
                view.invalidate();

                if (!isBlank(url)) {
                    blankPage = false;
                }
            }

            super.doUpdateVisitedHistory(view, url, isReload);
        }
    };

    public TTWebView(Context context) {
        super(context);
        initWebView();
    }

    @SuppressWarnings("deprecation")
    protected void initWebView() {
        // This must go through super, because this class's own setWebViewClient only stores a
        // delegate. Calling it here would leave the wrapper uninstalled.
        super.setWebViewClient(webViewClientDelegate);

        configureSettings();

        // Cookie acceptance is process-wide through the CookieManager singleton. Any failure while
        // enabling it is ignored, so construction still completes.
        try {
            CookieManager.getInstance().setAcceptCookie(true);
        } catch (Throwable e) {
            //ignore possible exception from CookieManager
        }

        removeLegacyJavascriptInterfaces();
    }

    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(enabled);
        }
    }


    @SuppressLint({"SetJavaScriptEnabled"})
    protected void configureSettings() {
        WebSettings settings = this.getSettings();

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);

        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setBlockNetworkImage(false);

        settings.setLoadWithOverviewMode(true);

        // Double-checked under the class lock, so the user agent is built once per process. It is
        // the first view's system string plus a space, TAG and a fixed suffix. Later views reuse
        // that string instead of building their own.
        if (TextUtils.isEmpty(defaultUserAgent)) {
            synchronized (TTWebView.class) {
                if (TextUtils.isEmpty(defaultUserAgent)) {
                    defaultUserAgent = settings.getUserAgentString() + " " + TAG + "/0.3.6";
                }
            }
        }
        settings.setUserAgentString(defaultUserAgent);

        // allow passive mixed content (images, media) on secure pages
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    /**
     * Runs only on API levels HONEYCOMB through JELLY_BEAN_MR1 inclusive. On any other level
     * nothing is removed.
     */
    protected void removeLegacyJavascriptInterfaces() {
        if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            removeJavascriptInterface("searchBoxJavaBridge_");
            removeJavascriptInterface("accessibility");
            removeJavascriptInterface("accessibilityTraversal");
        }
    }

    /**
     * The client becomes the wrapper's delegate rather than replacing it. Passing null reverts to
     * the wrapper's defaults, such as cancelling SSL errors. getWebViewClient returns this
     * delegate, never the wrapper.
     */
    @Override
    public void setWebViewClient(WebViewClient client) {
        webViewClientDelegate.setDelegate(client);
    }

    @Override
    public WebViewClient getWebViewClient() {
        return webViewClientDelegate.getDelegate();
    }

    /**
     * Same effect as setWebViewClient(null), without going through the override.
     */
    protected void clearClientDelegate() {
        webViewClientDelegate.setDelegate(null);
    }

    @Override
    public void loadUrl(String url) {
        // This and the following overrides share one pattern: the super call runs in try/catch,
        // and any Exception is logged with its stack trace under TAG and swallowed. Methods that
        // return a value give back a fixed fallback instead.
        try {
            super.loadUrl(url);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        try {
            super.loadUrl(url, additionalHttpHeaders);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    public void postUrl(String url, byte[] postData) {
        try {
            super.postUrl(url, postData);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        try {
            super.loadData(data, mimeType, encoding);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        try {
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    public void stopLoading() {
        try {
            super.stopLoading();
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    public void reload() {
        try {
            super.reload();
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * The fallbacks on failure are false for navigation queries, null for URL getters, 100 for
     * getProgress and 1 for getContentHeight.
     */
    @Override
    public boolean canGoBack() {
        try {
            return super.canGoBack();
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return false;
        }
    }

    @Override
    public boolean canGoForward() {
        try {
            return super.canGoForward();
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return false;
        }
    }

    @Override
    public void goForward() {
        try {
            super.goForward();
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    public boolean canGoBackOrForward(int steps) {
        try {
            return super.canGoBackOrForward(steps);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return false;
        }
    }

    @Override
    public void goBackOrForward(int steps) {
        try {
            super.goBackOrForward(steps);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    public String getUrl() {
        try {
            return super.getUrl();
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return null;
        }
    }

    @Override
    public String getOriginalUrl() {
        try {
            String originalUrl = super.getOriginalUrl();
            if (originalUrl != null && originalUrl.startsWith("data:text/html")) {
                String url = super.getUrl();
                if (url != null && url.startsWith("file://")) {
                    return url;
                }
            }


            return originalUrl;
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return null;
        }
    }

    @Override
    public int getProgress() {
        try {
            return super.getProgress();
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return 100;
        }
    }

    @Override
    public int getContentHeight() {
        try {
            return super.getContentHeight();
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return 1;
        }
    }

    @Override
    public void clearCache(boolean includeDiskFiles) {
        try {
            super.clearCache(includeDiskFiles);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    public void clearFormData() {
        try {
            super.clearFormData();
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    public void clearHistory() {
        try {
            super.clearHistory();
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    public void setDownloadListener(DownloadListener listener) {
        try {
            super.setDownloadListener(listener);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        try {
            super.setWebChromeClient(client);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        try {
            super.setBackgroundColor(color);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    public void computeScroll() {
        try {
            super.computeScroll();
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Unlike the other wrappers, this catches Throwable. Errors as well as exceptions from touch
     * handling are therefore logged, and the event is reported as unhandled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (Throwable e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return false;
        }
    }

    // Hook for subclasses; does nothing by default.
    protected void reset() {
    }

    /**
     * Shared by all instances and written only inside configureSettings. It is null until the
     * first view is configured.
     */
    private static String defaultUserAgent;

}
