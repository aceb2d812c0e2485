/*
 * updateSettings copies this key's raw JSON text into storage and drops the cached object, and
 * getPolarisSetting parses the stored text with Gson on the next read and keeps the result in a
 * volatile field. MetaInfo keeps, under META_KEY, the version and token this class compares and
 * writes.
 */
package com.bytedance.read.polaris;

import com.bytedance.news.common.settings.api.SettingsData;
import com.bytedance.news.common.settings.api.Storage;
import com.bytedance.news.common.settings.internal.GlobalConfig;
import com.bytedance.news.common.settings.internal.LocalCache;
import com.bytedance.news.common.settings.internal.MetaInfo;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Keeps the "reading_polaris_setting" value of the settings answer in its storage and parses it
 * with Gson on first read after each update.
 */
public class IPolarisSetting$$Impl implements IPolarisSetting {
    private static final String KEY = "reading_polaris_setting";
    private static final String META_KEY = "reading_polaris_setting_config_com.bytedance.read.polaris.IPolarisSetting";
    private static final int VERSION = 1;
    private static final Gson GSON = new Gson();
    private final Storage mStorage;
    private volatile PolarisSetting mCached;

    public IPolarisSetting$$Impl(Storage storage) {
        this.mStorage = storage;
    }

    @Override
    public PolarisSetting getPolarisSetting() {
        PolarisSetting value = mCached;
        // With nothing stored the result is null; a parse failure is printed, returns null and
        // caches nothing, so the next call parses again.
        if (value == null && mStorage.contains(KEY)) {
            try {
                value = GSON.fromJson(mStorage.getString(KEY), PolarisSetting.class);
                mCached = value;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    @Override
    public void updateSettings(SettingsData settingsData) {
        MetaInfo meta = MetaInfo.getInstance(GlobalConfig.getContext());
        // A null argument reloads from LocalCache in two cases: once when VERSION differs from the
        // stored version, which is stored first, or else when MetaInfo reports that a reload is
        // needed. Otherwise nothing happens.
        if (settingsData == null) {
            if (VERSION != meta.getSettingsVersion(META_KEY)) {
                meta.setSettingsVersion(META_KEY, VERSION);
                settingsData = LocalCache.getInstance(GlobalConfig.getContext()).getSettingsData("");
            } else if (meta.needsReload(META_KEY, "")) {
                settingsData = LocalCache.getInstance(GlobalConfig.getContext()).getSettingsData("");
            }
        }
        if (settingsData != null) {
            JSONObject appSettings = settingsData.getAppSettings();
            if (appSettings != null && appSettings.has(KEY)) {
                mStorage.putString(KEY, appSettings.optString(KEY));
                mCached = null;
            }
            // apply and the token update run for any non-null answer, even one without this key.
            mStorage.apply();
            meta.setToken(META_KEY, settingsData.getToken());
        }
    }
}
