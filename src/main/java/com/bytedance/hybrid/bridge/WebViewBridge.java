package com.bytedance.hybrid.bridge;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;

import com.bytedance.hybrid.bridge.b.BridgeResult;
import com.bytedance.hybrid.bridge.c.BridgeCallback;
import com.bytedance.hybrid.bridge.c.Callback2;
import com.bytedance.ttwebview.TTWebView;
import com.bytedance.ttwebview.TTWebViewPool;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The JS bridge of one pooled web view, as the web screen and the rewards task tab use it. The
 * page calls window.ReadBridge.call(method, paramsJson, callbackId); each call is answered with
 * window.__onBridgeResult(callbackId, {code, msg, data}), and native events reach the page as
 * window.__onBridgeEvent(event, data), whose return value goes back to the sender. The view's
 * bridge binding is dropped whenever it leaves the window, so it is made again on every attach.
 */
public class WebViewBridge implements View.OnAttachStateChangeListener {

    public static final String JS_ENTRY = "ReadBridge";

    private final Activity activity;
    private final TTWebView webView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean released;

    public WebViewBridge(Activity activity, TTWebView webView) {
        this.activity = activity;
        this.webView = webView;
        webView.addJavascriptInterface(new JsEntry(), JS_ENTRY);
        webView.addOnAttachStateChangeListener(this);
    }

    /**
     * Called after each binding, for the host's own delegates.
     */
    protected void onBound(View view) {
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        BaseDelegate.bind(new BaseDelegate(activity, view) {
            @Override
            public void call(String eventName, JsonElement args, final BridgeCallback callback) {
                evaluate("window.__onBridgeEvent && __onBridgeEvent(" + JsonUtils.toJson(eventName) + ","
                        + JsonUtils.toJson(args) + ")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        if (callback != null) {
                            callback.onResult(value == null ? null : JsonParser.parseString(value));
                        }
                    }
                });
            }
        });
        onBound(view);
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
    }

    /**
     * The view goes back to the pool; answers that arrive later are dropped.
     */
    public void release() {
        released = true;
        webView.removeOnAttachStateChangeListener(this);
        webView.removeJavascriptInterface(JS_ENTRY);
        webView.setWebViewClient(null);
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        TTWebViewPool.getInstance().recycle(webView);
    }

    private void evaluate(String script, ValueCallback<String> callback) {
        if (!released) {
            webView.evaluateJavascript(script, callback);
        }
    }

    /**
     * The page's way in; called on a web view thread, so every call moves to the main thread.
     */
    public class JsEntry {

        @JavascriptInterface
        public void call(final String method, final String params, final String callbackId) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    PageCall call = new PageCall(callbackId);
                    JsonObject json;
                    try {
                        JsonElement element = TextUtils.isEmpty(params) ? null : JsonParser.parseString(params);
                        json = element == null || element.isJsonNull() ? null : element.getAsJsonObject();
                    } catch (RuntimeException e) {
                        call.onResult(BridgeResult.fail("bad params: " + e.getMessage()));
                        return;
                    }
                    BridgeDispatcher.getInstance().invoke(method, json, call);
                }
            });
        }
    }

    /**
     * One call of the page: its answer goes back under the page's callback id.
     */
    private class PageCall implements Callback2 {

        private final String callbackId;

        PageCall(String callbackId) {
            this.callbackId = callbackId;
        }

        @Override
        public void onResult(BridgeResult result) {
            evaluate("window.__onBridgeResult && __onBridgeResult(" + JsonUtils.toJson(callbackId) + ","
                    + JsonUtils.toJson(result) + ")", null);
        }

        @Override
        public View getView() {
            return webView;
        }

        @Override
        public void sendEvent(String event, JsonElement data) {
            BaseDelegate.dispatchCall(webView, event, data);
        }
    }
}
