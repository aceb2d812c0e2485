/*
 * Gson target for the event-report call. The JSON keys page, module, object and event name the
 * event's context.
 */
package com.bytedance.read.hybrid.bridge.methods.report;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class ReportEventParams {
    @SerializedName("page")
    public String pageName;

    @SerializedName("module")
    public String moduleName;

    @SerializedName("object")
    public String objectName;

    @SerializedName("event")
    public String eventName;

    @SerializedName("args")
    public Map<String, String> args;

    /**
     * This is a primitive, so it stays false when the key is missing.
     */
    @SerializedName("isPageNode")
    public boolean isPageNode;

    @SerializedName("nextPageName")
    public String nextPageName;
}
