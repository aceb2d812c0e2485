package com.bytedance.read.ad.openingscreenAD;

import android.app.Activity;
import android.widget.Button;
import android.widget.FrameLayout;

import com.bytedance.read.ad.pangolin.PangolinAdManager;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;

/**
 * Loads the opening-screen ad of the configured network; the outcome reaches the given listener.
 */
public class SplashAdLoader {

    private SplashAdLoader() {
    }

    /**
     * Tencent's ad shows itself in container, with skip as its skip button; fetchDelay is the
     * time it may take to load, in ms.
     */
    public static SplashAD loadGdtAd(Activity activity, FrameLayout container, Button skip, String appId, String posId,
                                     SplashADListener listener, int fetchDelay) {
        return new SplashAD(activity, container, skip, appId, posId, listener, fetchDelay);
    }

    /**
     * The openadsdk ad is handed to listener to show; orientation is the screen orientation of the
     * ad (1 portrait), timeout the time it may take to load, in ms.
     */
    public static void loadCsjAd(Activity activity, int orientation, String appId, String codeId,
                                 TTAdNative.SplashAdListener listener, int timeout) {
        PangolinAdManager.getInstance().init(appId);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(orientation)
                .build();
        PangolinAdManager.getInstance().getAdManager().createAdNative(activity).loadSplashAd(adSlot, listener, timeout);
    }
}
