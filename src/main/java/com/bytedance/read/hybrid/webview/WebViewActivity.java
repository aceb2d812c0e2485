package com.bytedance.read.hybrid.webview;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bytedance.hybrid.bridge.DelegateRegistry;
import com.bytedance.hybrid.bridge.WebViewBridge;
import com.bytedance.read.R;
import com.bytedance.read.base.AbsActivity;
import com.bytedance.read.widget.titlebar.TitleBar;
import com.bytedance.ttwebview.TTWebView;
import com.bytedance.ttwebview.TTWebViewPool;

/**
 * description :网页页面
 * Opened on route //webview (or a tomato1505://webview link) with the extras url and hideLoading
 * ("1" shows the page without the loading view). The page calls native methods through
 * window.ReadBridge.call(method, paramsJson, callbackId); each call is answered with
 * window.__onBridgeResult(callbackId, {code, msg, data}), and native events reach the page as
 * window.__onBridgeEvent(event, data), whose return value goes back to the sender.
 */
public class WebViewActivity extends AbsActivity {

    public static final String JS_ENTRY = WebViewBridge.JS_ENTRY;

    private TitleBar titleBar;
    private View loadingView;
    private ViewGroup container;
    private TTWebView webView;
    private WebViewBridge bridge;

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
        bridge = new WebViewBridge(this, webView) {
            @Override
            protected void onBound(View view) {
                DelegateRegistry.getInstance().register(view, TitleBar.class, titleBar, true);
            }
        };
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loadingView.setVisibility(View.GONE);
            }
        });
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
        bridge.release();
        super.onDestroy();
    }
}
