/*
 * Fallback handler that answers every request with a not-found result naming the requested method,
 * without running anything.
 */
package com.bytedance.hybrid.bridge;

import com.bytedance.hybrid.bridge.b.BridgeRequest;
import com.bytedance.hybrid.bridge.b.BridgeResult;
import com.bytedance.hybrid.bridge.c.Callback2;

public class DefaultBridgeHandler implements BridgeHandler {

    @Override
    public void handle(BridgeRequest request, Callback2 callback) {
        callback.onResult(BridgeResult.notFound(request.methodName));
    }
}
