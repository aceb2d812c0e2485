package com.bytedance.polaris.browser;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bytedance.hybrid.bridge.BaseDelegate;
import com.bytedance.hybrid.bridge.BridgeDispatcher;
import com.bytedance.hybrid.bridge.JsonUtils;
import com.bytedance.hybrid.bridge.b.BridgeResult;
import com.bytedance.hybrid.bridge.c.BridgeCallback;
import com.bytedance.hybrid.bridge.c.Callback2;
import com.bytedance.polaris.R;
import com.bytedance.polaris.utils.ApiUrls;
import com.bytedance.polaris.utils.CommonParams;
import com.bytedance.ttwebview.TTWebView;
import com.bytedance.ttwebview.TTWebViewPool;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The rewards task tab: the server's task page in a pooled web view with the JS bridge, as on the
 * web screen (window.ReadBridge.call(method, paramsJson, callbackId), answered through
 * window.__onBridgeResult(callbackId, {code, msg, data}); native events through
 * window.__onBridgeEvent(event, data)). The page is loaded again each time the tab is shown, so it
 * shows the tasks' latest state.
 */
public class WebTabTaskFragment extends Fragment {

    public static final String JS_ENTRY = "ReadBridge";
    /** The task list among the rewards pages. */
    public static final String TASK_PAGE_URL = ApiUrls.PAGE + "?page_id=0";

    private TTWebView webView;
    private View loadingView;
    private boolean destroyed;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The bridge binding is dropped whenever the view leaves the window, so it is made on every attach. */
    private final View.OnAttachStateChangeListener binder = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View view) {
            BaseDelegate.bind(new BaseDelegate(getActivity(), view) {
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
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.polaris_fragment_web_tab_task, container, false);
        loadingView = root.findViewById(R.id.polaris_web_tab_loading);
        webView = TTWebViewPool.getInstance().obtain(getActivity());
        webView.addJavascriptInterface(new JsEntry(), JS_ENTRY);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loadingView.setVisibility(View.GONE);
            }
        });
        webView.addOnAttachStateChangeListener(binder);
        root.addView(webView, 0);
        loadPage();
        return root;
    }

    /** The tab is shown: reload the task page. */
    public void onTabShown() {
        if (webView != null && !destroyed) {
            webView.onResume();
            loadPage();
        }
    }

    /** The tab is hidden. */
    public void onTabHidden() {
        if (webView != null && !destroyed) {
            webView.onPause();
        }
    }

    private void loadPage() {
        StringBuilder url = new StringBuilder(TASK_PAGE_URL);
        CommonParams.addCommonParams(url, true);
        webView.loadUrl(url.toString());
    }

    @Override
    public void onDestroyView() {
        destroyed = true;
        webView.removeOnAttachStateChangeListener(binder);
        webView.removeJavascriptInterface(JS_ENTRY);
        webView.setWebViewClient(null);
        ((ViewGroup) webView.getParent()).removeView(webView);
        TTWebViewPool.getInstance().recycle(webView);
        super.onDestroyView();
    }

    private void evaluate(String script, ValueCallback<String> callback) {
        // After onDestroyView the view belongs to the pool again.
        if (!destroyed) {
            webView.evaluateJavascript(script, callback);
        }
    }

    /** The page's way in; called on a web view thread, so every call moves to the main thread. */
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

    /** One call of the page: its answer goes back under the page's callback id. */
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
