package com.bytedance.hybrid.bridge.c;

/**
 * Decides before a call whether the page may run the method; false rejects it.
 */
public interface Interceptor2 {
    boolean intercept(Callback2 callback, BridgeMethod method);
}
