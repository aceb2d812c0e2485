package com.bytedance.read.base.service;

import android.app.Application;

import com.bytedance.read.base.utils.Logger2;

/**
 * Start step of MainApplication that runs first, before the app helpers are set up. The maker's
 * service registry needs nothing at this point: the app-context provider is registered by
 * MainApplication once AppInfo exists.
 */
public class ServiceInitializer {

    public void init(Application app) {
        Logger2.info("ServiceInitializer init: %s", app.getPackageName());
    }
}
