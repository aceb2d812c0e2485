/*
 * Supplies the reading_splash_ad setting as a ReadingSplashAd, reading through a sticky map, a
 * cache map and raw JSON kept in Storage. getSplashADConfig marks the key as exposed, then returns
 * a pinned object, a cached one, or one parsed from Storage, pinning any non-null result.
 * updateSettings refreshes Storage from incoming app settings, invalidates the cache entry,
 * commits, and stores the token under the readingSplashAD meta key. No default exists, so the
 * getter yields null until valid JSON has been stored.
 */
package com.bytedance.read.base.ssconfig.settings.interfaces;

import com.bytedance.news.common.settings.internal.InstanceCreator;
import com.bytedance.news.common.settings.internal.MetaInfo;
import com.bytedance.news.common.settings.api.exposed.ExposedManager;
import com.bytedance.news.common.settings.api.Storage;
import com.bytedance.read.base.ssconfig.model.ReadingSplashAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class IReadingSplashAD$$Impl implements IReadingSplashAD {
    /**
     * Compared with MetaInfo's stored version for this interface; a difference makes
     * updateSettings record this number and read from LocalCache.
     */
    private static final int VERSION = -323165432;
    private static final Gson GSON = new Gson();
    /**
     * First non-null object read; while present it answers every call and hides later Storage
     * changes from this instance.
     */
    private final ConcurrentHashMap<String, Object> mStickySettings = new ConcurrentHashMap();
    private final ConcurrentHashMap<String, Object> mTransientSettings = new ConcurrentHashMap();
    /**
     * Parsed objects by key; updateSettings evicts the entry when it writes new JSON.
     */
    private final ConcurrentHashMap<String, Object> mCachedSettings = new ConcurrentHashMap();
    /**
     * Yields null for every class; the getter below takes no default from it.
     */
    private final InstanceCreator mInstanceCreator = new InstanceCreator() {
        @Override
        public <T> T create(Class<T> classT) {
            return null;
        }
    };
    private ExposedManager mExposedManager;
    private Storage mStorage;

    public IReadingSplashAD$$Impl(Storage storage) {
        this.mStorage = storage;
        this.mExposedManager = ExposedManager.getInstance(com.bytedance.news.common.settings.internal.GlobalConfig.getContext());
    }

    @Override
    public ReadingSplashAd getSplashADConfig() {
        // Exposure is logged on every call, even when the answer comes from the sticky map.
        this.mExposedManager.markExposed("reading_splash_ad");
        // Sticky values win, then the cache, then the stored JSON.
        if (this.mStickySettings.containsKey("reading_splash_ad")) {
            return (ReadingSplashAd) this.mStickySettings.get("reading_splash_ad");
        }
        ReadingSplashAd value;
        if (this.mCachedSettings.containsKey("reading_splash_ad")) {
            value = (ReadingSplashAd) this.mCachedSettings.get("reading_splash_ad");
        } else {
            // Null stays the result when the key is absent or parsing throws.
            value = null;
            if (this.mStorage.contains("reading_splash_ad")) {
                String valueJson = this.mStorage.getString("reading_splash_ad");
                try {
                    // ReadingSplashAdType carries the target type to Gson; exceptions are printed
                    // and swallowed.
                    value = (ReadingSplashAd) GSON.fromJson(valueJson, new ReadingSplashAdType().getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Caching and pinning skip null, so a failed read is retried from Storage next time.
            if (value != null) {
                this.mCachedSettings.put("reading_splash_ad", value);
            }
        }
        if (value != null) {
            this.mStickySettings.put("reading_splash_ad", value);
        }
        return value;
    }

    @Override
    public void updateSettings(com.bytedance.news.common.settings.api.SettingsData settingsData) {
        int defaultVersion = VERSION;
        String defaultValues = "";
        MetaInfo storage = MetaInfo.getInstance(com.bytedance.news.common.settings.internal.GlobalConfig.getContext());
        // When the caller passes no data, LocalCache is read only if the version changed or
        // MetaInfo asks for a reload; otherwise the method does nothing.
        if (settingsData == null) {
            if (defaultVersion != storage.getSettingsVersion("readingSplashAD_com.bytedance.read.base.ssconfig.settings.interfaces.IReadingSplashAD")) {
                storage.setSettingsVersion("readingSplashAD_com.bytedance.read.base.ssconfig.settings.interfaces.IReadingSplashAD", defaultVersion);
                settingsData = com.bytedance.news.common.settings.internal.LocalCache.getInstance(com.bytedance.news.common.settings.internal.GlobalConfig.getContext()).getSettingsData(defaultValues);
            } else if (storage.needsReload("readingSplashAD_com.bytedance.read.base.ssconfig.settings.interfaces.IReadingSplashAD", defaultValues)) {
                settingsData = com.bytedance.news.common.settings.internal.LocalCache.getInstance(com.bytedance.news.common.settings.internal.GlobalConfig.getContext()).getSettingsData(defaultValues);
            }
        }
        if (settingsData != null) {
            JSONObject originJSON = settingsData.getAppSettings();
            // Copied only if the payload has this key; optString stores an object value as JSON
            // text for the getter to parse later.
            if (originJSON != null && originJSON.has("reading_splash_ad")) {
                this.mStorage.putString("reading_splash_ad", originJSON.optString("reading_splash_ad"));
                this.mCachedSettings.remove("reading_splash_ad");
            }
            // Commit and token save happen even when the key was missing from the payload.
            this.mStorage.apply();
            storage.setToken("readingSplashAD_com.bytedance.read.base.ssconfig.settings.interfaces.IReadingSplashAD", settingsData.getToken());
        }
    }

    /**
     * Subclass through which TypeToken captures ReadingSplashAd for Gson.
     */
    class ReadingSplashAdType extends TypeToken<ReadingSplashAd> {
        ReadingSplashAdType() {
        }
    }
}
