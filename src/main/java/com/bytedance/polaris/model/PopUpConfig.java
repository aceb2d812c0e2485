package com.bytedance.polaris.model;

import org.json.JSONObject;

/**
 * An invite-guide pop-up: its picture (resourceUrl, saved at localPath), where a click goes
 * (targetUrl) and where a show is reported (reportUrl).
 */
public class PopUpConfig {
    public String resourceUrl;
    public String localPath;
    public boolean enabled;
    public String activityName;
    public String targetUrl;
    public String reportUrl;
    private boolean stage;
    private boolean reportShow;

    public static PopUpConfig fromJson(JSONObject json) {
        PopUpConfig config = new PopUpConfig();
        config.resourceUrl = json.optString("resource_url");
        config.enabled = json.optBoolean("enabled");
        config.activityName = json.optString("activity_name");
        config.targetUrl = json.optString("target_url");
        config.reportUrl = json.optString("report_url");
        config.stage = json.optBoolean("is_stage");
        config.reportShow = json.optBoolean("report_show");
        return config;
    }

    public boolean isStage() {
        return stage;
    }

    public boolean shouldReportShow() {
        return reportShow;
    }
}
