/*
 * Process-wide singleton pool of TTWebView instances, created once with a Context and then fetched
 * through getInstance. The constructor gives the base pool a factory that builds each pooled view
 * with new TTWebView(context).
 */
package com.bytedance.ttwebview;

import android.content.Context;
import android.webkit.WebView;

import com.bytedance.ttwebview.pool.ViewFactory;
import com.bytedance.ttwebview.pool.WebViewPool;

public class TTWebViewPool extends WebViewPool<TTWebView> {

    private static TTWebViewPool instance;

    /**
     * Only the first call's context is used. Later calls return the existing pool and ignore their
     * argument.
     */
    public static TTWebViewPool createInstance(Context context) {
        if (instance == null) {
            synchronized (TTWebViewPool.class) {
                if (instance == null) {
                    instance = new TTWebViewPool(context);
                }
            }
        }
        return instance;
    }

    /**
     * Throws NullPointerException until createInstance has run.
     */
    public static TTWebViewPool getInstance() {
        if (instance == null)
            throw new NullPointerException(
                    "Please call TTWebViewPool::createInstance() before using TTWebViewPool::getInstance()!");

        return instance;
    }

    private TTWebViewPool(Context context) {
        super(TTWebView.class);
        init(context);

        setFactory(new ViewFactory() {
            @Override
            public WebView create(Context context) {
                return newTTWebView(context);
            }

            public TTWebView newTTWebView(Context context) {
                return new TTWebView(context);
            }
        });
    }

}
