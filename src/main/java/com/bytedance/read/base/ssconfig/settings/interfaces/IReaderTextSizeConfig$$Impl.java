/*
 * Serves the reader_text_size_config setting as a ReaderTextSizeConfig, trying a sticky map, then
 * a cache map, then the JSON string held in a persistent Storage. getModel marks the key exposed,
 * parses with Gson on a double miss, and puts any non-null result into both maps. updateSettings
 * writes the key's string from passed-in or LocalCache data into Storage and removes only the
 * cache map entry. Since the sticky map is never cleared, this instance keeps returning the first
 * value it returned.
 */
package com.bytedance.read.base.ssconfig.settings.interfaces;

import com.bytedance.news.common.settings.api.Storage;
import com.bytedance.news.common.settings.internal.LocalCache;
import com.bytedance.news.common.settings.internal.MetaInfo;
import com.bytedance.read.base.ssconfig.model.ReaderTextSizeConfig;
import com.google.gson.Gson;

import java.util.concurrent.ConcurrentHashMap;

public class IReaderTextSizeConfig$$Impl implements IReaderTextSizeConfig {

    private static final Gson GSON = new Gson();

    /**
     * Pins the first non-null model returned; later updates written to Storage do not replace it.
     */
    private final ConcurrentHashMap<String, Object> mStickySettings = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Object> mTransientSettings = new ConcurrentHashMap<>();
    /**
     * Parsed copy from Storage, removed whenever updateSettings writes a new string for the key.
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
     * Checked against the version MetaInfo keeps under the ReaderTextSizeConfig key; a difference
     * forces a LocalCache reload on a null update.
     */
    private static final int VERSION = 2083020074;

    public IReaderTextSizeConfig$$Impl(Storage storage) {
        mStorage = storage;
        mExposedManager = com.bytedance.news.common.settings.api.exposed.ExposedManager.getInstance(com.bytedance.news.common.settings.internal.GlobalConfig.getContext());
    }

    @Override
    public ReaderTextSizeConfig getModel() {
        // Exposure is marked before the lookup, so calls returning null count as well.
        mExposedManager.markExposed("reader_text_size_config");

        ReaderTextSizeConfig result = null;
        if (mStickySettings.containsKey("reader_text_size_config")) {
            result = (ReaderTextSizeConfig) mStickySettings.get("reader_text_size_config");
        } else {
            if (mCachedSettings.containsKey("reader_text_size_config")) {
                result = (ReaderTextSizeConfig) mCachedSettings.get("reader_text_size_config");
            } else {
                // Nothing stored gives a null result with no map entry, so every call repeats the
                // Storage lookup until a value appears.
                if (mStorage.contains("reader_text_size_config")) {
                    String json = mStorage.getString("reader_text_size_config");
                    // A failed parse is printed and treated like a missing value instead of being
                    // thrown.
                    try {
                        result = GSON.fromJson(json, new com.google.gson.reflect.TypeToken<ReaderTextSizeConfig>() {
                        }.getType());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (result != null) {
                    mCachedSettings.put("reader_text_size_config", result);
                }
            }
            // The cache-hit and parse paths both reach this step, so whichever value was found
            // becomes sticky.
            if (result != null) {
                mStickySettings.put("reader_text_size_config", result);
            }
        }

        return result;
    }

    @Override
    public void updateSettings(com.bytedance.news.common.settings.api.SettingsData updateSettings) {
        MetaInfo settingPrefs = MetaInfo.getInstance(com.bytedance.news.common.settings.internal.GlobalConfig.getContext());
        // For null input, data comes from LocalCache only when VERSION differs from the recorded
        // one, which is then rewritten, or when MetaInfo asks for a reload; otherwise nothing
        // changes.
        if (updateSettings == null) {
            if (VERSION != settingPrefs.getSettingsVersion("ReaderTextSizeConfig_com.bytedance.read.base.ssconfig.settings.interfaces.IReaderTextSizeConfig")) {
                settingPrefs.setSettingsVersion("ReaderTextSizeConfig_com.bytedance.read.base.ssconfig.settings.interfaces.IReaderTextSizeConfig", VERSION);
                updateSettings = LocalCache.getInstance(com.bytedance.news.common.settings.internal.GlobalConfig.getContext()).getSettingsData("");
            } else if (settingPrefs.needsReload("ReaderTextSizeConfig_com.bytedance.read.base.ssconfig.settings.interfaces.IReaderTextSizeConfig", "")) {
                updateSettings = LocalCache.getInstance(com.bytedance.news.common.settings.internal.GlobalConfig.getContext()).getSettingsData("");
            }
        }
        if (updateSettings != null) {
            org.json.JSONObject json = updateSettings.getAppSettings();
            if (json != null) {
                // An absent key leaves the stored string and cached entry untouched; a present one
                // is stored as its JSON text via optString.
                if (json.has("reader_text_size_config")) {
                    mStorage.putString("reader_text_size_config", json.optString("reader_text_size_config"));
                    mCachedSettings.remove("reader_text_size_config");
                }

            }
            // Storage is committed and the token saved whenever data was obtained, even if
            // getAppSettings was null.
            mStorage.apply();
            settingPrefs.setToken("ReaderTextSizeConfig_com.bytedance.read.base.ssconfig.settings.interfaces.IReaderTextSizeConfig", updateSettings.getToken());
        }
    }
}
