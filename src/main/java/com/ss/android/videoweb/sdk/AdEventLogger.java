package com.ss.android.videoweb.sdk;

import android.content.Context;

import org.json.JSONObject;

/**
 * Receives the video landing page's ad events (play, pause, play_over, ...).
 */
public interface AdEventLogger {
    void onEvent(Context context, String tag, String label, long adId, long extValue, JSONObject extJson);
}
