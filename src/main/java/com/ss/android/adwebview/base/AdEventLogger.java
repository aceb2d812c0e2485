/*
 * Process-wide singleton that forwards ad page events to the tracker in e's configuration. It
 * silently drops an event while no factory, configuration or tracker exists.
 */
package com.ss.android.adwebview.base;

import com.ss.android.adwebview.base.api.d;
import com.ss.android.adwebview.e;

import org.json.JSONObject;

/**
 * Hands the ad pages' events to the tracker the host configured.
 */
public class AdEventLogger {
    private static final AdEventLogger INSTANCE = new AdEventLogger();

    public static AdEventLogger getInstance() {
        return INSTANCE;
    }

    public void logEvent(String category, String tag, String label, long adId, long extValue, JSONObject extJson) {
        // getTracker builds the configuration on first use, so the first logged event may run the
        // host's factory.
        d tracker = e.a().getTracker();
        if (tracker != null) {
            tracker.a(category, tag, label, adId, extValue, extJson);
        }
    }
}
