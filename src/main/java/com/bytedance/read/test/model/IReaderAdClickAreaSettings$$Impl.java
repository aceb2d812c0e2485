/*
 * Supplies the "reader_ad_click_area" setting as a parsed object of type b and records new JSON
 * for it from incoming settings data. getModel checks the sticky map, then the cache, and only
 * then parses mStorage's string with GSON. updateSettings overwrites storage and clears just the
 * cache entry. Because sticky entries are never removed, a model returned once keeps being
 * returned for this instance's lifetime, whatever later updates store.
 */
package com.bytedance.read.test.model;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class IReaderAdClickAreaSettings$$Impl implements IReaderAdClickAreaSettings {
   private static final com.google.gson.e GSON = new com.google.gson.e();
   private com.bytedance.news.common.settings.api.d mStorage;
   /**
    * Receives each non-null model getModel returns; no code here removes from it.
    */
   private final ConcurrentHashMap<String, Object> mStickySettings = new ConcurrentHashMap();
   private final ConcurrentHashMap<String, Object> mTransientSettings = new ConcurrentHashMap();
   /**
    * Keeps parsed models until updateSettings brings a new value for the key.
    */
   private final ConcurrentHashMap<String, Object> mCachedSettings = new ConcurrentHashMap();
   private final com.bytedance.news.common.settings.a.c mInstanceCreator = new com.bytedance.news.common.settings.a.c() {
      @Override
      public <T> T a(Class<T> clazz) {
         return null;
      }
   };

   public IReaderAdClickAreaSettings$$Impl(com.bytedance.news.common.settings.api.d storage) {
      this.mStorage = storage;
   }

   // Lookup order: sticky values, then the in-memory cache, then the stored JSON.
   @Override
   public b getModel() {
      if (this.mStickySettings.containsKey("reader_ad_click_area")) {
         return (b)this.mStickySettings.get("reader_ad_click_area");
      } else {
         b model;
         if (this.mCachedSettings.containsKey("reader_ad_click_area")) {
            model = (b)this.mCachedSettings.get("reader_ad_click_area");
         } else {
            // If mStorage.c reports nothing for the key, null is returned and not remembered, so
            // the next call checks storage again.
            if (this.mStorage.c("reader_ad_click_area")) {
               String json = this.mStorage.a("reader_ad_click_area");
               model = (b)GSON.a(json, (new com.google.gson.a.a<b>() {
               }).b());
            } else {
               model = null;
            }

            // Null must not reach ConcurrentHashMap.put, which throws on null values.
            if (model != null) {
               this.mCachedSettings.put("reader_ad_click_area", model);
            }
         }

         if (model != null) {
            this.mStickySettings.put("reader_ad_click_area", model);
         }

         return model;
      }
   }

   @Override
   public void updateSettings(com.bytedance.news.common.settings.api.c settingsData) {
      // With null input nothing is stored, flushed or recorded.
      if (settingsData != null) {
         com.bytedance.news.common.settings.a.g localSettings = com.bytedance.news.common.settings.a.g.a(com.bytedance.news.common.settings.a.a.b());
         JSONObject appSettings = settingsData.a();
         if (appSettings != null && appSettings.has("reader_ad_click_area")) {
            this.mStorage.a("reader_ad_click_area", appSettings.optString("reader_ad_click_area"));
            // Invalidates only the parsed copy; an entry already in the sticky map still wins on
            // the next getModel.
            this.mCachedSettings.remove("reader_ad_click_area");
         }

         // Called whether or not the key was present. "IReaderAdClickAreaSettings", the
         // interface's Settings name, then goes to localSettings.b.
         this.mStorage.a();
         localSettings.b("IReaderAdClickAreaSettings", settingsData.c());
      }

   }
}
