/*
 * Implements IReaderAdAvailableConfig for the setting under key "reading_ad_available_config",
 * returned as type a. getConfig passes the text from mStorage.a through GSON.a with a type token
 * for a, and keeps the result in mCachedSettings. updateSettings hands the key's text from a
 * response's JSONObject to mStorage.a and removes the mCachedSettings entry, so the next getConfig
 * call consults mStorage again. getConfig never looks at mStickySettings, so a value is never
 * pinned for the object's lifetime.
 */
package com.bytedance.read.settings.interfaces;

import com.bytedance.news.common.settings.a.c;
import com.bytedance.news.common.settings.a.g;
import com.bytedance.news.common.settings.api.d;
import com.bytedance.read.settings.b.a;
import com.google.gson.e;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class IReaderAdAvailableConfig$$Impl implements IReaderAdAvailableConfig {
  private final transient ConcurrentHashMap<String, Object> mStickySettings = new ConcurrentHashMap<String, Object>();

  private final transient ConcurrentHashMap<String, Object> mTransientSettings = new ConcurrentHashMap<String, Object>();

  private final transient ConcurrentHashMap<String, Object> mCachedSettings = new ConcurrentHashMap<String, Object>();

  private static final transient e GSON = new e();

  private transient d mStorage;

  private final transient c mInstanceCreator;

  public IReaderAdAvailableConfig$$Impl(d storage) {
    this.mInstanceCreator = new c() {
      @Override
      public <T> T a(Class<T> type) {
        return null;
      }
    };
    this.mStorage = storage;
  }

  @Override
  public a getConfig() {
    final String key = "reading_ad_available_config";
    a defValue = null;
    // A null outcome is not cached, so while mStorage.c(key) is false every call repeats the
    // check.
    if (mCachedSettings.containsKey(key)) {
      defValue = (a)mCachedSettings.get(key);
    } else {
      if(mStorage.c(key)) {
        final String value = mStorage.a(key);
        defValue = GSON.a(value, new com.google.gson.a.a<a>(){}.b());
      }
            if (defValue != null) {
              mCachedSettings.put(key, defValue);
            }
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
      if (jsonObject.has("reading_ad_available_config")) {
        mStorage.a("reading_ad_available_config", jsonObject.optString("reading_ad_available_config"));
        mCachedSettings.remove("reading_ad_available_config");
      }
    }
    // This is called whether or not the key was present; the name passed next equals the @Settings
    // value on the interface.
    mStorage.a();
    settingsUpdateHandler.b("IReaderAdAvailableConfig", response.c());
  }
}
