/*
 * Configures an Android WebView's settings through a chained builder, and builds javascript: URLs
 * that inject a script tag into the loaded page. with() creates a builder that holds the context
 * weakly, the setters return the same builder for chaining, and apply() copies the flags onto the
 * WebView's WebSettings and picks a layer type. The static helpers escape text into a
 * single-quoted JavaScript literal and wrap it in a self-invoking function.
 */
package com.bytedance.sdk.openadsdk.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class SSWebSettings {
    private boolean mEnableJavascript = true;
    private boolean mSupportZoom = true;
    private boolean mSupportViewPort = true;
    private boolean mEnableDomStorage = true;
    private boolean mEnableFileAccess = true;
    private boolean mEnableNetworkImage = true;
    private boolean mEnableHardwareAcceleration = true;
    /**
     * The reference is weak so the builder does not keep an Activity alive; once the context is
     * collected, apply() returns without touching the WebView.
     */
    private WeakReference<Context> mContextRef;

    public static SSWebSettings with(Context context) {
        return new SSWebSettings(context);
    }

    private SSWebSettings(Context context) {
        this.mContextRef = new WeakReference<>(context);
    }

    public SSWebSettings enableHardwareAcceleration(boolean enable) {
        this.mEnableHardwareAcceleration = enable;
        return this;
    }

    public SSWebSettings setSupportZoom(boolean support) {
        this.mSupportZoom = support;
        return this;
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    public void apply(WebView webView) {
        if (webView == null || this.mContextRef.get() == null) {
            return;
        }
        WebSettings webSettings = webView.getSettings();
        if (webSettings == null) {
            return;
        }
        // Each of these calls is wrapped on its own, so an exception from one still lets the later
        // settings be applied.
        try {
            webSettings.setJavaScriptEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (this.mSupportZoom) {
                webSettings.setSupportZoom(true);
                webSettings.setBuiltInZoomControls(true);
            } else {
                webSettings.setSupportZoom(false);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(this.mSupportViewPort);
        webSettings.setDomStorageEnabled(this.mEnableDomStorage);
        webSettings.setAllowFileAccess(this.mEnableFileAccess);
        webSettings.setBlockNetworkImage(!this.mEnableNetworkImage);
        try {
            // 1 = software layer, 2 = hardware layer
            if (Build.VERSION.SDK_INT >= 11 && !this.mEnableHardwareAcceleration) {
                webView.setLayerType(1, null);
            } else if (Build.VERSION.SDK_INT >= 16 && this.mEnableHardwareAcceleration) {
                webView.setLayerType(2, null);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // Builds a javascript: URL that loads the given script URL with {{ad_id}} replaced by the ad id.
    public static String getAdJsCommand(String scriptUrl, String adId) {
        // The result is null for an empty URL or id, an id of "0", or a URL without the
        // placeholder. For example, "a.js?id={{ad_id}}" with id "42" becomes a script src of
        // "a.js?id=42".
        if (TextUtils.isEmpty(scriptUrl) || TextUtils.isEmpty(adId) || "0".equals(adId) || !scriptUrl.contains("{{ad_id}}")) {
            return null;
        }
        return "javascript:(function () {    var JS_ACTLOG_URL = '" + escapeJsString(scriptUrl.replace("{{ad_id}}", adId)) + "';    var head = document.getElementsByTagName('head')[0];    var script = document.createElement('script');    script.type = 'text/javascript';    script.src = JS_ACTLOG_URL;    head.appendChild(script);})();";
    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c < 0x20 || c >= 0x7f || c == '\'' || c == '"' || c == '\\' || c == '%'
                    || c == '<' || c == '>' || c == '&') {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String getHijackJsCommand(String hijackScript, WebView webView) {
        if (TextUtils.isEmpty(hijackScript)) {
            return null;
        }
        // script.text runs the escaped source inline instead of loading it from a URL, and the
        // head check skips injection when the page has no head element.
        String command = "javascript:(function () {    var JS_HIJACK_STRING = '" + escapeJsString(hijackScript) + "';    var head = document.getElementsByTagName('head')[0];    var script = document.createElement('script');    script.type = 'text/javascript';    script.text = JS_HIJACK_STRING;    if(head) head.appendChild(script);";
        return command + "})();";
    }
}
