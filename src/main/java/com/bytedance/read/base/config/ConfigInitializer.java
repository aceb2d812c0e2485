package com.bytedance.read.base.config;

import android.app.Application;

import com.bytedance.read.base.utils.Logger2;

/**
 * Start step of MainApplication after the SDKs: the remote settings are already started by
 * SsConfigInitializer, so this only marks that point in the log.
 */
public class ConfigInitializer {

    public void init(Application app) {
        Logger2.info("ConfigInitializer init: %s", app.getPackageName());
    }
}
