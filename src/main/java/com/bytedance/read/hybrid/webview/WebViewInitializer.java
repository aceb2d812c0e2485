/*
 * Prepares a shared pool of TTWebView instances so pages can open in a view that already exists.
 * Remote content debugging is turned on only when DebugUtils reports debug mode. Each pooled view
 * is set to fill its parent, and a factory builds UserAgentWebView instances. The pool's maximum
 * size is set to 2 and then it is preloaded. The listener goes on the instance that createInstance
 * returns, and the later calls reach that same pool through getInstance.
 */
package com.bytedance.read.hybrid.webview;

import android.content.Context;
import android.view.ViewGroup;

import com.bytedance.article.common.util.DebugUtils;
import com.bytedance.read.base.log.Logger2;
import com.bytedance.read.widget.UserAgentWebView;
import com.bytedance.ttwebview.TTWebView;
import com.bytedance.ttwebview.TTWebViewPool;
import com.bytedance.ttwebview.pool.ViewFactory;
import com.bytedance.ttwebview.pool.ViewPoolListener;

/**
 * description :WebView的初始化
 */

public class WebViewInitializer {

    public static void init(Context context) {

        TTWebView.setWebContentsDebuggingEnabled(DebugUtils.isDebugMode(context));
        TTWebViewPool.createInstance(context).setListener(new ViewPoolListener<TTWebView>() {
            @Override
            public void setupLayout(TTWebView view) {

                // Runs for each pooled view, so every view fills its parent before it is handed
                // out.
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                view.setOverScrollMode(2);

            }

            @Override
            public void onRecycled(TTWebView view) {

            }

            @Override
            public void onObtained(TTWebView view) {

            }

            @Override
            public void onCreated(TTWebView view) {

            }
        });
        // If building the view throws, the error is only logged and the factory returns null
        // instead of a view.
        TTWebViewPool.getInstance().setFactory(new ViewFactory<TTWebView>() {
            @Override
            public TTWebView create(Context context) {

                try {
                    return new UserAgentWebView(context);
                } catch (Throwable e) {
                    Logger2.debug(e.getMessage());
                }
                return null;
            }
        });
        TTWebViewPool.getInstance().setMaxSize(2);
        // Runs last so that views are built with the listener, the factory and the size limit
        // already in place.
        TTWebViewPool.getInstance().preload();

    }

}
