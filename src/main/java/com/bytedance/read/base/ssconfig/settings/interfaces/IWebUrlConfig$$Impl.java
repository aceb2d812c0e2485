/*
 * Supplies the WebUrlConfigModel held under "webview_url_config" and keeps its stored JSON text
 * current. A read checks the sticky map, then the parse cache, then Storage, where the text is
 * parsed with Gson. A successful parse is recorded in both maps. An update rewrites the raw text,
 * clears only the parse cache and then commits. Because the sticky map is never cleared, a value
 * that has already been read stays fixed for this instance.
 */
package com.bytedance.read.base.ssconfig.settings.interfaces;

import com.bytedance.news.common.settings.internal.InstanceCreator;
import com.bytedance.news.common.settings.internal.MetaInfo;
import com.bytedance.news.common.settings.api.exposed.ExposedManager;
import com.bytedance.news.common.settings.api.Storage;
import com.bytedance.read.base.ssconfig.model.WebUrlConfigModel;
import com.google.gson.Gson;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class IWebUrlConfig$$Impl implements IWebUrlConfig {
  /**
   * Recorded in MetaInfo the first time updateSettings sees a mismatch, which also triggers a
   * reload from the local cache.
   */
  private static final int VERSION = 1503831064;

  private static final Gson GSON;

  static {
    GSON = new Gson();
  }

  /**
   * First non-null model returned; once present it answers every later read.
   */
  private final ConcurrentHashMap<String, Object> mStickySettings;

  private final ConcurrentHashMap<String, Object> mTransientSettings;

  /**
   * Cleared for the key by updateSettings so that fresh raw text is parsed on the next read that
   * misses the sticky map.
   */
  private final ConcurrentHashMap<String, Object> mCachedSettings;

  private final InstanceCreator mInstanceCreator;

  private Storage mStorage;

  private ExposedManager mExposedManager;

  public IWebUrlConfig$$Impl(Storage storage) {
    this.mStickySettings = new ConcurrentHashMap<>();
    this.mTransientSettings = new ConcurrentHashMap<>();
    this.mCachedSettings = new ConcurrentHashMap<>();
    this.mInstanceCreator = new InstanceCreator() {


      @Override
      public <T> T create(Class<T> type) {
        return null;
      }
    };
    this.mStorage = storage;
    mExposedManager = ExposedManager.getInstance(com.bytedance.news.common.settings.internal.GlobalConfig.getContext());
  }

  @Override
  public WebUrlConfigModel getWebUrlConfigModel() {
    // The key is marked as exposed before any lookup, whatever source answers.
    mExposedManager.markExposed("webview_url_config");
    WebUrlConfigModel value = null;
    if (mStickySettings.containsKey("webview_url_config")) {
       value = (WebUrlConfigModel)mStickySettings.get("webview_url_config");
    } else {
      if (mCachedSettings.containsKey("webview_url_config")) {
        value = (WebUrlConfigModel)mCachedSettings.get("webview_url_config");
      } else {
        boolean exists = mStorage.contains("webview_url_config");
        if (exists) {
          String rawValue = mStorage.getString("webview_url_config");
          try {
            // A parse failure is only printed; value stays null and is neither cached nor made
            // sticky, so the parse is retried next time.
            value = GSON.fromJson(rawValue,new com.google.gson.reflect.TypeToken<WebUrlConfigModel>() { }.getType());
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        if (value != null) {
          mCachedSettings.put("webview_url_config", value);
        }
      }
      if (value != null) {
        mStickySettings.put("webview_url_config", value);
      }
    }
    return value;
  }

  @Override
  public void updateSettings(com.bytedance.news.common.settings.api.SettingsData settingsData) {
    MetaInfo settingsIdStorage = MetaInfo.getInstance(com.bytedance.news.common.settings.internal.GlobalConfig.getContext());

    // Null input falls back to the local cache on a version change or when MetaInfo requests a
    // reload; if neither applies, settingsData stays null and the update is skipped.
    if (settingsData == null) {
      if (VERSION != settingsIdStorage.getSettingsVersion("IWebUrlConfig_com.bytedance.read.base.ssconfig.settings.interfaces.IWebUrlConfig")) {
        settingsIdStorage.setSettingsVersion("IWebUrlConfig_com.bytedance.read.base.ssconfig.settings.interfaces.IWebUrlConfig", VERSION);
        settingsData = com.bytedance.news.common.settings.internal.LocalCache.getInstance(com.bytedance.news.common.settings.internal.GlobalConfig.getContext()).getSettingsData("");
      } else if (settingsIdStorage.needsReload("IWebUrlConfig_com.bytedance.read.base.ssconfig.settings.interfaces.IWebUrlConfig", "")) {
        settingsData = com.bytedance.news.common.settings.internal.LocalCache.getInstance(com.bytedance.news.common.settings.internal.GlobalConfig.getContext()).getSettingsData("");
      }
    }

    if (settingsData != null) {
      JSONObject json = settingsData.getAppSettings();
      if (json != null) {
        if (json.has("webview_url_config")) {
          // A nested JSON object comes back from optString as its string form, which Gson later
          // turns into the model.
          mStorage.putString("webview_url_config", json.optString("webview_url_config"));
          mCachedSettings.remove("webview_url_config");
        }
      }
      // Runs whether or not the key was present; the token is saved after the commit.
      mStorage.apply();
      settingsIdStorage.setToken("IWebUrlConfig_com.bytedance.read.base.ssconfig.settings.interfaces.IWebUrlConfig", settingsData.getToken());
    }
  }
}
