/*
 * Serves the settings value stored under "reading_ad_available_config" as a ReaderNoAdModel.
 * updateSettings copies that entry's raw JSON text into the Storage and clears the cached model.
 * getConfig parses the stored text with Gson on first use and keeps the result for later calls.
 * With null data, updateSettings reads the library's local cache instead, but only if the version
 * saved under META_KEY differs from VERSION or the meta info flags a reload. Every applied update
 * also saves the data's token under META_KEY.
 */
package com.bytedance.read.base.ssconfig.settings.interfaces;

import com.bytedance.news.common.settings.api.SettingsData;
import com.bytedance.news.common.settings.api.Storage;
import com.bytedance.news.common.settings.internal.GlobalConfig;
import com.bytedance.news.common.settings.internal.LocalCache;
import com.bytedance.news.common.settings.internal.MetaInfo;
import com.bytedance.read.base.ssconfig.model.ReaderNoAdModel;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Keeps "reading_ad_available_config" as JSON text in the given Storage and parses it on read; null when nothing is
 * stored or the text does not parse.
 */
public class IReaderAdAvailableConfig$$Impl implements IReaderAdAvailableConfig {
    private static final Gson GSON = new Gson();
    /**
     * Matched against the version saved under META_KEY. A difference makes a null update reload
     * the cached settings once and save this number.
     */
    private static final int VERSION = 1;
    private static final String META_KEY = "IReaderAdAvailableConfig_com.bytedance.read.base.ssconfig.settings.interfaces.IReaderAdAvailableConfig";

    private final Storage mStorage;
    /**
     * volatile, so a model parsed on one thread and a reset from another are both visible; null
     * stands for not yet parsed.
     */
    private volatile ReaderNoAdModel mCached;

    public IReaderAdAvailableConfig$$Impl(Storage storage) {
        mStorage = storage;
    }

    @Override
    public ReaderNoAdModel getConfig() {
        ReaderNoAdModel value = mCached;
        // If parsing throws, value stays null and null is cached, so each later call repeats the
        // parse.
        if (value == null && mStorage.contains("reading_ad_available_config")) {
            try {
                value = GSON.fromJson(mStorage.getString("reading_ad_available_config"), ReaderNoAdModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCached = value;
        }
        return value;
    }

    @Override
    public void updateSettings(SettingsData settingsData) {
        MetaInfo metaInfo = MetaInfo.getInstance(GlobalConfig.getContext());
        if (settingsData == null && (VERSION != metaInfo.getSettingsVersion(META_KEY) || metaInfo.needsReload(META_KEY, ""))) {
            metaInfo.setSettingsVersion(META_KEY, VERSION);
            settingsData = LocalCache.getInstance(GlobalConfig.getContext()).getSettingsData("");
        }
        if (settingsData != null) {
            JSONObject json = settingsData.getAppSettings();
            if (json != null && json.has("reading_ad_available_config")) {
                // optString yields a nested JSON object as its text, and clearing the cache makes
                // getConfig parse this new text next time.
                mStorage.putString("reading_ad_available_config", json.optString("reading_ad_available_config"));
                mCached = null;
            }
            // The write is applied and the token saved even when the key is absent from this data.
            mStorage.apply();
            metaInfo.setToken(META_KEY, settingsData.getToken());
        }
    }
}
