package com.bytedance.location.common;

/**
 * A source of the device's location: the platform one (type 1) or AMap (type 2).
 */
public interface LocationProvider {

    /** The last known address, or null when there is none. */
    Address2 getLocation();

    void setCallback(LocationCallback callback);

    int getProviderType();
}
