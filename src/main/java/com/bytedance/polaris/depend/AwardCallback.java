package com.bytedance.polaris.depend;

import com.bytedance.polaris.model.RewardInfo;

/**
 * Result of a reading-award request (ReadAwardManager).
 */
public interface AwardCallback {
    void onSuccess(RewardInfo rewardInfo);

    void onFail(int errorCode, String message);
}
