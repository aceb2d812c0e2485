package com.bytedance.read.hybrid.webview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bytedance.hybrid.bridge.BaseDelegate;
import com.bytedance.hybrid.bridge.BridgeDispatcher;
import com.bytedance.hybrid.bridge.DelegateRegistry;
import com.bytedance.hybrid.bridge.JsonUtils;
import com.bytedance.hybrid.bridge.b.BridgeResult;
import com.bytedance.hybrid.bridge.c.BridgeCallback;
import com.bytedance.hybrid.bridge.c.Callback2;
import com.bytedance.read.R;
import com.bytedance.read.base.AbsActivity;
import com.bytedance.read.widget.titlebar.TitleBar;
import com.bytedance.ttwebview.TTWebView;
import com.bytedance.ttwebview.TTWebViewPool;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * description :网页页面
 * Opened on route //webview (or a tomato1505://webview link) with the extras url and hideLoading
 * ("1" shows the page without the loading view). The page calls native methods through
 * window.ReadBridge.call(method, paramsJson, callbackId); each call is answered with
 * window.__onBridgeResult(callbackId, {code, msg, data}), and native events reach the page as
 * window.__onBridgeEvent(event, data), whose return value goes back to the sender.
 */
public class WebViewActivity extends AbsActivity {

    public static final String JS_ENTRY = "ReadBridge";

    private TitleBar titleBar;
    private View loadingView;
    private ViewGroup container;
    private TTWebView webView;
    private boolean destroyed;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The view's bridge binding is dropped whenever it leaves the window, so it is made again on
     * every attach.
     */
    private final View.OnAttachStateChangeListener binder = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View view) {
            BaseDelegate.bind(new BaseDelegate(WebViewActivity.this, view) {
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
            DelegateRegistry.getInstance().register(view, TitleBar.class, titleBar, true);
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        titleBar = findViewById(R.id.title_bar);
        loadingView = findViewById(R.id.webview_loading);
        container = findViewById(R.id.webview_container);
        titleBar.getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        if ("1".equals(getIntent().getStringExtra("hideLoading"))) {
            loadingView.setVisibility(View.GONE);
        }

        webView = TTWebViewPool.getInstance().obtain(this);
        webView.addJavascriptInterface(new JsEntry(), JS_ENTRY);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loadingView.setVisibility(View.GONE);
            }
        });
        webView.addOnAttachStateChangeListener(binder);
        container.addView(webView, 0);

        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finishRightOut();
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        webView.removeOnAttachStateChangeListener(binder);
        webView.removeJavascriptInterface(JS_ENTRY);
        webView.setWebViewClient(null);
        container.removeView(webView);
        TTWebViewPool.getInstance().recycle(webView);
        super.onDestroy();
    }

    private void evaluate(String script, ValueCallback<String> callback) {
        // After onDestroy the view belongs to the pool again.
        if (!destroyed) {
            webView.evaluateJavascript(script, callback);
        }
    }

    /**
     * The page's way in; called on a web view thread, so every call moves to the main thread.
     */
    private class JsEntry {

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
