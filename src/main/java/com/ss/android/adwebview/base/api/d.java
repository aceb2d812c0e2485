package com.ss.android.adwebview.base.api;

import org.json.JSONObject;

/**
 * Sends the ad pages' events to the host's analytics.
 */
public interface d {
    /** An event of category, tag and label for ad adId. */
    void a(String category, String tag, String label, long adId, long extValue, JSONObject extJson);

    /** A named event. */
    void a(String event, JSONObject params);
}
