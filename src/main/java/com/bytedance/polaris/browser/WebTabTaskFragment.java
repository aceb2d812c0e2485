package com.bytedance.polaris.browser;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bytedance.hybrid.bridge.WebViewBridge;
import com.bytedance.polaris.R;
import com.bytedance.polaris.utils.ApiUrls;
import com.bytedance.polaris.utils.CommonParams;
import com.bytedance.ttwebview.TTWebView;
import com.bytedance.ttwebview.TTWebViewPool;

/**
 * The rewards task tab: the server's task page in a pooled web view with the JS bridge, as on the
 * web screen (window.ReadBridge.call(method, paramsJson, callbackId), answered through
 * window.__onBridgeResult(callbackId, {code, msg, data}); native events through
 * window.__onBridgeEvent(event, data)). The page is loaded again each time the tab is shown, so it
 * shows the tasks' latest state.
 */
public class WebTabTaskFragment extends Fragment {

    public static final String JS_ENTRY = WebViewBridge.JS_ENTRY;
    /** The task list among the rewards pages. */
    public static final String TASK_PAGE_URL = ApiUrls.PAGE + "?page_id=0";

    private TTWebView webView;
    private View loadingView;
    private WebViewBridge bridge;
    private boolean destroyed;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        destroyed = false;
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.polaris_fragment_web_tab_task, container, false);
        loadingView = root.findViewById(R.id.polaris_web_tab_loading);
        webView = TTWebViewPool.getInstance().obtain(getActivity());
        bridge = new WebViewBridge(getActivity(), webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loadingView.setVisibility(View.GONE);
            }
        });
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
        bridge.release();
        super.onDestroyView();
    }
}
