package com.bytedance.hybrid.bridge.callback;

import android.view.View;

import com.bytedance.hybrid.bridge.b.BridgeResult;
import com.google.gson.JsonElement;

/**
 * The calling page as a bridge method sees it: the web view it runs in, the channel for the
 * call's answer, and a channel for events the native side sends to the page later.
 */
public interface Callback2 {

    void onResult(BridgeResult result);

    View getView();

    void sendEvent(String event, JsonElement data);
}
