/*
 * Supplies the reader_default_config setting as a ReaderDefaultConfig through a sticky map, a
 * cache map and a persistent Storage, tried in that order. getModel marks the key exposed, parses
 * the stored JSON with Gson on a double miss, and keeps any non-null result in both maps.
 * updateSettings writes the key's string from passed-in or LocalCache data into Storage and clears
 * only the cache map entry. The sticky map therefore holds on to the first value returned by this
 * instance.
 */
package com.bytedance.read.base.ssconfig.settings.interfaces;

import com.bytedance.news.common.settings.api.Storage;
import com.bytedance.news.common.settings.internal.LocalCache;
import com.bytedance.news.common.settings.internal.MetaInfo;
import com.bytedance.read.base.ssconfig.model.ReaderDefaultConfig;
import com.google.gson.Gson;

import java.util.concurrent.ConcurrentHashMap;

public class IReaderDefaultConfig$$Impl implements IReaderDefaultConfig {

    private static final Gson GSON = new Gson();

    /**
     * The first non-null model returned; it is never removed, so updates written to Storage
     * afterwards are not returned by this instance.
     */
    private final ConcurrentHashMap<String, Object> mStickySettings = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Object> mTransientSettings = new ConcurrentHashMap<>();
    /**
     * Parsed model from Storage; removed by updateSettings after a new string is written, so the
     * next lookup that misses the sticky map parses again.
     */
    private final ConcurrentHashMap<String, Object> mCachedSettings = new ConcurrentHashMap<>();
    private Storage mStorage;
    private com.bytedance.news.common.settings.api.exposed.ExposedManager mExposedManager;
    private final com.bytedance.news.common.settings.internal.InstanceCreator mInstanceCreator = new com.bytedance.news.common.settings.internal.InstanceCreator() {
        @Override
        public <T> T create(Class<T> cls) {
            return null;
        }
    };
    /**
     * Compared with the version recorded under the ReaderDefaultConfig key; a mismatch triggers a
     * LocalCache reload when updateSettings gets null.
     */
    private static final int VERSION = -1194105348;

    public IReaderDefaultConfig$$Impl(Storage storage) {
        mStorage = storage;
        mExposedManager = com.bytedance.news.common.settings.api.exposed.ExposedManager.getInstance(com.bytedance.news.common.settings.internal.GlobalConfig.getContext());
    }

    @Override
    public ReaderDefaultConfig getModel() {
        // Marked on every call, whether or not a value is found.
        mExposedManager.markExposed("reader_default_config");

        ReaderDefaultConfig result = null;
        if (mStickySettings.containsKey("reader_default_config")) {
            result = (ReaderDefaultConfig) mStickySettings.get("reader_default_config");
        } else {
            if (mCachedSettings.containsKey("reader_default_config")) {
                result = (ReaderDefaultConfig) mCachedSettings.get("reader_default_config");
            } else {
                // No stored string means a null result and no map entry, so Storage is checked
                // again next time.
                if (mStorage.contains("reader_default_config")) {
                    String json = mStorage.getString("reader_default_config");
                    // A parse error is printed and swallowed, so the method returns null instead
                    // of throwing.
                    try {
                        result = GSON.fromJson(json, new com.google.gson.reflect.TypeToken<ReaderDefaultConfig>() {
                        }.getType());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (result != null) {
                    mCachedSettings.put("reader_default_config", result);
                }
            }
            // Both the cache-hit path and the parse path end here, so the result becomes sticky
            // either way.
            if (result != null) {
                mStickySettings.put("reader_default_config", result);
            }
        }

        return result;
    }

    @Override
    public void updateSettings(com.bytedance.news.common.settings.api.SettingsData updateSettings) {
        MetaInfo settingPrefs = MetaInfo.getInstance(com.bytedance.news.common.settings.internal.GlobalConfig.getContext());
        // Null input reloads from LocalCache only on a version mismatch, where the new version is
        // also saved, or when needsReload is true; otherwise the method is a no-op.
        if (updateSettings == null) {
            if (VERSION != settingPrefs.getSettingsVersion("ReaderDefaultConfig_com.bytedance.read.base.ssconfig.settings.interfaces.IReaderDefaultConfig")) {
                settingPrefs.setSettingsVersion("ReaderDefaultConfig_com.bytedance.read.base.ssconfig.settings.interfaces.IReaderDefaultConfig", VERSION);
                updateSettings = LocalCache.getInstance(com.bytedance.news.common.settings.internal.GlobalConfig.getContext()).getSettingsData("");
            } else if (settingPrefs.needsReload("ReaderDefaultConfig_com.bytedance.read.base.ssconfig.settings.interfaces.IReaderDefaultConfig", "")) {
                updateSettings = LocalCache.getInstance(com.bytedance.news.common.settings.internal.GlobalConfig.getContext()).getSettingsData("");
            }
        }
        if (updateSettings != null) {
            org.json.JSONObject json = updateSettings.getAppSettings();
            if (json != null) {
                // When the key is missing from the app settings, Storage and the cache map keep
                // their old values.
                if (json.has("reader_default_config")) {
                    mStorage.putString("reader_default_config", json.optString("reader_default_config"));
                    mCachedSettings.remove("reader_default_config");
                }

            }
            // Commit and token write also run when the data carried no app settings.
            mStorage.apply();
            settingPrefs.setToken("ReaderDefaultConfig_com.bytedance.read.base.ssconfig.settings.interfaces.IReaderDefaultConfig", updateSettings.getToken());
        }
    }
}
