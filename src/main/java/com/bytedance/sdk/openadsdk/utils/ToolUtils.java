package com.bytedance.sdk.openadsdk.utils;

import java.util.UUID;

/**
 * Ad request helpers.
 */
public class ToolUtils {

    /** A new id for each ad request. */
    public static String getRequestId() {
        return UUID.randomUUID().toString();
    }
}
