package com.bytedance.hybrid.bridge.c;

/**
 * The same callback as {@link com.bytedance.hybrid.bridge.callback.Callback2}, under the name the
 * dispatcher uses; it adds nothing.
 */
public interface Callback2 extends com.bytedance.hybrid.bridge.callback.Callback2 {
}
