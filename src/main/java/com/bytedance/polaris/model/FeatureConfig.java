package com.bytedance.polaris.model;

import org.json.JSONObject;

/**
 * The feature config answer: one JSON object per feature key (task_rule, lab_redpack_ui,
 * invite_code ...), read through ConfigManager.
 */
public class FeatureConfig {
    public JSONObject json = new JSONObject();

    public void parse(JSONObject data) {
        json = data;
    }
}
