package com.bytedance.read.ad.exciting.video;

import com.bytedance.news.common.settings.a.c;
import com.bytedance.news.common.settings.a.g;
import com.bytedance.news.common.settings.api.d;
import com.bytedance.read.ad.exciting.video.inspire.VideoPlayUnitModel;
import com.google.gson.e;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class IInspireUnitSettings$$Impl implements IInspireUnitSettings {
  private final transient ConcurrentHashMap<String, Object> mStickySettings = new ConcurrentHashMap<String, Object>();

  private final transient ConcurrentHashMap<String, Object> mTransientSettings = new ConcurrentHashMap<String, Object>();

  private final transient ConcurrentHashMap<String, Object> mCachedSettings = new ConcurrentHashMap<String, Object>();

  private static final transient e GSON = new e();

  private transient d mStorage;

  private final transient c mInstanceCreator;

  public IInspireUnitSettings$$Impl(d storage) {
    this.mInstanceCreator = new c() {
      @Override
      public <T> T a(Class<T> type) {
        return null;
      }
    };
    this.mStorage = storage;
  }

  @Override
  public VideoPlayUnitModel getVideoPlayUnitModel() {
    final String key = "reading_jili_play_unit";
    VideoPlayUnitModel defValue = null;
    // Once a non-null value is held here, later updates do not change what this instance returns,
    // since updateSettings clears only mCachedSettings.
    if(mStickySettings.containsKey(key)) {
      return (VideoPlayUnitModel)mStickySettings.get(key);
    }
    if (mCachedSettings.containsKey(key)) {
      defValue = (VideoPlayUnitModel)mCachedSettings.get(key);
    } else {
      if(mStorage.c(key)) {
        final String value = mStorage.a(key);
        defValue = GSON.a(value, new com.google.gson.a.a<VideoPlayUnitModel>(){}.b());
      }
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
  public void updateSettings(com.bytedance.news.common.settings.api.c response) {
    if (response == null) {
      return;
    }
    g settingsUpdateHandler = g.a(
        com.bytedance.news.common.settings.a.a.b());
    JSONObject jsonObject = response.a();
    if (jsonObject != null) {
      if (jsonObject.has("reading_jili_play_unit")) {
        // Storage is written before the cache entry is dropped, so a getter that then misses the
        // cache reads the new string. optString keeps a nested JSON value in its string form.
        mStorage.a("reading_jili_play_unit", jsonObject.optString("reading_jili_play_unit"));
        mCachedSettings.remove("reading_jili_play_unit");
      }
    }
    // Runs even when the response has no JSON or lacks the key.
    mStorage.a();
    settingsUpdateHandler.b("inspire_video_unit_settings", response.c());
  }
}
