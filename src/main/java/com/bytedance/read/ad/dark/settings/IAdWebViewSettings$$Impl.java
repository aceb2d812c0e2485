/*
 * Stores the server's "ad_webview_config" value as JSON text and builds a new JSONObject from it
 * on each read, so each caller gets a separate object. The text is written only when a settings
 * payload contains the key.
 */
package com.bytedance.read.ad.dark.settings;

import com.bytedance.news.common.settings.api.SettingsData;
import com.bytedance.news.common.settings.api.Storage;
import com.bytedance.news.common.settings.internal.GlobalConfig;
import com.bytedance.news.common.settings.internal.LocalCache;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps "ad_webview_config" as JSON text in the given Storage.
 */
public class IAdWebViewSettings$$Impl implements IAdWebViewSettings {
    private static final String KEY = "ad_webview_config";
    private final Storage mStorage;

    public IAdWebViewSettings$$Impl(Storage storage) {
        mStorage = storage;
    }

    @Override
    public JSONObject getAdWebViewConfig() {
        if (!mStorage.contains(KEY)) {
            return null;
        }
        try {
            // Text that is not a JSON object, such as an array, throws here and yields null.
            return new JSONObject(mStorage.getString(KEY));
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public void updateSettings(SettingsData settingsData) {
        if (settingsData == null) {
            // Without a payload, the locally cached settings are used instead; a null result from
            // the cache writes nothing.
            settingsData = LocalCache.getInstance(GlobalConfig.getContext()).getSettingsData("");
        }
        JSONObject json = settingsData == null ? null : settingsData.getAppSettings();
        if (json != null && json.has(KEY)) {
            mStorage.putString(KEY, json.optString(KEY));
            mStorage.apply();
        }
    }
}
