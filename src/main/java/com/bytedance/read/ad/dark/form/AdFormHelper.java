package com.bytedance.read.ad.dark.form;

import android.webkit.WebView;

import com.bytedance.article.common.jsbridge.annotations.JsBridgeMethod;
import com.ss.android.adwebview.JsInjector;
import com.ss.android.adwebview.WebView4Ad;

/**
 * Connects an ad's form page to the app: after each page load it hooks the page's form submits to
 * the page bridge method "form_submit"; the page may also call "form_close". Both reach the
 * listener.
 */
public class AdFormHelper implements JsInjector {
    private static final String HOOK_SCRIPT = "(function(){if(window.__adFormHooked||!window.ToutiaoJSBridge)return;"
            + "window.__adFormHooked=true;document.addEventListener('submit',function(){"
            + "window.ToutiaoJSBridge.call('form_submit','{}');},true);})();";

    private WebView4Ad webView;
    private AdFormListener listener;

    public AdFormHelper(WebView4Ad webView) {
        this.webView = webView;
        if (webView != null) {
            webView.getJsbridgeController().register(this);
        }
    }

    public void setListener(AdFormListener listener) {
        this.listener = listener;
    }

    @Override
    public void inject(WebView view, String url) {
        view.evaluateJavascript(HOOK_SCRIPT, null);
    }

    @JsBridgeMethod(name = "form_submit")
    private void onSubmit() {
        if (listener != null) {
            listener.onSubmitClick();
        }
    }

    @JsBridgeMethod(name = "form_close")
    private void onClose() {
        if (listener != null) {
            listener.onClose();
        }
    }

    public void release() {
        if (webView != null) {
            webView.getJsbridgeController().unregister(this);
            webView = null;
        }
        listener = null;
    }
}
