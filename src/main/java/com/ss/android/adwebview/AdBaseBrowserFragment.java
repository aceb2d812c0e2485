/*
 * Hosts an ad landing page inside a fragment. onCreateView inflates the layout, and bindViews
 * finds the fullscreen video frame, the web view container and the night-mode overlay.
 * onActivityCreated then reads the arguments bundle, builds the web view through
 * WebView4Ad.Builder using subclass hooks, loads the URL and registers this fragment with the JS
 * bridge. FullscreenChromeClient sends the page's custom-view requests to showCustomView and
 * hideCustomView, which share customView and customViewCallback. bindViews must run before
 * readArguments, because readArguments changes webView settings.
 */
package com.ss.android.adwebview;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.bytedance.article.common.jsbridge.annotations.JsBridgeMethod;
import com.ss.android.ad.utils.FullscreenUtils;
import com.ss.android.ad.utils.WebViewUtils;
import com.ss.android.adwebview.ui.AdFullscreenVideoFrame;

/**
 * 广告落地页基类
 */
public class AdBaseBrowserFragment extends Fragment {

    /**
     * Taken from the container in bindViews, so it stays null until onCreateView has run.
     */
    protected WebView4Ad webView;
    protected String url;
    //广告id,选填
    protected long adId;
    protected long groupId;
    //下载广告app log extra
    protected String downloadAppLogExtra;
    //注入js
    protected String injectJsScript;
    private RelativeLayout rootLayout;

    //是否直接是app广告的应用内广告
    protected boolean fromAppAd = false;

