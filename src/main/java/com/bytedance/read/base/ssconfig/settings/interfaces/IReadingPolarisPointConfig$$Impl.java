/*
 * Serves the reading_polaris_tab_red_point setting as a PolarisRedPointModel from a sticky map, a
 * cache map and raw JSON in Storage. getConfig records an exposure, returns a pinned value if
 * there is one, otherwise the cached or freshly parsed model, and pins any non-null result.
 * updateSettings writes the key's JSON string from new app settings into Storage, drops the cache
 * entry, commits, and records the token under the reading_polaris_point_config meta key. With no
 * default provider, a missing or unparsable value comes back as null, so callers must handle null.
 */
package com.bytedance.read.base.ssconfig.settings.interfaces;

import com.bytedance.news.common.settings.internal.InstanceCreator;
import com.bytedance.news.common.settings.internal.MetaInfo;
import com.bytedance.news.common.settings.api.exposed.ExposedManager;
import com.bytedance.news.common.settings.api.Storage;
import com.bytedance.read.base.ssconfig.model.PolarisRedPointModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class IReadingPolarisPointConfig$$Impl implements IReadingPolarisPointConfig {
    /**
     * Checked against the version MetaInfo stored for this interface; when they differ,
     * updateSettings saves this value and pulls settings data from LocalCache.
     */
    private static final int VERSION = -393997394;
    private static final Gson GSON = new Gson();
    /**
     * Once a non-null model lands here, getConfig returns it on every later call from this
     * instance, whatever updateSettings writes.
     */
    private final ConcurrentHashMap<String, Object> mStickySettings = new ConcurrentHashMap();
    private final ConcurrentHashMap<String, Object> mTransientSettings = new ConcurrentHashMap();
    private final ConcurrentHashMap<String, Object> mCachedSettings = new ConcurrentHashMap();
    /**
     * Returns null for every class; getConfig takes no default from it.
     */
    private final InstanceCreator mInstanceCreator = new InstanceCreator() {
        @Override
        public <T> T create(Class<T> classT) {
            return null;
        }
    };
    private ExposedManager mExposedManager;
    private Storage mStorage;

    public IReadingPolarisPointConfig$$Impl(Storage storage) {
        this.mStorage = storage;
        this.mExposedManager = ExposedManager.getInstance(com.bytedance.news.common.settings.internal.GlobalConfig.getContext());
    }

    @Override
    public PolarisRedPointModel getConfig() {
        // Recorded on every call, before the sticky check.
        this.mExposedManager.markExposed("reading_polaris_tab_red_point");
        // Sticky values win, then the cache, then the stored JSON.
        if (this.mStickySettings.containsKey("reading_polaris_tab_red_point")) {
            return (PolarisRedPointModel) this.mStickySettings.get("reading_polaris_tab_red_point");
        }
        PolarisRedPointModel value;
        if (this.mCachedSettings.containsKey("reading_polaris_tab_red_point")) {
            value = (PolarisRedPointModel) this.mCachedSettings.get("reading_polaris_tab_red_point");
        } else {
            // Starting at null lets both an absent key and a failed parse fall through to a null
            // return.
            value = null;
            if (this.mStorage.contains("reading_polaris_tab_red_point")) {
                String valueJson = this.mStorage.getString("reading_polaris_tab_red_point");
                try {
                    // Gson parses with the generic type from PolarisRedPointModelType; if it
                    // throws, the catch leaves value null.
                    value = GSON.fromJson(valueJson, new PolarisRedPointModelType().getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Only non-null models are cached and pinned, so a null result is retried from Storage
            // on the next call.
            if (value != null) {
                this.mCachedSettings.put("reading_polaris_tab_red_point", value);
            }
        }
        if (value != null) {
            this.mStickySettings.put("reading_polaris_tab_red_point", value);
        }
        return value;
    }

    @Override
    public void updateSettings(com.bytedance.news.common.settings.api.SettingsData settingsData) {
        int defaultVersion = VERSION;
        String defaultValues = "";
        MetaInfo storage = MetaInfo.getInstance(com.bytedance.news.common.settings.internal.GlobalConfig.getContext());
        // With no incoming data, LocalCache is consulted only on a version mismatch or when
        // MetaInfo says a reload is needed.
        if (settingsData == null) {
            if (defaultVersion != storage.getSettingsVersion("reading_polaris_point_config_com.bytedance.read.base.ssconfig.settings.interfaces.IReadingPolarisPointConfig")) {
                storage.setSettingsVersion("reading_polaris_point_config_com.bytedance.read.base.ssconfig.settings.interfaces.IReadingPolarisPointConfig", defaultVersion);
                settingsData = com.bytedance.news.common.settings.internal.LocalCache.getInstance(com.bytedance.news.common.settings.internal.GlobalConfig.getContext()).getSettingsData(defaultValues);
            } else if (storage.needsReload("reading_polaris_point_config_com.bytedance.read.base.ssconfig.settings.interfaces.IReadingPolarisPointConfig", defaultValues)) {
                settingsData = com.bytedance.news.common.settings.internal.LocalCache.getInstance(com.bytedance.news.common.settings.internal.GlobalConfig.getContext()).getSettingsData(defaultValues);
            }
        }
        if (settingsData != null) {
            JSONObject originJSON = settingsData.getAppSettings();
            // The value is stored as its string form and the cached model is evicted; the sticky
            // map keeps any model already pinned.
            if (originJSON != null && originJSON.has("reading_polaris_tab_red_point")) {
                this.mStorage.putString("reading_polaris_tab_red_point", originJSON.optString("reading_polaris_tab_red_point"));
                this.mCachedSettings.remove("reading_polaris_tab_red_point");
            }
            // Commit and token save run whether or not this payload held the key.
            this.mStorage.apply();
            storage.setToken("reading_polaris_point_config_com.bytedance.read.base.ssconfig.settings.interfaces.IReadingPolarisPointConfig", settingsData.getToken());
        }
    }

    /**
     * Lets TypeToken capture PolarisRedPointModel so Gson knows the exact target type.
     */
    class PolarisRedPointModelType extends TypeToken<PolarisRedPointModel> {
        PolarisRedPointModelType() {
        }
    }
}
