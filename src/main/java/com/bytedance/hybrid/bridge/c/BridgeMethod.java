package com.bytedance.hybrid.bridge.c;

import com.bytedance.hybrid.bridge.b.BridgeResult;
import com.google.gson.JsonObject;

import io.reactivex.Single;

/**
 * A native method a page can call by name. Classes registered with the dispatcher need a public
 * no-arg constructor.
 */
public interface BridgeMethod {
    Single<BridgeResult> call(Callback2 callback, JsonObject params);
}
