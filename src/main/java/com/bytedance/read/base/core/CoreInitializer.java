package com.bytedance.read.base.core;

import android.app.Application;

import com.bytedance.read.base.utils.Logger2;

/**
 * Start step of MainApplication after the SDKs are set up: the app has no core module beyond them,
 * so this marks that point in the log.
 */
public class CoreInitializer {

    public void init(Application app) {
        Logger2.info("CoreInitializer init: %s", app.getPackageName());
    }
}
