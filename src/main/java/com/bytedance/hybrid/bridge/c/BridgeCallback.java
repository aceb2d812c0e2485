package com.bytedance.hybrid.bridge.c;

import com.google.gson.JsonElement;

/**
 * Receives the page's answer to an event the native side sent it.
 */
public interface BridgeCallback {
    void onResult(JsonElement result);
}
