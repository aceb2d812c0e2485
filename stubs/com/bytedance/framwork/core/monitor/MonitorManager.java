package com.bytedance.framwork.core.monitor;

import android.util.Log;

import org.json.JSONObject;

/**
 * Stand-in for the maker's monitor SDK: each monitor event is only logged.
 */
public class MonitorManager {

    public static void monitorEvent(String event, JSONObject category, JSONObject metric, JSONObject extra) {
        Log.d("Monitor", event + " category=" + category + " metric=" + metric + " extra=" + extra);
    }

    public static void reportEvent(String event, JSONObject category, JSONObject metric, JSONObject extra) {
        monitorEvent(event, category, metric, extra);
    }

    public static void report(String event, JSONObject category, JSONObject metric, JSONObject extra) {
        monitorEvent(event, category, metric, extra);
    }

    public static void monitorDuration(String event, JSONObject category, JSONObject metric, JSONObject extra) {
        monitorEvent(event, category, metric, extra);
    }
}
