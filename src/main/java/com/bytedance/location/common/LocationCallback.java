package com.bytedance.location.common;

/**
 * Told each time a provider stores a new location.
 */
public interface LocationCallback {
    void onLocationUpdate(int providerType, double latitude, double longitude);
}
