package com.bytedance.read.base.impression;

import com.bytedance.read.app.AppLifecycleMonitor;

/**
 * Sends the pending impressions whenever the app goes to the background.
 */
public class ImpressionTracker2 implements AppLifecycleMonitor.AppLifecycleListener {

    /** The monitor holds its listeners weakly, so the registered tracker is kept here. */
    private static ImpressionTracker2 registered;

    public void init() {
        synchronized (ImpressionTracker2.class) {
            if (registered == null) {
                registered = this;
                AppLifecycleMonitor.getInstance().addListener(this);
            }
        }
    }

    @Override
    public void onEnterForeground() {
    }

    @Override
    public void onEnterBackground() {
        ImpressionManager.getInstance().flush();
    }
}
