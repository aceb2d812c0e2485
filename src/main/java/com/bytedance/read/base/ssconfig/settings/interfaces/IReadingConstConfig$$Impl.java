/*
 * Serves the reading_const_config setting as a ReaderExpireConfig, read through three layers: a
 * sticky map, a cache map, and raw JSON strings in Storage. getConstConfig records an exposure,
 * then resolves the value from those layers, parsing with Gson or building a factory default when
 * the key was never stored. updateSettings is the write path: it copies the key's JSON from
 * incoming app settings into Storage, evicts the cached object, commits, and saves the token under
 * this interface's meta key. The sticky map is only ever added to, so once a read succeeds, later
 * updates change Storage but not what this instance returns.
 */
package com.bytedance.read.base.ssconfig.settings.interfaces;

import com.bytedance.news.common.settings.internal.InstanceCache;
import com.bytedance.news.common.settings.internal.InstanceCreator;
import com.bytedance.news.common.settings.internal.MetaInfo;
import com.bytedance.news.common.settings.api.Storage;
import com.bytedance.read.base.ssconfig.model.ReaderExpireConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class IReadingConstConfig$$Impl implements IReadingConstConfig {
    /**
     * Compared with the version MetaInfo holds under this interface's key; a mismatch makes
     * updateSettings store this number and load settings data from LocalCache.
     */
    private static final int VERSION = 1237541489;
    private static final Gson GSON = new Gson();
    /**
     * Holds the first non-null result; from then on getConstConfig returns it without looking at
     * the cache or Storage.
     */
    private final ConcurrentHashMap<String, Object> mStickySettings = new ConcurrentHashMap();
    private final ConcurrentHashMap<String, Object> mTransientSettings = new ConcurrentHashMap();
    /**
     * Parsed objects by key; updateSettings removes the entry so the next read that is not
     * answered by the sticky map reparses Storage.
     */
    private final ConcurrentHashMap<String, Object> mCachedSettings = new ConcurrentHashMap();
    /**
     * Hands InstanceCache a new ConstConfigFactory for that class and null for any other, so the
     * default path has a factory to call.
     */
    private final InstanceCreator mInstanceCreator = new InstanceCreator() {
        @Override
        public <T> T create(Class<T> classT) {
            return classT == ConstConfigFactory.class ? (T) new ConstConfigFactory() : null;
        }
    };
    private com.bytedance.news.common.settings.api.exposed.ExposedManager mExposedManager;
    private Storage mStorage;

    public IReadingConstConfig$$Impl(Storage storage) {
        this.mStorage = storage;
        this.mExposedManager = com.bytedance.news.common.settings.api.exposed.ExposedManager.getInstance(com.bytedance.news.common.settings.internal.GlobalConfig.getContext());
    }

    @Override
    public ReaderExpireConfig getConstConfig() {
        // Marked before any lookup, so every call counts as an exposure, including ones answered
        // from the sticky map.
        this.mExposedManager.markExposed("reading_const_config");
        // Sticky values win, then the cache, then the stored JSON or the default.
        if (this.mStickySettings.containsKey("reading_const_config")) {
            return (ReaderExpireConfig) this.mStickySettings.get("reading_const_config");
        }
        ReaderExpireConfig value;
        if (this.mCachedSettings.containsKey("reading_const_config")) {
            value = (ReaderExpireConfig) this.mCachedSettings.get("reading_const_config");
        } else {
            if (this.mStorage.contains("reading_const_config")) {
                String valueJson = this.mStorage.getString("reading_const_config");
                try {
                    // The TypeToken subclass gives Gson the full target type; malformed JSON is
                    // caught below and becomes null rather than an exception.
                    value = (ReaderExpireConfig) GSON.fromJson(valueJson, new ReaderExpireConfigType().getType());
                } catch (Exception e) {
                    e.printStackTrace();
                    value = null;
                }
            } else {
                // The default is used only when the key is absent; a stored value that fails to
                // parse yields null, not the default.
                value = InstanceCache.obtain(ConstConfigFactory.class, this.mInstanceCreator).createDefault();
            }
            // Null is never cached or pinned, so after a failed parse the next call tries Storage
            // again.
            if (value != null) {
                this.mCachedSettings.put("reading_const_config", value);
            }
        }
        if (value != null) {
            this.mStickySettings.put("reading_const_config", value);
        }
        return value;
    }

    @Override
    public void updateSettings(com.bytedance.news.common.settings.api.SettingsData settingsData) {
        int defaultVersion = VERSION;
        String defaultValues = "";
        MetaInfo storage = MetaInfo.getInstance(com.bytedance.news.common.settings.internal.GlobalConfig.getContext());
        // A null argument means no fresh data: LocalCache is read only when the stored version
        // differs from VERSION or MetaInfo reports a reload is due; otherwise settingsData stays
        // null and nothing below runs.
        if (settingsData == null) {
            if (defaultVersion != storage.getSettingsVersion("ReadingConstConfig_com.bytedance.read.base.ssconfig.settings.interfaces.IReadingConstConfig")) {
                storage.setSettingsVersion("ReadingConstConfig_com.bytedance.read.base.ssconfig.settings.interfaces.IReadingConstConfig", defaultVersion);
                settingsData = com.bytedance.news.common.settings.internal.LocalCache.getInstance(com.bytedance.news.common.settings.internal.GlobalConfig.getContext()).getSettingsData(defaultValues);
            } else if (storage.needsReload("ReadingConstConfig_com.bytedance.read.base.ssconfig.settings.interfaces.IReadingConstConfig", defaultValues)) {
                settingsData = com.bytedance.news.common.settings.internal.LocalCache.getInstance(com.bytedance.news.common.settings.internal.GlobalConfig.getContext()).getSettingsData(defaultValues);
            }
        }
        if (settingsData != null) {
            JSONObject originJSON = settingsData.getAppSettings();
            // Only a payload carrying this key touches Storage; optString keeps an object value as
            // its JSON text, which getConstConfig later parses.
            if (originJSON != null && originJSON.has("reading_const_config")) {
                this.mStorage.putString("reading_const_config", originJSON.optString("reading_const_config"));
                this.mCachedSettings.remove("reading_const_config");
            }
            // Storage is committed and the token saved even when this payload lacked the key.
            this.mStorage.apply();
            storage.setToken("ReadingConstConfig_com.bytedance.read.base.ssconfig.settings.interfaces.IReadingConstConfig", settingsData.getToken());
        }
    }

    /**
     * A named subclass, so TypeToken can capture ReaderExpireConfig as its type argument.
     */
    class ReaderExpireConfigType extends TypeToken<ReaderExpireConfig> {
        ReaderExpireConfigType() {
        }
    }
}
