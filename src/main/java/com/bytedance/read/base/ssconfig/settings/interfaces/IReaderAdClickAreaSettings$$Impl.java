/*
 * Backs the reader_ad_click_area setting with two in-memory maps in front of a persistent Storage.
 * getModel records an exposure, then returns the sticky value, else the cached value, else the
 * stored JSON string parsed with Gson, and keeps any non-null result in both maps. updateSettings
 * copies a fresh string for the key from incoming or locally cached SettingsData into Storage and
 * drops only the cached entry. The sticky entry stays, so once this instance has returned a value
 * it keeps returning it.
 */
package com.bytedance.read.base.ssconfig.settings.interfaces;

import com.bytedance.news.common.settings.api.Storage;
import com.bytedance.news.common.settings.internal.LocalCache;
import com.bytedance.news.common.settings.internal.MetaInfo;
import com.bytedance.read.base.ssconfig.model.ClickAreaModel;
import com.google.gson.Gson;

import java.util.concurrent.ConcurrentHashMap;

public class IReaderAdClickAreaSettings$$Impl implements IReaderAdClickAreaSettings {

    private static final Gson GSON = new Gson();

    /**
     * Holds the first non-null value getModel returned; updateSettings never removes it, so stored
     * updates do not reach later calls on this instance.
     */
    private final ConcurrentHashMap<String, Object> mStickySettings = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Object> mTransientSettings = new ConcurrentHashMap<>();
    /**
     * Parsed copy of the stored string; updateSettings removes it when it writes a new string, so
     * the next lookup that misses the sticky map parses again.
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
     * Compared with the version MetaInfo keeps for this settings class; on a mismatch, a null
     * update reloads data from LocalCache.
     */
    private static final int VERSION = -1895008252;

    public IReaderAdClickAreaSettings$$Impl(Storage storage) {
        mStorage = storage;
        mExposedManager = com.bytedance.news.common.settings.api.exposed.ExposedManager.getInstance(com.bytedance.news.common.settings.internal.GlobalConfig.getContext());
    }

    @Override
    public ClickAreaModel getModel() {
        // The exposure is marked on every call, including calls that end up returning null.
        mExposedManager.markExposed("reader_ad_click_area");

        ClickAreaModel result = null;
        if (mStickySettings.containsKey("reader_ad_click_area")) {
            result = (ClickAreaModel) mStickySettings.get("reader_ad_click_area");
        } else {
            if (mCachedSettings.containsKey("reader_ad_click_area")) {
                result = (ClickAreaModel) mCachedSettings.get("reader_ad_click_area");
            } else {
                // With no stored string, result stays null and neither map is filled, so every
                // later call checks Storage again.
                if (mStorage.contains("reader_ad_click_area")) {
                    String json = mStorage.getString("reader_ad_click_area");
                    // A string Gson cannot parse is printed and gives null instead of throwing; as
                    // with a missing key, nothing is cached.
                    try {
                        result = GSON.fromJson(json, new com.google.gson.reflect.TypeToken<ClickAreaModel>() {
                        }.getType());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (result != null) {
                    mCachedSettings.put("reader_ad_click_area", result);
                }
            }
            // Runs after both a cache hit and a fresh parse, so a cached value also becomes
            // sticky.
            if (result != null) {
                mStickySettings.put("reader_ad_click_area", result);
            }
        }

        return result;
    }

    @Override
    public void updateSettings(com.bytedance.news.common.settings.api.SettingsData updateSettings) {
        MetaInfo settingPrefs = MetaInfo.getInstance(com.bytedance.news.common.settings.internal.GlobalConfig.getContext());
        // A null argument loads LocalCache data in two cases: VERSION differs from the recorded
        // version, which is then overwritten, or MetaInfo reports a reload is needed. In any other
        // case nothing is written.
        if (updateSettings == null) {
            if (VERSION != settingPrefs.getSettingsVersion("IReaderAdClickAreaSettings_com.bytedance.read.base.ssconfig.settings.interfaces.IReaderAdClickAreaSettings")) {
                settingPrefs.setSettingsVersion("IReaderAdClickAreaSettings_com.bytedance.read.base.ssconfig.settings.interfaces.IReaderAdClickAreaSettings", VERSION);
                updateSettings = LocalCache.getInstance(com.bytedance.news.common.settings.internal.GlobalConfig.getContext()).getSettingsData("");
            } else if (settingPrefs.needsReload("IReaderAdClickAreaSettings_com.bytedance.read.base.ssconfig.settings.interfaces.IReaderAdClickAreaSettings", "")) {
                updateSettings = LocalCache.getInstance(com.bytedance.news.common.settings.internal.GlobalConfig.getContext()).getSettingsData("");
            }
        }
        if (updateSettings != null) {
            org.json.JSONObject json = updateSettings.getAppSettings();
            if (json != null) {
                // optString writes the value's JSON text; if the key is absent, the old stored
                // string and the cached entry stay as they are.
                if (json.has("reader_ad_click_area")) {
                    mStorage.putString("reader_ad_click_area", json.optString("reader_ad_click_area"));
                    mCachedSettings.remove("reader_ad_click_area");
                }

            }
            // Storage is committed and the token recorded even when getAppSettings returned null.
            mStorage.apply();
            settingPrefs.setToken("IReaderAdClickAreaSettings_com.bytedance.read.base.ssconfig.settings.interfaces.IReaderAdClickAreaSettings", updateSettings.getToken());
        }
    }
}
