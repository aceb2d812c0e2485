package com.bytedance.framwork.core.monitor;

import org.json.JSONObject;

/**
 * Stand-in for the maker's monitor SDK, obfuscated name of {@link MonitorManager#monitorEvent}.
 */
public class e {

    public static void a(String event, JSONObject category, JSONObject metric, JSONObject extra) {
        MonitorManager.monitorEvent(event, category, metric, extra);
    }
}
