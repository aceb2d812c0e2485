package com.bytedance.polaris.depend;

/**
 * Result of a host action such as login.
 */
public interface PolarisActionCallback {
    void onResult(boolean success);
}
