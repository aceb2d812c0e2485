package com.bytedance.read.push;

import com.ss.android.common.b_2;

import com.bytedance.read.base.utils.Logger2;

/**
 * Start step of MainApplication for push: the app's only push channel is PushDaemonService's
 * notification, which MainApplication starts itself; this logs the channel it runs under.
 */
public class PushInitializer {

    public static void init(b_2 appInfo) {
        Logger2.info("PushInitializer init: %s", appInfo.d());
    }
}
