package com.bytedance.polaris.model;

import org.json.JSONObject;

/**
 * A granted reward: the coins (score_amount) and the whole answer data (score_amount,
 * cash_amount in cents); groupId is the group it was requested for.
 */
public class RewardInfo {
    public long groupId;
    public int scoreAmount;
    public JSONObject data;

    public static RewardInfo fromJson(JSONObject json) {
        RewardInfo info = new RewardInfo();
        info.scoreAmount = json.optInt("score_amount");
        info.data = json;
        return info;
    }
}
