/*
 * Wraps one WebView in a FrameLayout for payment pages, setting its storage, cache, user agent and
 * cookies once during construction. Page loads go through loadUrl, which adds any header map and,
 * for real page URLs, records the URL and resets the reload, timeout and error flags. JavaScript
 * prompts from the page go to the current PromptHandler. The host pushes events into the page as
 * javascript: URLs. Lifecycle, timer and teardown calls pass straight to the inner WebView.
 */
package com.android.ttcjpaysdk.ttcjpayweb;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.android.ttcjpaysdk.ttcjpayapi.TTCJPayApiManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TTCJPayWebView extends FrameLayout implements com.apkfuns.jsbridge.common.IWebView {

    /**
     * The single inner view that every other method forwards to; getSettings() reads through it,
     * so it must be assigned before any settings call.
     */
    private WebView webView;
    /**
     * Read at prompt time rather than captured, so setPromptResult can set or replace it at any
     * point after construction.
     */
    private PromptHandler promptHandler;
    /**
     * Stays null until setHeaderParams gets a non-null map, and after that it cannot be cleared;
     * once set it goes with every loadUrl, javascript: URLs included.
     */
    private Map<String, String> headerParams;
    /**
     * Page-tracking state; loadUrl resets it for each real page URL but leaves it alone for script
     * URLs.
     */
    private String currentUrl;
    private boolean reloadPending = false;
    private boolean timedOut = false;
    private boolean errorShown = false;

    public TTCJPayWebView(@NonNull Context context) {
        super(context);
        initWebView(context);
    }

    public TTCJPayWebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initWebView(context);
    }

    /**
     * Every settings call here uses getSettings(), which reads the webView field, so the
     * assignment below has to come first.
     */
    private void initWebView(@NonNull Context context) {
        webView = new WebView(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDefaultTextEncodingName("UTF-8");
        getSettings().setDomStorageEnabled(true);
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        getSettings().setAllowFileAccess(true);
        // Database and app cache are turned on only when the manager and its context exist; both
        // paths are private app directories named "database" and "cache".
        if (TTCJPayApiManager.getInstance() != null && TTCJPayApiManager.getInstance().getContext() != null) {
            getSettings().setDatabaseEnabled(true);
            String databasePath = TTCJPayApiManager.getInstance().getContext().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
            getSettings().setDatabasePath(databasePath);
            getSettings().setAppCacheEnabled(true);
            String appCachePath = TTCJPayApiManager.getInstance().getContext().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            getSettings().setAppCachePath(appCachePath);
            // 8 * 1024 * 1024 = 8,388,608 bytes, an 8 MiB app-cache limit.
            getSettings().setAppCacheMaxSize(8*1024*1024);
        }


        // setMixedContentMode exists only from API 21 (Lollipop), hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setVerticalScrollBarEnabled(true);
        // Keeps the platform's default agent string and appends a marker, e.g. "... Mobile
        // Safari/537.36" becomes "... Mobile Safari/537.36 CJPay/3.2.0".
        WebViewHelper.getInstance().setUserAgent(webView.getSettings(), webView.getSettings().getUserAgentString() + " CJPay/3.2.0");
        // Cookies handed to the web pages
        List<String> list = new ArrayList<>();
        // Cookies are built in this order: tp_lang, then the cookie params, then the extra cookie
        // params, each as "key=value" (a map entry uid→42 gives "uid=42"); a key found in both
        // maps is added twice.
        list.add("tp_lang=" + (TTCJPayApiManager.getInstance()).getLanguage());
        if (TTCJPayApiManager.getInstance() != null && TTCJPayApiManager.getInstance().getCookieParams() != null) {
            Map<String, String> cookies = TTCJPayApiManager.getInstance().getCookieParams();
            for (Map.Entry<String, String> cp : cookies.entrySet()) {
                list.add(cp.getKey() + "=" + cp.getValue());
            }
        }
        if (TTCJPayApiManager.getInstance() != null && TTCJPayApiManager.getInstance().getExtraCookieParams() != null) {
            Map<String, String> cookies = TTCJPayApiManager.getInstance().getExtraCookieParams();
            for (Map.Entry<String, String> cp : cookies.entrySet()) {
                list.add(cp.getKey() + "=" + cp.getValue());
            }
        }
        // A non-empty cookie domain from the manager wins; otherwise the built-in default domain
        // is used.
        String url = ".payment.example";
        if (TTCJPayApiManager.getInstance() != null && !TextUtils.isEmpty(TTCJPayApiManager.getInstance().getCookieDomain())) {
            url = TTCJPayApiManager.getInstance().getCookieDomain();
        }else{
            if (TTCJPayApiManager.getInstance() != null && TTCJPayApiManager.getInstance().getServerType() == 0) {
                url = ".payment.example";
            }else{
                url = ".payment.example";
            }
        }


        // Cookies are set before the view is attached and before any page can load, so the first
        // request already carries them.
        WebViewHelper.getInstance().setCookies(url, list);

        addView(webView);
        // Always returns true, so the platform prompt dialog never shows. The result is completed
        // only through JsPromptCallback. With no handler set, the prompt is cancelled.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                if (promptHandler != null) {
                    promptHandler.onPrompt(message, new JsPromptCallback(result));
                } else {
                    result.cancel();
                }
                return true;
            }
        });

    }

    /**
     * Plain pass-through; attaching adds no behavior.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * A null argument is ignored and the earlier headers stay in use.
     */
    public void setHeaderParams(Map<String, String> params) {
        if (params != null) {
            this.headerParams = params;
        }
    }

    /**
     * Replaces only the WebViewClient; prompt handling lives in the WebChromeClient set in
     * initWebView, so it is unaffected.
     */
    public void setWebViewClient(WebViewClient webViewClient) {
        webView.setWebViewClient(webViewClient);
    }

    public WebView getWebView() {
        return webView;
    }


    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public WebSettings getSettings() {
        return webView.getSettings();
    }

    /**
     * Any string starting with "javascript" counts as script, so injected calls keep the page
     * state intact; null or empty URLs also skip the reset but are still forwarded.
     */
    @Override
    public void loadUrl(String url) {
        if (!TextUtils.isEmpty(url) && !url.startsWith("javascript")) {
            timedOut = false;
            errorShown = false;
            reloadPending = false;
            currentUrl = url;
        }
        if (headerParams != null) {
            webView.loadUrl(url, headerParams);
        }else {
            webView.loadUrl(url);
        }

    }


    /**
     * Installs the prompt handler; passing null makes later prompts cancel.
     */
    public void setPromptResult(PromptHandler promptHandler) {
        this.promptHandler = promptHandler;
    }

    /**
     * The flag stays set until the next non-script loadUrl clears it.
     */
    public void markReloadPending() {
        reloadPending = true;
    }

    /**
     * Animates the "scrollY" property (setScrollY) from the current offset down to 0 over 200 ms.
     */
    public void scrollToTop() {
        ObjectAnimator anim = ObjectAnimator.ofInt(webView, "scrollY",
                webView.getScrollY(), 0);
        anim.setDuration(200).start();
    }


    /**
     * The view is detached from its parent first, then loading stops, JavaScript is disabled,
     * history and contents are cleared, and only then is it destroyed.
     */
    public void destroyWebView() {
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }

            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
        }
    }

    /**
     * Calls webView.loadUrl directly, so headers are not sent and page state is untouched; code 1
     * gives javascript:window.visualChange({"code":1}).
     */
    public void setVisualChange(int code) {
        JSONObject jsonObject;
        String htmlUrl = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("code", code);
            htmlUrl = "javascript:window.visualChange(" + jsonObject + ")";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(htmlUrl)) {
            webView.loadUrl(htmlUrl);
        }
    }

    /**
     * JSONObject quotes and escapes both strings, so data "ok" and type "pay" reach the page as an
     * object with data "ok" and type "pay"; this also bypasses headers and page state.
     */
    public void sendSdkNotification(String data, String type) {
        JSONObject jsonObject;
        String htmlUrl = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("data", data);
            jsonObject.put("type", type);
            htmlUrl = "javascript:window.receiveSDKNotification(" + jsonObject + ")";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(htmlUrl)) {
            webView.loadUrl(htmlUrl);
        }
    }

    /**
     * WebView timers are process-wide, so this and pauseTimers affect every WebView in the app,
     * not only this one.
     */
    public void resumeTimers() {
        if (webView != null) {
            webView.resumeTimers();
        }
    }

    public void pauseTimers() {
        if (webView != null) {
            webView.pauseTimers();
        }
    }

    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    /**
     * Returns 0 when no inner view exists, with 100 meaning fully loaded.
     */
    public int getProgress() {
        if (webView != null) {
            return webView.getProgress();
        }
        return 0;
    }
}
