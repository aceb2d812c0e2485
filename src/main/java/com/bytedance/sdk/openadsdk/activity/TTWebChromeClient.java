/*
 * Routes web page console output into a JS bridge. A console message that parses as a URI with the
 * expected scheme goes to JsBridgeUtils together with the held TTAndroidObject. Page load progress
 * is forwarded to an optional LandingPageLog, which only the two-argument constructor sets.
 */
package com.bytedance.sdk.openadsdk.activity;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.bytedance.sdk.openadsdk.core.TTAndroidObject;
import com.bytedance.sdk.openadsdk.event.LandingPageLog;
import com.bytedance.sdk.openadsdk.utils.JsBridgeUtils;

public class TTWebChromeClient extends WebChromeClient {
    private static final String TAG = WebChromeClient.class.getSimpleName();
    private final TTAndroidObject mJsObject;
    private LandingPageLog mPageLog;

    public TTWebChromeClient(TTAndroidObject jsObject) {
        this.mJsObject = jsObject;
    }

    public TTWebChromeClient(TTAndroidObject jsObject, LandingPageLog pageLog) {
        this.mJsObject = jsObject;
        this.mPageLog = pageLog;
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        // This overload returns nothing, so a matching message is dispatched but super still runs
        // and the default handling still sees it.
        if (!TextUtils.isEmpty(message)) {
            handleConsoleMessage(message);
        }
        super.onConsoleMessage(message, lineNumber, sourceID);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Returning true consumes a handled message, so the default console handling is skipped.
        // Null, empty or non-bridge messages fall through to super.
        if (consoleMessage != null && !TextUtils.isEmpty(consoleMessage.message()) && handleConsoleMessage(consoleMessage.message())) {
            return true;
        }
        return super.onConsoleMessage(consoleMessage);
    }

    private boolean handleConsoleMessage(@NonNull String message) {
        try {
            // For a message with no scheme, getScheme returns null and toLowerCase throws. The
            // catch turns that, and any parse or dispatch failure, into false.
            Uri uri = Uri.parse(message);
            // The scheme is lower-cased before the comparison, so upper-case or mixed-case
            // spellings of it also match.
            if ("bytedance".equals(uri.getScheme().toLowerCase())) {
                JsBridgeUtils.handleSchema(uri, this.mJsObject);
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // The log is absent when the one-argument constructor was used, and progress is then only
        // passed to super.
        if (this.mPageLog != null) {
            this.mPageLog.onWebProgress(view, newProgress);
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        super.onShowCustomView(view, callback);
    }
}
