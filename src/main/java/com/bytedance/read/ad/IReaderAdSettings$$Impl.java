/*
 * Stores the server's "reading_ad" value as raw JSON text and turns it into a ReaderAdConfig on
 * each read. updateSettings writes the text whenever a settings payload carries the key. getConfig
 * parses it afresh on every call with no cached result, so a malformed value shows up only as null
 * when read.
 */
package com.bytedance.read.ad;

import com.bytedance.news.common.settings.api.SettingsData;
import com.bytedance.news.common.settings.api.Storage;
import com.bytedance.news.common.settings.internal.GlobalConfig;
import com.bytedance.news.common.settings.internal.LocalCache;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONObject;

/**
 * Keeps "reading_ad" as JSON text in the given Storage and parses it when read.
 */
public class IReaderAdSettings$$Impl implements IReaderAdSettings {
    private static final String KEY = "reading_ad";
    private static final Gson GSON = new Gson();
    private final Storage mStorage;

    public IReaderAdSettings$$Impl(Storage storage) {
        mStorage = storage;
    }

    @Override
    public ReaderAdConfig getConfig() {
        // With no stored text yet, there is no config at all rather than an empty one.
        if (!mStorage.contains(KEY)) {
            return null;
        }
        try {
            return GSON.fromJson(mStorage.getString(KEY), ReaderAdConfig.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    @Override
    public void updateSettings(SettingsData settingsData) {
        if (settingsData == null) {
            // When no payload is given, the settings last saved in the local cache are used
            // instead; if that is also null, nothing is written.
            settingsData = LocalCache.getInstance(GlobalConfig.getContext()).getSettingsData("");
        }
        JSONObject json = settingsData == null ? null : settingsData.getAppSettings();
        // A payload without the key leaves the stored text unchanged. optString turns a JSON
        // object value into its JSON text, which getConfig later parses.
        if (json != null && json.has(KEY)) {
            mStorage.putString(KEY, json.optString(KEY));
            mStorage.apply();
        }
    }
}
