/*
 * Serves the reading_chapter_end_ad_v2 setting as a ChapterEndModel, with two in-memory maps
 * layered over a persistent Storage. getChapterEndModel marks the key exposed and tries the sticky
 * map, then the cache map, then Gson-parses the stored string, and puts a non-null result into
 * both maps. updateSettings takes new data, either passed in or loaded from LocalCache, writes the
 * key's JSON string to Storage and clears the cached copy. Because the sticky copy is never
 * cleared, a value already returned by this instance keeps being returned.
 */
package com.bytedance.read.base.ssconfig.settings.interfaces;

import com.bytedance.news.common.settings.api.Storage;
import com.bytedance.news.common.settings.internal.LocalCache;
import com.bytedance.news.common.settings.internal.MetaInfo;
import com.bytedance.read.base.ssconfig.model.ChapterEndModel;
import com.google.gson.Gson;

import java.util.concurrent.ConcurrentHashMap;

public class IReaderChapterEndSettings$$Impl implements IReaderChapterEndSettings {

    private static final Gson GSON = new Gson();

    /**
     * Keeps the first non-null model returned; nothing here removes it, so it outlives later
     * updates.
     */
    private final ConcurrentHashMap<String, Object> mStickySettings = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Object> mTransientSettings = new ConcurrentHashMap<>();
    /**
     * Parsed model taken from Storage; updateSettings removes it after writing a new string, so
     * the next lookup that misses the sticky map reads Storage again.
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
     * Checked against the version MetaInfo stores for reader_chapter_end_settings; a difference
     * makes the next null update read LocalCache.
     */
    private static final int VERSION = -1910680753;

    public IReaderChapterEndSettings$$Impl(Storage storage) {
        mStorage = storage;
        mExposedManager = com.bytedance.news.common.settings.api.exposed.ExposedManager.getInstance(com.bytedance.news.common.settings.internal.GlobalConfig.getContext());
    }

    @Override
    public ChapterEndModel getChapterEndModel() {
        // The exposure is recorded before any lookup, so a call that returns null still counts.
        mExposedManager.markExposed("reading_chapter_end_ad_v2");

        ChapterEndModel result = null;
        if (mStickySettings.containsKey("reading_chapter_end_ad_v2")) {
            result = (ChapterEndModel) mStickySettings.get("reading_chapter_end_ad_v2");
        } else {
            if (mCachedSettings.containsKey("reading_chapter_end_ad_v2")) {
                result = (ChapterEndModel) mCachedSettings.get("reading_chapter_end_ad_v2");
            } else {
                // A missing key leaves result null; nothing is cached, so the Storage lookup
                // repeats on each call.
                if (mStorage.contains("reading_chapter_end_ad_v2")) {
                    String json = mStorage.getString("reading_chapter_end_ad_v2");
                    // Parse failures are printed and give null, so a bad stored string behaves
                    // like a missing one.
                    try {
                        result = GSON.fromJson(json, new com.google.gson.reflect.TypeToken<ChapterEndModel>() {
                        }.getType());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (result != null) {
                    mCachedSettings.put("reading_chapter_end_ad_v2", result);
                }
            }
            // Covers values from the cache map as well as freshly parsed ones, so either becomes
            // sticky.
            if (result != null) {
                mStickySettings.put("reading_chapter_end_ad_v2", result);
            }
        }

        return result;
    }

    @Override
    public void updateSettings(com.bytedance.news.common.settings.api.SettingsData updateSettings) {
        MetaInfo settingPrefs = MetaInfo.getInstance(com.bytedance.news.common.settings.internal.GlobalConfig.getContext());
        // With no data passed in, LocalCache is read only when VERSION differs from the stored
        // version, which is then updated, or when MetaInfo says a reload is needed. In any other
        // case the method does nothing.
        if (updateSettings == null) {
            if (VERSION != settingPrefs.getSettingsVersion("reader_chapter_end_settings_com.bytedance.read.base.ssconfig.settings.interfaces.IReaderChapterEndSettings")) {
                settingPrefs.setSettingsVersion("reader_chapter_end_settings_com.bytedance.read.base.ssconfig.settings.interfaces.IReaderChapterEndSettings", VERSION);
                updateSettings = LocalCache.getInstance(com.bytedance.news.common.settings.internal.GlobalConfig.getContext()).getSettingsData("");
            } else if (settingPrefs.needsReload("reader_chapter_end_settings_com.bytedance.read.base.ssconfig.settings.interfaces.IReaderChapterEndSettings", "")) {
                updateSettings = LocalCache.getInstance(com.bytedance.news.common.settings.internal.GlobalConfig.getContext()).getSettingsData("");
            }
        }
        if (updateSettings != null) {
            org.json.JSONObject json = updateSettings.getAppSettings();
            if (json != null) {
                // Only a present key overwrites Storage; optString turns the value into its JSON
                // text before storing.
                if (json.has("reading_chapter_end_ad_v2")) {
                    mStorage.putString("reading_chapter_end_ad_v2", json.optString("reading_chapter_end_ad_v2"));
                    mCachedSettings.remove("reading_chapter_end_ad_v2");
                }

            }
            // The commit and the token write happen whenever some data was obtained, even if it
            // had no app settings.
            mStorage.apply();
            settingPrefs.setToken("reader_chapter_end_settings_com.bytedance.read.base.ssconfig.settings.interfaces.IReaderChapterEndSettings", updateSettings.getToken());
        }
    }
}
