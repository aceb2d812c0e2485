/*
 * Loads a URL or runs a javascript: string in a WebView through one static entry point, with the
 * implementation chosen once at class initialization from the running API level. On KitKat and
 * later, javascript: strings go through evaluateJavascript and fall back to loadUrl if that call
 * throws; all other strings, and all strings on older devices, use loadUrl directly. A null view
 * is ignored, and any Throwable from the WebView calls is swallowed, so callers get no error
 * signal.
 */
package com.bytedance.sdk.openadsdk.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebView;

public class LoadUrlUtils {

    private static BaseImpl IMPL;

    static {
        // Runs once when the class is initialized, so IMPL stays fixed for the process;
        // evaluateJavascript is only available from KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            IMPL = new KitKatImpl();
        } else {
            IMPL = new BaseImpl();
        }
    }

    private static class BaseImpl {

        /**
         * Load url in webview.
         *
         * @param view
         * @param targetUrl
         */
        public void loadUrl(WebView view, String targetUrl) {
            if (view == null) {
                return;
            }
            try {
                view.loadUrl(targetUrl);
            } catch (Throwable ignore) {
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static class KitKatImpl extends BaseImpl {
        @Override
        public void loadUrl(WebView view, String targetUrl) {
            if (view == null) {
                return;
            }
            // Stays false when the URL is not a javascript: string or evaluateJavascript threw,
            // which sends the call to the loadUrl branch below.
            boolean isLoaded = false;

            if (targetUrl != null && targetUrl.startsWith("javascript:")) {
                try {
                    // A null callback means the script's return value is discarded.
                    view.evaluateJavascript(targetUrl, null);
                    isLoaded = true;
                } catch (Throwable e) {
                    if (e instanceof IllegalStateException) {
                        // Swallowed; falls back to loadUrl below.
                    }
                }
            }
            if (!isLoaded) {
                try {
                    view.loadUrl(targetUrl);
                } catch (Throwable ignore) {
                }
            }
        }
    }


    /**
     * 代替webview的loadUrl
     * @param view
     * @param url
     */
    public static void loadUrl(WebView view, String url) {
        // IMPL is assigned in the static block, which runs before this method can first be called.
        IMPL.loadUrl(view, url);
    }

}
