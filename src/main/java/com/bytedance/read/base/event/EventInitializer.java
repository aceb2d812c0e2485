package com.bytedance.read.base.event;

import com.ss.android.common.b_2;

import com.bytedance.read.base.utils.Logger2;

/**
 * Start step of MainApplication for the analytics SDK: the stand-in AppLog needs no setup, so this
 * logs the app identity (aid, channel, version) that events are reported under.
 */
public class EventInitializer {

    public static void init(b_2 appInfo) {
        Logger2.info("EventInitializer init: %s", appInfo.j() + "/" + appInfo.d() + "/" + appInfo.c());
    }
}
