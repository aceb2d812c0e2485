/*
 * Provides the reading_tts_everyday_first setting as a TtsDailyFirstModel, with a sticky map, a
 * cache map and raw JSON in Storage as its layers. getTTSDailyFirstModel logs an exposure and
 * resolves the model through those layers, pinning the first non-null result. updateSettings
 * pushes the key's JSON from new app settings into Storage, evicts the cached model, commits, and
 * saves the token under this interface's meta key. For example, a first call with valid stored
 * JSON parses it, caches it and pins it; an update then rewrites Storage, but a second call still
 * returns the pinned model.
 */
package com.bytedance.read.base.ssconfig.settings.interfaces;

import com.bytedance.news.common.settings.internal.InstanceCreator;
import com.bytedance.news.common.settings.internal.MetaInfo;
import com.bytedance.news.common.settings.api.exposed.ExposedManager;
import com.bytedance.news.common.settings.api.Storage;
import com.bytedance.read.base.ssconfig.model.TtsDailyFirstModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class IReadingTtsEverydayFirstSettings$$Impl implements IReadingTtsEverydayFirstSettings {
    /**
     * Checked against MetaInfo's stored version for this interface key; a mismatch triggers a
     * LocalCache load in updateSettings.
     */
    private static final int VERSION = -1559131151;
    private static final Gson GSON = new Gson();
    /**
     * Pinned model; the getter returns it at once and never removes it.
     */
    private final ConcurrentHashMap<String, Object> mStickySettings = new ConcurrentHashMap();
    private final ConcurrentHashMap<String, Object> mTransientSettings = new ConcurrentHashMap();
    /**
     * Parsed models by key; cleared for this key by updateSettings.
     */
    private final ConcurrentHashMap<String, Object> mCachedSettings = new ConcurrentHashMap();
    private final InstanceCreator mInstanceCreator = new InstanceCreator() {
        @Override
        public <T> T create(Class<T> classT) {
            return null;
        }
    };
    private ExposedManager mExposedManager;
    private Storage mStorage;

    public IReadingTtsEverydayFirstSettings$$Impl(Storage storage) {
        this.mStorage = storage;
        this.mExposedManager = ExposedManager.getInstance(com.bytedance.news.common.settings.internal.GlobalConfig.getContext());
    }

    @Override
    public TtsDailyFirstModel getTTSDailyFirstModel() {
        // Recorded on every call, before any lookup.
        this.mExposedManager.markExposed("reading_tts_everyday_first");
        // Sticky values win, then the cache, then the stored JSON.
        if (this.mStickySettings.containsKey("reading_tts_everyday_first")) {
            return (TtsDailyFirstModel) this.mStickySettings.get("reading_tts_everyday_first");
        }
        TtsDailyFirstModel value;
        if (this.mCachedSettings.containsKey("reading_tts_everyday_first")) {
            value = (TtsDailyFirstModel) this.mCachedSettings.get("reading_tts_everyday_first");
        } else {
            // An absent key or a failed parse both leave this null.
            value = null;
            if (this.mStorage.contains("reading_tts_everyday_first")) {
                String valueJson = this.mStorage.getString("reading_tts_everyday_first");
                try {
                    // Gson parses with the type captured by TtsDailyFirstModelType; exceptions are
                    // printed and value stays null.
                    value = GSON.fromJson(valueJson, new TtsDailyFirstModelType().getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Null is neither cached nor pinned, so each later call reparses until a model is
            // produced.
            if (value != null) {
                this.mCachedSettings.put("reading_tts_everyday_first", value);
            }
        }
        if (value != null) {
            this.mStickySettings.put("reading_tts_everyday_first", value);
        }
        return value;
    }

    @Override
    public void updateSettings(com.bytedance.news.common.settings.api.SettingsData settingsData) {
        int defaultVersion = VERSION;
        String defaultValues = "";
        MetaInfo storage = MetaInfo.getInstance(com.bytedance.news.common.settings.internal.GlobalConfig.getContext());
        // Without incoming data, LocalCache is read only if the stored version differs from
        // VERSION or MetaInfo reports a reload is due; otherwise settingsData stays null and the
        // method ends.
        if (settingsData == null) {
            if (defaultVersion != storage.getSettingsVersion("reading_tts_everyday_first_com.bytedance.read.base.ssconfig.settings.interfaces.IReadingTtsEverydayFirstSettings")) {
                storage.setSettingsVersion("reading_tts_everyday_first_com.bytedance.read.base.ssconfig.settings.interfaces.IReadingTtsEverydayFirstSettings", defaultVersion);
                settingsData = com.bytedance.news.common.settings.internal.LocalCache.getInstance(com.bytedance.news.common.settings.internal.GlobalConfig.getContext()).getSettingsData(defaultValues);
            } else if (storage.needsReload("reading_tts_everyday_first_com.bytedance.read.base.ssconfig.settings.interfaces.IReadingTtsEverydayFirstSettings", defaultValues)) {
                settingsData = com.bytedance.news.common.settings.internal.LocalCache.getInstance(com.bytedance.news.common.settings.internal.GlobalConfig.getContext()).getSettingsData(defaultValues);
            }
        }
        if (settingsData != null) {
            JSONObject originJSON = settingsData.getAppSettings();
            // Storage gets the value's string form only when the payload has this key, and the
            // stale cached model is dropped.
            if (originJSON != null && originJSON.has("reading_tts_everyday_first")) {
                this.mStorage.putString("reading_tts_everyday_first", originJSON.optString("reading_tts_everyday_first"));
                this.mCachedSettings.remove("reading_tts_everyday_first");
            }
            // Commit and token save run for any non-null settingsData, with or without this key.
            this.mStorage.apply();
            storage.setToken("reading_tts_everyday_first_com.bytedance.read.base.ssconfig.settings.interfaces.IReadingTtsEverydayFirstSettings", settingsData.getToken());
        }
    }

    /**
     * Lets TypeToken capture TtsDailyFirstModel as Gson's target type.
     */
    class TtsDailyFirstModelType extends TypeToken<TtsDailyFirstModel> {
        TtsDailyFirstModelType() {
        }
    }
}