    /**
     * Non-null exactly while a fullscreen view is attached to fullscreenVideoFrame.
     */
    private View customView;
    /**
     * Callback of the view currently shown; hideCustomView signals it once the view is removed.
     */
    WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * When false, showCustomView declines every request at once.
     */
    private boolean customViewAllowed = true;
    /**
     * Notified of fullscreen transitions only when non-null.
     */
    private FullscreenListener fullscreenListener;
    //跳转拦截标记
    private int adInterceptFlag;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.webview_sdk_ad_browser_fragment, container, false);
        bindViews(rootLayout);
        return rootLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments the host activity is finished, so setup, loading and bridge
        // registration are skipped.
        Bundle bundle = getArguments();
        if (bundle != null) {
            readArguments(bundle);
            setupWebView();
            // Paired with the unregister call in onDestroy.
            getJsBridgeController().register(this);
        } else {
            if (getActivity() != null)
                getActivity().finish();
        }
    }

    AdFullscreenVideoFrame fullscreenVideoFrame;
    private View nightModeOverlay;
    private boolean overlayDisabled;

    protected void bindViews(@NonNull RelativeLayout rootLayout) {
        fullscreenVideoFrame = (AdFullscreenVideoFrame) rootLayout.findViewById(R.id.customview_layout);
        // The frame's own hide event leaves fullscreen the same way a hide request from the page
        // does.
        fullscreenVideoFrame.setListener(new AdFullscreenVideoFrame.Listener() {
            @Override
            public void onHide() {
                hideCustomView();
            }
        });
        webViewContainer = (WebViewContainer4Ad) rootLayout.findViewById(R.id.webview_container);
        // The web view is taken from the container so readArguments can adjust its settings before
        // init.
        webView = webViewContainer.getAdWebView();
        nightModeOverlay = rootLayout.findViewById(R.id.night_mode_overlay);
    }

    protected WebViewContainer4Ad webViewContainer;

    protected void readArguments(@NonNull Bundle param) {
        url = param.getString("bundle_url");
        adId = param.getLong("ad_id", 0L);
        groupId = param.getLong("group_id", 0L);
        downloadAppLogExtra = param.getString("bundle_download_app_log_extra");
        injectJsScript = param.getString("bundle_inject_jscript");
        fromAppAd = param.getBoolean("bundle_is_from_app_ad");
        adInterceptFlag = param.getInt("bundle_ad_intercept_flag");
        // A missing URL becomes an empty string, so the builder and loadUrl never receive null.
        if (url == null) {
            url = "";
        }
        // setMediaPlaybackRequiresUserGesture exists from API 17; false lets page media start
        // without a tap.
        if (Build.VERSION.SDK_INT >= 17) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
    }

    private void setupWebView() {
        // The builder collects the URL, ids, log extra, flags and JS injection before
        // configureBuilder lets a subclass adjust it.
        WebView4Ad.Builder webView4AdBuilder = WebView4Ad.Builder.create(url, adId, downloadAppLogExtra)
                .setFromAppAd(fromAppAd).setInterceptFlag(adInterceptFlag).setGroupId(groupId);
        webView4AdBuilder.setJsInjector(createJsInjector())
                .setInjectJsScript(injectJsScript);
        configureBuilder(webView4AdBuilder);
        // The subclass chrome client becomes a delegate, so fullscreen handling runs even when
        // createWebChromeClient returns null.
        FullscreenChromeClient chromeClient = new FullscreenChromeClient();
        chromeClient.setDelegate(createWebChromeClient());
        webView4AdBuilder.setWebChromeClient(chromeClient)
                .setWebViewClient(createWebViewClient());
        webView.init(webView4AdBuilder);
        loadUrl(url);
    }

    private void hideCustomView() {
        // With nothing shown, only the stale callback is dropped.
        if (customView == null) {
            customViewCallback = null;
            return;
        }
        if (fullscreenListener != null) {
            fullscreenListener.onFullscreenHidden();
        }
        fullscreenVideoFrame.setVisibility(View.GONE);
        // Order matters: listener, frame hidden, view detached, fullscreen off, then the WebView
        // is told via the callback.
        fullscreenVideoFrame.removeView(customView);
        FullscreenUtils.setFullscreen(getActivity(), false);
        customView = null;
        customViewCallback.onCustomViewHidden();
    }

    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // Declined requests still call onCustomViewHidden so the WebView is not left waiting for
        // the view.
        if (!customViewAllowed) {
            callback.onCustomViewHidden();
            return;
        }
        // if a view already exists then immediately terminate the new one
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        if (fullscreenListener != null) {
            fullscreenListener.onFullscreenShown();
        }
        // The callback is stored before the view is attached so hideCustomView can signal it
        // later.
        customViewCallback = callback;
        fullscreenVideoFrame.addView(view);
        customView = view;
        FullscreenUtils.setFullscreen(getActivity(), true);
        fullscreenVideoFrame.setVisibility(View.VISIBLE);
        fullscreenVideoFrame.requestFocus();
    }

    private class FullscreenChromeClient extends CustomViewChromeClient {

        @Override
        @CallSuper
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            // The fragment handles the request before passing it to the parent client.
            showCustomView(view, callback);
            super.onShowCustomView(view, callback);
        }

        @Override
        @CallSuper
        public void onHideCustomView() {
            hideCustomView();
            super.onHideCustomView();
        }
    }

    /**
     * Default is null; subclasses override this to supply their own client.
     */
    protected WebViewClient createWebViewClient() {
        return null;
    }

    protected WebChromeClient createWebChromeClient() {
        return null;
    }

    /**
     * 用于子类配置
     *
     * @param builder
     */
    @CallSuper
    protected void configureBuilder(WebView4Ad.Builder builder) {
    }

    /**
     * Default is null, meaning no injector is passed beyond this value.
     */
    protected JsInjector createJsInjector() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onHostResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onHostPause();
        }
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.onHostDestroy();
            // Unregistering only when webView exists mirrors registration, which needs a bound web
            // view.
            getJsBridgeController().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Exposed to page scripts as "disable_overlay"; it hides the night-mode overlay and records
     * that in overlayDisabled.
     */
    @JsBridgeMethod(name = "disable_overlay", privilege = "public")
   private void disableOverlay() {
       nightModeOverlay.setVisibility(View.INVISIBLE);
       overlayDisabled = true;
   }

    /**
     * Needs webView to be bound, that is, onCreateView must have run.
     */
    public final JsBridgeController getJsBridgeController() {
        return webView.getJsbridgeController();
    }

    public final WebView4Ad getWebView() {
        return webView;
    }

    /**
     * 处理后退
     *
     * @return 是否做处理
     */
    public boolean handleBack() {
        // Returns false when there is no history, so the caller handles back itself.
        if (webView != null && webView.canGoBack()) {
            // With the default adId of 0 this branch is skipped; for a positive id, backHelper may
            // ask for two steps back.
            if (adId > 0 && webView.backHelper.shouldGoBackTwice()) {
                webView.goBack();
            }
            webView.goBack();
            return true;
        }
        return false;
    }

    public void loadUrl(String url) {
        // Calls made before the view is bound are ignored.
        if (webView == null) {
            return;
        }
        WebViewUtils.loadUrl(webView, url);
    }

    /**
     * Receives fullscreen enter and exit events from showCustomView and hideCustomView.
     */
    public interface FullscreenListener {

        void onFullscreenShown();

        void onFullscreenHidden();
    }

}
