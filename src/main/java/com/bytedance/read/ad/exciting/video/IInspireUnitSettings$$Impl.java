/*
 * Reads and refreshes one app setting, a VideoPlayUnitModel kept under key
 * "reading_jili_play_unit". updateSettings copies that key's JSON text from a SettingsData
 * response into Storage and drops the cached copy. getVideoPlayUnitModel parses the stored text
 * with Gson when it is asked for. Each parsed value goes into two maps: mCachedSettings, which
 * updateSettings clears, and mStickySettings, which nothing here clears. So once a non-null model
 * has been returned, this object keeps returning that same instance.
 */
package com.bytedance.read.ad.exciting.video;

import com.bytedance.news.common.settings.internal.InstanceCreator;
import com.bytedance.news.common.settings.internal.MetaInfo;
import com.bytedance.news.common.settings.api.Storage;
import com.bytedance.read.ad.exciting.video.inspire.VideoPlayUnitModel;
import com.google.gson.Gson;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class IInspireUnitSettings$$Impl implements IInspireUnitSettings {
  private final transient ConcurrentHashMap<String, Object> mStickySettings = new ConcurrentHashMap<String, Object>();

  private final transient ConcurrentHashMap<String, Object> mTransientSettings = new ConcurrentHashMap<String, Object>();

  private final transient ConcurrentHashMap<String, Object> mCachedSettings = new ConcurrentHashMap<String, Object>();

  private static final transient Gson GSON = new Gson();

  private transient Storage mStorage;

  private final transient InstanceCreator mInstanceCreator;

  public IInspireUnitSettings$$Impl(Storage storage) {
    this.mInstanceCreator = new InstanceCreator() {
      @Override
      public <T> T create(Class<T> type) {
        return null;
      }
    };
    this.mStorage = storage;
  }

  @Override
  public VideoPlayUnitModel getVideoPlayUnitModel() {
    final String key = "reading_jili_play_unit";
    VideoPlayUnitModel defValue = null;
    // This map is checked first, so a value read earlier wins over anything a later updateSettings
    // call wrote to storage.
    if(mStickySettings.containsKey(key)) {
      return (VideoPlayUnitModel)mStickySettings.get(key);
    }
    if (mCachedSettings.containsKey(key)) {
      defValue = (VideoPlayUnitModel)mCachedSettings.get(key);
    } else {
      if(mStorage.contains(key)) {
        final String value = mStorage.getString(key);
        defValue = GSON.fromJson(value, new com.google.gson.reflect.TypeToken<VideoPlayUnitModel>(){}.getType());
      }
            // A null result is not cached, whether the key was absent or the JSON parsed to null,
            // so the next call reads storage again.
            if (defValue != null) {
              mCachedSettings.put(key, defValue);
            }
          }
    if(defValue != null) {
      mStickySettings.put(key, defValue);
    }
    return defValue;
  }

  @Override
  public void updateSettings(com.bytedance.news.common.settings.api.SettingsData response) {
    if (response == null) {
      return;
    }
    MetaInfo settingsUpdateHandler = MetaInfo.getInstance(
        com.bytedance.news.common.settings.internal.GlobalConfig.getContext());
    JSONObject jsonObject = response.getAppSettings();
    if (jsonObject != null) {
      if (jsonObject.has("reading_jili_play_unit")) {
        // optString gives the value as text, so a nested JSON object is stored as its JSON string,
        // which getVideoPlayUnitModel later parses back into a model.
        mStorage.putString("reading_jili_play_unit", jsonObject.optString("reading_jili_play_unit"));
        mCachedSettings.remove("reading_jili_play_unit");
      }
    }
    // This runs even when the response carries no app settings, and it comes before the token is
    // recorded under the same name as the interface's @Settings storageKey.
    mStorage.apply();
    settingsUpdateHandler.setToken("inspire_video_unit_settings", response.getToken());
  }
}
