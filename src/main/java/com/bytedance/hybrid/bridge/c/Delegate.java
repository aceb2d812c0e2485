package com.bytedance.hybrid.bridge.c;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonElement;

/**
 * The host of a web view: its screen, the view, and the way native events reach the page.
 */
public interface Delegate {

    Activity getActivity();

    View getView();

    void call(String eventName, JsonElement args, BridgeCallback callback);
}
