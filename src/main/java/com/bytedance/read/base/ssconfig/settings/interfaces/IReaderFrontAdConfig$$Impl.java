/*
 * Provides the reading_for_front_ad setting as a FrontAdConfig from one cache map over a
 * persistent Storage, with a default when nothing is stored. getConfig marks the key exposed,
 * returns the cached value or else parses the stored JSON with Gson, and falls back to
 * DefaultConfigProvider through InstanceCache. updateSettings writes a new string from passed-in
 * or LocalCache data and clears the cached entry, so the next getConfig reads the new value. This
 * class does not use the sticky map, so updates show up within the same instance.
 */
package com.bytedance.read.base.ssconfig.settings.interfaces;

import com.bytedance.news.common.settings.api.Storage;
import com.bytedance.news.common.settings.internal.InstanceCache;
import com.bytedance.news.common.settings.internal.LocalCache;
import com.bytedance.news.common.settings.internal.MetaInfo;
import com.bytedance.read.base.ssconfig.model.FrontAdConfig;
import com.google.gson.Gson;

import java.util.concurrent.ConcurrentHashMap;

public class IReaderFrontAdConfig$$Impl implements IReaderFrontAdConfig {

    private static final Gson GSON = new Gson();

    private final ConcurrentHashMap<String, Object> mStickySettings = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Object> mTransientSettings = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Object> mCachedSettings = new ConcurrentHashMap<>();
    private Storage mStorage;
    private com.bytedance.news.common.settings.api.exposed.ExposedManager mExposedManager;
    /**
     * Builds DefaultConfigProvider for InstanceCache; for any other class it returns null.
     */
    private final com.bytedance.news.common.settings.internal.InstanceCreator mInstanceCreator = new com.bytedance.news.common.settings.internal.InstanceCreator() {
        @Override
        public <T> T create(Class<T> cls) {
            if (cls == IReaderFrontAdConfig.DefaultConfigProvider.class) {
                return (T) new IReaderFrontAdConfig.DefaultConfigProvider();
            }
            return null;
        }
    };
    /**
     * Compared with the version stored under the I_Reader_Front_Ad_Config key; a mismatch makes a
     * null update reload from LocalCache.
     */
    private static final int VERSION = -270922878;

    public IReaderFrontAdConfig$$Impl(Storage storage) {
        mStorage = storage;
        mExposedManager = com.bytedance.news.common.settings.api.exposed.ExposedManager.getInstance(com.bytedance.news.common.settings.internal.GlobalConfig.getContext());
    }

    @Override
    public FrontAdConfig getConfig() {
        // Recorded on every call, even when the default is served.
        mExposedManager.markExposed("reading_for_front_ad");

        FrontAdConfig result = null;
        // Lookups go straight to the cache map, with no sticky map in front, so a removal in
        // updateSettings takes effect on the next call.
        if (mCachedSettings.containsKey("reading_for_front_ad")) {
            result = (FrontAdConfig) mCachedSettings.get("reading_for_front_ad");
        } else {
            if (mStorage.contains("reading_for_front_ad")) {
                String json = mStorage.getString("reading_for_front_ad");
                // An unparseable stored string is printed and yields null; that null is not
                // cached, and the default is not used in its place.
                try {
                    result = GSON.fromJson(json, new com.google.gson.reflect.TypeToken<FrontAdConfig>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Nothing stored yet: fall back to the default provider
                result = InstanceCache.obtain(IReaderFrontAdConfig.DefaultConfigProvider.class, mInstanceCreator).provide();
            }

            // A default config is cached too, so Storage is not checked again until updateSettings
            // clears the entry.
            if (result != null) {
                mCachedSettings.put("reading_for_front_ad", result);
            }
        }

        return result;
    }

    @Override
    public void updateSettings(com.bytedance.news.common.settings.api.SettingsData updateSettings) {
        MetaInfo settingPrefs = MetaInfo.getInstance(com.bytedance.news.common.settings.internal.GlobalConfig.getContext());
        // Without passed-in data, LocalCache is read only on a version mismatch, with the new
        // version saved, or when needsReload reports true.
        if (updateSettings == null) {
            if (VERSION != settingPrefs.getSettingsVersion("I_Reader_Front_Ad_Config_com.bytedance.read.base.ssconfig.settings.interfaces.IReaderFrontAdConfig")) {
                settingPrefs.setSettingsVersion("I_Reader_Front_Ad_Config_com.bytedance.read.base.ssconfig.settings.interfaces.IReaderFrontAdConfig", VERSION);
                updateSettings = LocalCache.getInstance(com.bytedance.news.common.settings.internal.GlobalConfig.getContext()).getSettingsData("");
            } else if (settingPrefs.needsReload("I_Reader_Front_Ad_Config_com.bytedance.read.base.ssconfig.settings.interfaces.IReaderFrontAdConfig", "")) {
                updateSettings = LocalCache.getInstance(com.bytedance.news.common.settings.internal.GlobalConfig.getContext()).getSettingsData("");
            }
        }
        if (updateSettings != null) {
            org.json.JSONObject json = updateSettings.getAppSettings();
            if (json != null) {
                // Only a present key replaces the stored string and clears the cache, and then the
                // next getConfig parses the new string.
                if (json.has("reading_for_front_ad")) {
                    mStorage.putString("reading_for_front_ad", json.optString("reading_for_front_ad"));
                    mCachedSettings.remove("reading_for_front_ad");
                }

            }
            // Commit and token update run whenever data was obtained, with or without app
            // settings.
            mStorage.apply();
            settingPrefs.setToken("I_Reader_Front_Ad_Config_com.bytedance.read.base.ssconfig.settings.interfaces.IReaderFrontAdConfig", updateSettings.getToken());
        }
    }
}
