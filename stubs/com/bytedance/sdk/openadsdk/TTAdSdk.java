// Stand-in for the openadsdk ad network's public API (SDK entry point): no network, plain ads only.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

/**
 * The manager builds PlainAdNative loaders; the app id of the config is only logged.
 */
public final class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager() {
        @Override
        public TTAdNative createAdNative(Context context) {
            return new PlainAdNative(context);
        }
    };

    private TTAdSdk() {
    }

    public static TTAdManager init(Context context, TTAdConfig adConfig) {
        Log.i("TTAdSdk", "init, app id " + (adConfig == null ? null : adConfig.getAppId()));
        return MANAGER;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
