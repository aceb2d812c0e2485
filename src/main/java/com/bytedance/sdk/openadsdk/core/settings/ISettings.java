/*
 * Declares loadData with no arguments and saveData taking a non-null JSONObject.
 */
package com.bytedance.sdk.openadsdk.core.settings;

import android.support.annotation.NonNull;

import org.json.JSONObject;

public interface ISettings {

    void loadData();
    void saveData(@NonNull JSONObject obj);

}
