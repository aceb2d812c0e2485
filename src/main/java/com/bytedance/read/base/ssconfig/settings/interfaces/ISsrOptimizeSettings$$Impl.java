/*
 * Delivers the reading_ad_ssr_optimize_config setting as an SsrOptimizeConfig from a sticky map, a
 * cache map and raw JSON in Storage. getModel records an exposure, returns a pinned object if
 * present, otherwise a cached or freshly parsed one, and pins any non-null result. updateSettings
 * writes the key's JSON from incoming app settings into Storage, drops the cached entry, commits,
 * and stores the token under the Ssr_Optimize_Settings meta key. There is no default, so getModel
 * returns null when the key is missing or fails to parse.
 */
package com.bytedance.read.base.ssconfig.settings.interfaces;

import com.bytedance.news.common.settings.internal.InstanceCreator;
import com.bytedance.news.common.settings.internal.MetaInfo;
import com.bytedance.news.common.settings.api.exposed.ExposedManager;
import com.bytedance.news.common.settings.api.Storage;
import com.bytedance.read.base.ssconfig.model.SsrOptimizeConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class ISsrOptimizeSettings$$Impl implements ISsrOptimizeSettings {
    /**
     * Compared with the version MetaInfo keeps for this interface; when they differ,
     * updateSettings stores this one and loads from LocalCache.
     */
    private static final int VERSION = 1922103214;
    private static final Gson GSON = new Gson();
    /**
     * Once a non-null config lands here, getModel returns it for the life of this instance,
     * ignoring later writes to Storage.
     */
    private final ConcurrentHashMap<String, Object> mStickySettings = new ConcurrentHashMap();
    private final ConcurrentHashMap<String, Object> mTransientSettings = new ConcurrentHashMap();
    /**
     * Parsed configs by key; updateSettings removes the entry after writing new JSON.
     */
    private final ConcurrentHashMap<String, Object> mCachedSettings = new ConcurrentHashMap();
    /**
     * Returns null for every class; getModel takes no default from it.
     */
    private final InstanceCreator mInstanceCreator = new InstanceCreator() {
        @Override
        public <T> T create(Class<T> classT) {
            return null;
        }
    };
    private ExposedManager mExposedManager;
    private Storage mStorage;

    public ISsrOptimizeSettings$$Impl(Storage storage) {
        this.mStorage = storage;
        this.mExposedManager = ExposedManager.getInstance(com.bytedance.news.common.settings.internal.GlobalConfig.getContext());
    }

    @Override
    public SsrOptimizeConfig getModel() {
        // Each call is recorded, including those served from the sticky map.
        this.mExposedManager.markExposed("reading_ad_ssr_optimize_config");
        // Sticky values win, then the cache, then the stored JSON.
        if (this.mStickySettings.containsKey("reading_ad_ssr_optimize_config")) {
            return (SsrOptimizeConfig) this.mStickySettings.get("reading_ad_ssr_optimize_config");
        }
        SsrOptimizeConfig value;
        if (this.mCachedSettings.containsKey("reading_ad_ssr_optimize_config")) {
            value = (SsrOptimizeConfig) this.mCachedSettings.get("reading_ad_ssr_optimize_config");
        } else {
            // Stays null when Storage lacks the key or parsing throws.
            value = null;
            if (this.mStorage.contains("reading_ad_ssr_optimize_config")) {
                String valueJson = this.mStorage.getString("reading_ad_ssr_optimize_config");
                try {
                    // Gson uses the generic type from SsrOptimizeConfigType; parse errors are
                    // printed and swallowed.
                    value = (SsrOptimizeConfig) GSON.fromJson(valueJson, new SsrOptimizeConfigType().getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Only non-null configs are cached and pinned, so a failed parse is retried on the
            // next call.
            if (value != null) {
                this.mCachedSettings.put("reading_ad_ssr_optimize_config", value);
            }
        }
        if (value != null) {
            this.mStickySettings.put("reading_ad_ssr_optimize_config", value);
        }
        return value;
    }

    @Override
    public void updateSettings(com.bytedance.news.common.settings.api.SettingsData settingsData) {
        int defaultVersion = VERSION;
        String defaultValues = "";
        MetaInfo storage = MetaInfo.getInstance(com.bytedance.news.common.settings.internal.GlobalConfig.getContext());
        // A null argument leads to a LocalCache read only on a version mismatch or when MetaInfo
        // reports a reload is needed.
        if (settingsData == null) {
            if (defaultVersion != storage.getSettingsVersion("Ssr_Optimize_Settings_com.bytedance.read.base.ssconfig.settings.interfaces.ISsrOptimizeSettings")) {
                storage.setSettingsVersion("Ssr_Optimize_Settings_com.bytedance.read.base.ssconfig.settings.interfaces.ISsrOptimizeSettings", defaultVersion);
                settingsData = com.bytedance.news.common.settings.internal.LocalCache.getInstance(com.bytedance.news.common.settings.internal.GlobalConfig.getContext()).getSettingsData(defaultValues);
            } else if (storage.needsReload("Ssr_Optimize_Settings_com.bytedance.read.base.ssconfig.settings.interfaces.ISsrOptimizeSettings", defaultValues)) {
                settingsData = com.bytedance.news.common.settings.internal.LocalCache.getInstance(com.bytedance.news.common.settings.internal.GlobalConfig.getContext()).getSettingsData(defaultValues);
            }
        }
        if (settingsData != null) {
            JSONObject originJSON = settingsData.getAppSettings();
            // Written only if the payload holds this key, as the value's string form, followed by
            // cache eviction.
            if (originJSON != null && originJSON.has("reading_ad_ssr_optimize_config")) {
                this.mStorage.putString("reading_ad_ssr_optimize_config", originJSON.optString("reading_ad_ssr_optimize_config"));
                this.mCachedSettings.remove("reading_ad_ssr_optimize_config");
            }
            // Commit and token save run even when this key was absent from the payload.
            this.mStorage.apply();
            storage.setToken("Ssr_Optimize_Settings_com.bytedance.read.base.ssconfig.settings.interfaces.ISsrOptimizeSettings", settingsData.getToken());
        }
    }

    /**
     * Named subclass so TypeToken can capture SsrOptimizeConfig for Gson.
     */
    class SsrOptimizeConfigType extends TypeToken<SsrOptimizeConfig> {
        SsrOptimizeConfigType() {
        }
    }
}
