/*
 * Backs IInspireSettings for the single key "reading_jili_video_config" with a three-level lookup:
 * the sticky map first, then the in-memory cache, then JSON in Storage parsed with Gson.
 * updateSettings writes newly received JSON strings into Storage and evicts the cache entry, but
 * leaves the sticky map untouched. Once a getter has returned a value here, this instance keeps
 * returning it. When updateSettings gets null it may load data from LocalCache, depending on the
 * stored version and on needsReload.
 */
package com.bytedance.read.ad.exciting.video;

import com.bytedance.news.common.settings.api.exposed.ExposedManager;
import com.bytedance.read.ad.exciting.video.inspire.InspireConfigModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class IInspireSettings$$Impl implements IInspireSettings {
    //全局version
    private static final int VERSION = 908199158;

    private static final Gson GSON = new Gson();

    private final com.bytedance.news.common.settings.internal.InstanceCreator mInstanceCreator =
            new com.bytedance.news.common.settings.internal.InstanceCreator() {
                public <T> T create(Class<T> cls) {
                    return null;
                }
            };

    /**
     * Sticky holds the first value this instance returned; cached holds values parsed from storage
     * until updateSettings evicts them. Concurrent maps let getter and updater run on different
     * threads.
     */
    private final ConcurrentHashMap<String, Object> mStickySettings = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Object> mTransientSettings = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Object> mCachedSettings = new ConcurrentHashMap<>();
    private com.bytedance.news.common.settings.api.Storage mStorage;
    private ExposedManager mExposedManager;

    /**
     * Reads the global settings context at construction time to obtain the exposure manager.
     */
    public IInspireSettings$$Impl(com.bytedance.news.common.settings.api.Storage storage) {

        mStorage = storage;

        //埋点实现类
        mExposedManager = ExposedManager.getInstance(com.bytedance.news.common.settings.internal.GlobalConfig.getContext());
    }

    /**
     * 获取广告激励视频配置项
     */
    @Override
    public InspireConfigModel getInspireConfigModel() {
        // Exposure is marked on every call, even when the result turns out null.
        mExposedManager.markExposed("reading_jili_video_config");
        InspireConfigModel result = null;
        if (mStickySettings.containsKey("reading_jili_video_config")) {
            result = (InspireConfigModel) mStickySettings.get("reading_jili_video_config");
        } else {
            if (mCachedSettings.containsKey("reading_jili_video_config")) {
                result = (InspireConfigModel) mCachedSettings.get("reading_jili_video_config");
            } else {
                // A parse failure is printed and leaves result null, so nothing is cached and the
                // next call reads storage again.
                if (mStorage.contains("reading_jili_video_config")) {
                    String value = mStorage.getString("reading_jili_video_config");
                    try {
                        result = GSON.fromJson(value, new TypeToken<InspireConfigModel>() {
                        }.getType());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Null is never cached, so a missing or unparsable entry is retried on every call.
                if (result != null) {
                    mCachedSettings.put("reading_jili_video_config", result);
                }
            }

            //优先读取sticky
            if (result != null) {
                // Whether the value came from the cache or from storage, it becomes sticky, so
                // later calls skip both.
                mStickySettings.put("reading_jili_video_config", result);
            }

        }

        return result;
    }

    @Override
    public void updateSettings(com.bytedance.news.common.settings.api.SettingsData settings) {
        final com.bytedance.news.common.settings.internal.MetaInfo versionContainer =
                com.bytedance.news.common.settings.internal.MetaInfo.getInstance(com.bytedance.news.common.settings.internal.GlobalConfig.getContext());

        // Null settings means no fresh data was passed. If the stored version differs from this
        // class's constant, the constant is written and local cached data is loaded; otherwise it
        // is loaded only when needsReload says so.
        if (settings == null) {
            if (908199158 != versionContainer
                    .getSettingsVersion("inspire_video_settings_com.bytedance.read.ad.exciting.video.IInspireSettings")) {
                versionContainer
                        .setSettingsVersion("inspire_video_settings_com.bytedance.read.ad.exciting.video.IInspireSettings",
                                908199158);
                settings = com.bytedance.news.common.settings.internal.LocalCache
                        .getInstance(com.bytedance.news.common.settings.internal.GlobalConfig.getContext()).getSettingsData("");
            } else if (versionContainer
                    .needsReload("inspire_video_settings_com.bytedance.read.ad.exciting.video.IInspireSettings", "")) {
                settings = com.bytedance.news.common.settings.internal.LocalCache
                        .getInstance(com.bytedance.news.common.settings.internal.GlobalConfig.getContext()).getSettingsData("");
            }

        }

        if (settings != null) {
            JSONObject jsonObject = settings.getAppSettings();
            String key1 = "reading_jili_video_config";
            // Storage changes only when the key is present, so an absent key keeps the old value.
            // Evicting the cache makes the next read parse again unless a sticky value already
            // exists.
            if (jsonObject != null && jsonObject.has(key1)) {
                String value1 = jsonObject.optString(key1);
                mStorage.putString(key1, value1);
                mCachedSettings.remove(key1);
            }

            // Storage is applied and the token saved whenever settings exist, even if the key was
            // absent.
            mStorage.apply();
            versionContainer
                    .setToken(
                            "inspire_video_settings_com.bytedance.read.ad.exciting.video.IInspireSettings",
                            settings.getToken());
        }
    }
}
