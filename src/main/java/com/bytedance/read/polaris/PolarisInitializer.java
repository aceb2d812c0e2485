/*
 * Starts the Polaris reward SDK once for the app. A process for which h.b(app) is true returns at
 * once and touches nothing. If the feature is off, the SDK is never set up and PolarisTask stops
 * counting reading time and shelf additions. Otherwise the SDK is configured with this app's host
 * API, URL opener and share handler in the release environment, then started.
 */
package com.bytedance.read.polaris;

import android.app.Application;

import com.bytedance.polaris.depend.Polaris;
import com.bytedance.polaris.depend.PolarisEnv;
import com.bytedance.polaris.depend.PolarisInitConfig;
import com.bytedance.read.polaris.depend.PolarisDependProvider;
import com.bytedance.read.polaris.depend.PolarisHostDepend;
import com.bytedance.read.polaris.depend.PolarisShareDepend;
import com.ss.android.common.util.h;

public class PolarisInitializer {

    public static void init(Application app) {
        // h.b(app) is true outside the main process: there setup is skipped entirely and tracking
        // stays enabled.
        if (h.b(app)) {
            return;
        }
        if (!isEnabled()) {
            // With reading disabled, PolarisTask.addReadingTime and addShelfBooks return before
            // storing anything.
            PolarisTask.getInstance().setReadingEnabled(false);
            return;
        }
        // Polaris.start() below must follow this init, so the SDK already holds the host hooks it
        // calls.
        Polaris.init(new PolarisInitConfig.Builder(app)
                .setApi(PolarisHostDepend.getInstance())
                .setUrlOpener(PolarisDependProvider.getInstance())
                .setShareDepend(PolarisShareDepend.getInstance())
                .setEnv(PolarisEnv.RELEASE)
                .build());

        Polaris.start();
    }

    private static boolean isEnabled() {
        return true;
    }
}
