package com.bytedance.polaris.depend;

/**
 * Told about the reward POSTs of PolarisListenerManager.
 */
public interface PolarisRewardListener {
    void onSuccess();

    void onFailed(String message, int errorCode);
}
