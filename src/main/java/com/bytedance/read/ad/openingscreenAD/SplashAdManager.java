package com.bytedance.read.ad.openingscreenAD;

import com.bytedance.read.base.log.Logger2;

/**
 * 开屏广告管理: every screen of the app reports its creation here (AbsActivity.onCreate). The opening
 * ad itself is loaded and shown by the splash screen; this manager only hears of each screen that comes up.
 */
public class SplashAdManager {

    private SplashAdManager() {
    }

    public static void onActivityCreate() {
        Logger2.debug("SplashAdManager onActivityCreate");
    }
}
