package com.bytedance.polaris.model;

import org.json.JSONObject;

/**
 * When the next remind is due (remind_time) against the server clock (current_time), both in ms.
 */
public class RemindInfo {
    public boolean enabled;
    public long remindTime;
    private long currentTime;

    public static RemindInfo fromJson(JSONObject json) {
        RemindInfo info = new RemindInfo();
        info.enabled = json.optBoolean("enabled");
        info.remindTime = json.optLong("remind_time");
        info.currentTime = json.optLong("current_time");
        return info;
    }

    public long getCurrentTime() {
        return currentTime;
    }
}
