package com.bytedance.read.base.log;

import android.app.Application;

import com.bytedance.read.base.utils.Logger2;

/**
 * Start step of MainApplication: the app logs through Logger2 (android.util.Log), which needs no
 * setup; this marks the end of the start.
 */
public class LogInitializer {

    public void init(Application app) {
        Logger2.info("LogInitializer init: %s", app.getPackageName());
    }
}
