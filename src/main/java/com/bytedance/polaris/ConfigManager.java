package com.bytedance.polaris;

import com.bytedance.polaris.feature.FeatureConfigManager;
import com.bytedance.polaris.model.FeatureConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the feature config last fetched by FeatureConfigManager, one JSON object per key. The
 * invitation code check uses "invite_code": {"enable", "valid_duration" (s), "patterns" []}.
 */
public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    /** Null until a config with this key has been fetched. */
    public JSONObject getConfig(String key) {
        FeatureConfig config = FeatureConfigManager.getInstance().configData;
        return config == null || config.json == null ? null : config.json.optJSONObject(key);
    }

    public boolean isInvitationCodeEnabled() {
        JSONObject inviteCode = getConfig("invite_code");
        return inviteCode != null && inviteCode.optBoolean("enable");
    }

    /** In ms. */
    public long getInvitationCodeValidDuration() {
        JSONObject inviteCode = getConfig("invite_code");
        return inviteCode == null ? 0 : inviteCode.optLong("valid_duration") * 1000;
    }

    /** A new list on every call, so the caller may add to it. */
    public List<String> getInvitationCodePatterns() {
        List<String> patterns = new ArrayList<>();
        JSONObject inviteCode = getConfig("invite_code");
        JSONArray array = inviteCode == null ? null : inviteCode.optJSONArray("patterns");
        for (int i = 0; array != null && i < array.length(); i++) {
            patterns.add(array.optString(i));
        }
        return patterns;
    }
}
