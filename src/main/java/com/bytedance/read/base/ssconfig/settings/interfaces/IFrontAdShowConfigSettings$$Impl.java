/*
 * Serves the settings value stored under "reading_front_ad_config" as a FrontAdShowConfig. Server
 * data passed to updateSettings is written as raw text into the Storage, and the parsed model is
 * dropped. getConfig then parses the text with Gson once and reuses the model until the next
 * update. A null update falls back to the library's local cache when the stored version differs
 * from VERSION or a reload is flagged. The data's token is recorded under META_KEY on each applied
 * update.
 */
package com.bytedance.read.base.ssconfig.settings.interfaces;

import com.bytedance.news.common.settings.api.SettingsData;
import com.bytedance.news.common.settings.api.Storage;
import com.bytedance.news.common.settings.internal.GlobalConfig;
import com.bytedance.news.common.settings.internal.LocalCache;
import com.bytedance.news.common.settings.internal.MetaInfo;
import com.bytedance.read.base.ssconfig.model.FrontAdShowConfig;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Keeps "reading_front_ad_config" as JSON text in the given Storage and parses it on read; null when nothing is
 * stored or the text does not parse.
 */
public class IFrontAdShowConfigSettings$$Impl implements IFrontAdShowConfigSettings {
    private static final Gson GSON = new Gson();
    private static final int VERSION = 1;
    /**
     * Key under which the meta info keeps this interface's settings version and token.
     */
    private static final String META_KEY = "IFrontAdShowConfigSettings_com.bytedance.read.base.ssconfig.settings.interfaces.IFrontAdShowConfigSettings";

    private final Storage mStorage;
    /**
     * volatile, so a reset by updateSettings is seen by readers on other threads; null means the
     * text has not been parsed yet.
     */
    private volatile FrontAdShowConfig mCached;

    public IFrontAdShowConfigSettings$$Impl(Storage storage) {
        mStorage = storage;
    }

    @Override
    public FrontAdShowConfig getConfig() {
        FrontAdShowConfig value = mCached;
        // Parse errors are printed and leave value null. Null is cached, so each later call tries
        // the same text again.
        if (value == null && mStorage.contains("reading_front_ad_config")) {
            try {
                value = GSON.fromJson(mStorage.getString("reading_front_ad_config"), FrontAdShowConfig.class);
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
            if (json != null && json.has("reading_front_ad_config")) {
                // optString gives nested JSON as text, which getConfig turns back into the model.
                // Clearing the cache forces that parse on the next read.
                mStorage.putString("reading_front_ad_config", json.optString("reading_front_ad_config"));
                mCached = null;
            }
            // Applied, and the token saved, even when this data has no such key.
            mStorage.apply();
            metaInfo.setToken(META_KEY, settingsData.getToken());
        }
    }
}
