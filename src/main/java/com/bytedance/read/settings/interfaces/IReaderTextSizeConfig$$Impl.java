/*
 * Implements IReaderTextSizeConfig for the setting under "reader_text_size_config", returned as
 * com.bytedance.read.test.model.e. updateSettings hands the key's text from a response to
 * mStorage.a and drops the cached entry. getModel passes stored text through GSON.a. A value moves
 * from mStorage to mCachedSettings to mStickySettings, and updates clear only mCachedSettings, so
 * the first non-null model read stays the answer for this object's lifetime.
 */
package com.bytedance.read.settings.interfaces;

import com.bytedance.news.common.settings.a.c;
import com.bytedance.news.common.settings.a.g;
import com.bytedance.news.common.settings.api.d;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class IReaderTextSizeConfig$$Impl implements IReaderTextSizeConfig {
  private final transient ConcurrentHashMap<String, Object> mStickySettings = new ConcurrentHashMap<String, Object>();

  private final transient ConcurrentHashMap<String, Object> mTransientSettings = new ConcurrentHashMap<String, Object>();

  private final transient ConcurrentHashMap<String, Object> mCachedSettings = new ConcurrentHashMap<String, Object>();

  private static final transient com.google.gson.e GSON = new com.google.gson.e();

  private transient d mStorage;

  private final transient c mInstanceCreator;

  public IReaderTextSizeConfig$$Impl(d storage) {
    this.mInstanceCreator = new c() {
      @Override
      public <T> T a(Class<T> type) {
        return null;
      }
    };
    this.mStorage = storage;
  }

  @Override
  public com.bytedance.read.test.model.e getModel() {
    final String key = "reader_text_size_config";
    com.bytedance.read.test.model.e defValue = null;
    // Returning here bypasses mStorage entirely, so text written by a later updateSettings call is
    // not seen once this map holds the key.
    if(mStickySettings.containsKey(key)) {
      return (com.bytedance.read.test.model.e)mStickySettings.get(key);
    }
    if (mCachedSettings.containsKey(key)) {
      defValue = (com.bytedance.read.test.model.e)mCachedSettings.get(key);
    } else {
      if(mStorage.c(key)) {
        final String value = mStorage.a(key);
        defValue = GSON.a(value, new com.google.gson.a.a<com.bytedance.read.test.model.e>(){}.b());
      }
            // Only non-null models are cached; an absent key leaves both maps empty and is retried
            // on the next call.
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
      if (jsonObject.has("reader_text_size_config")) {
        mStorage.a("reader_text_size_config", jsonObject.optString("reader_text_size_config"));
        mCachedSettings.remove("reader_text_size_config");
      }
    }
    // This is called even when the response carries no app settings; the name passed next equals
    // the @Settings value "ReaderTextSizeConfig".
    mStorage.a();
    settingsUpdateHandler.b("ReaderTextSizeConfig", response.c());
  }
}
