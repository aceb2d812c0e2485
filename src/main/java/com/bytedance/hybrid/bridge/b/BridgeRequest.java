package com.bytedance.hybrid.bridge.b;

/**
 * A page's call as a BridgeHandler sees it.
 */
public class BridgeRequest {
    public String methodName;
}
