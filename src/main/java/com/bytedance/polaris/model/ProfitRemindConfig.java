package com.bytedance.polaris.model;

import org.json.JSONObject;

/**
 * The profit-remind pop-up. Amounts are in cents, updateTime in seconds; the picture is
 * downloaded from resourceUrl to localImagePath, with imageUrl as the fallback.
 */
public class ProfitRemindConfig {
    public enum ProfitType {
        INVITE_BONUS, APPRENTICE
    }

    public String resourceUrl;
    public String localImagePath;
    public String imageUrl;
    public boolean enabled;
    public long updateTime;
    public ProfitType profitType;
    public String title;
    public String profitText;
    public long profitAmount;
    public String buttonText;
    public String url;

    /** Null for a null object; profit_type 1 is INVITE_BONUS, 2 APPRENTICE. */
    public static ProfitRemindConfig fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        ProfitRemindConfig config = new ProfitRemindConfig();
        config.resourceUrl = json.optString("resource_url");
        config.imageUrl = json.optString("image_url");
        config.enabled = json.optBoolean("enabled");
        config.updateTime = json.optLong("update_time");
        int type = json.optInt("profit_type");
        config.profitType = type == 1 ? ProfitType.INVITE_BONUS : type == 2 ? ProfitType.APPRENTICE : null;
        config.title = json.optString("title");
        config.profitText = json.optString("profit_text");
        config.profitAmount = json.optLong("profit_amount");
        config.buttonText = json.optString("button_text");
        config.url = json.optString("url");
        return config;
    }
}
