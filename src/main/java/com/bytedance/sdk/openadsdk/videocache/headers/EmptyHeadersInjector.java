/*
 * Gives a HeaderInjector that adds no headers, returning a new empty map for each URL.
 */
package com.bytedance.sdk.openadsdk.videocache.headers;

import java.util.HashMap;
import java.util.Map;

public class EmptyHeadersInjector implements HeaderInjector {

    @Override
    public Map<String, String> addHeaders(String url) {
        return new HashMap<>();
    }
}
