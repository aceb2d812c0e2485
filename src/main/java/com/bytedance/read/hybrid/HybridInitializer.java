/*
 * Sets up the hybrid web layer, and only in the main process: it registers the bridge methods
 * first, then prepares the WebView pool, then runs GeckoInitializer.
 */
package com.bytedance.read.hybrid;

import android.content.Context;

import com.bytedance.read.hybrid.webview.WebViewInitializer;
import com.bytedance.read.hybrid.bridge.BridgeRegistry;
import com.bytedance.read.hybrid.gecko.GeckoInitializer;
import com.ss.android.common.util.ProcessUtils;

/**
 * description :Hybrid模块的初始化
 */

public class HybridInitializer {


    public static void init(Context context) {

        // Other processes skip all three steps.
        if (ProcessUtils.isMainProcess(context)) {

            BridgeRegistry.registerMethods();

            WebViewInitializer.init(context);

            GeckoInitializer.init(context);
        }

    }

}
