/*
 * Receives a bridge request and reports its outcome through the given callback.
 */
package com.bytedance.hybrid.bridge;

import com.bytedance.hybrid.bridge.b.BridgeRequest;
import com.bytedance.hybrid.bridge.c.Callback2;

public interface BridgeHandler {
    void handle(BridgeRequest request, Callback2 callback);
}
