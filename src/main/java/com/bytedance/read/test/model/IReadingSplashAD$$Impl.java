/*
 * Returns the "reading_splash_ad" setting as a parsed object of type f and saves fresh JSON for it
 * when settings data comes in. getSplashADConfig reaches mStorage and GSON only after missing both
 * in-memory maps, then records a non-null result in both. updateSettings replaces the stored
 * string and removes only the cached entry. As a result, an object served once stays in the sticky
 * map and keeps being returned after updates.
 */
package com.bytedance.read.test.model;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class IReadingSplashAD$$Impl implements IReadingSplashAD {
   private static final com.google.gson.e GSON = new com.google.gson.e();
   private com.bytedance.news.common.settings.api.d mStorage;
   /**
    * Collects each non-null config handed out; entries are never removed here.
    */
   private final ConcurrentHashMap<String, Object> mStickySettings = new ConcurrentHashMap();
   private final ConcurrentHashMap<String, Object> mTransientSettings = new ConcurrentHashMap();
   /**
    * Parsed configs stay here until updateSettings stores a new value for the key.
    */
   private final ConcurrentHashMap<String, Object> mCachedSettings = new ConcurrentHashMap();
   private final com.bytedance.news.common.settings.a.c mInstanceCreator = new com.bytedance.news.common.settings.a.c() {
      @Override
      public <T> T a(Class<T> clazz) {
         return null;
      }
   };

   public IReadingSplashAD$$Impl(com.bytedance.news.common.settings.api.d storage) {
      this.mStorage = storage;
   }

   // Lookup order: sticky values, then the in-memory cache, then the stored JSON.
   @Override
   public f getSplashADConfig() {
      if (this.mStickySettings.containsKey("reading_splash_ad")) {
         return (f)this.mStickySettings.get("reading_splash_ad");
      } else {
         f config;
         if (this.mCachedSettings.containsKey("reading_splash_ad")) {
            config = (f)this.mCachedSettings.get("reading_splash_ad");
         } else {
            // If there is no stored key, null comes back and nothing is cached, so later calls
            // retry storage.
            if (this.mStorage.c("reading_splash_ad")) {
               String json = this.mStorage.a("reading_splash_ad");
               config = (f)GSON.a(json, (new com.google.gson.a.a<f>() {
               }).b());
            } else {
               config = null;
            }

            // Both puts need a non-null value, because ConcurrentHashMap rejects nulls.
            if (config != null) {
               this.mCachedSettings.put("reading_splash_ad", config);
            }
         }

         if (config != null) {
            this.mStickySettings.put("reading_splash_ad", config);
         }

         return config;
      }
   }

   @Override
   public void updateSettings(com.bytedance.news.common.settings.api.c settingsData) {
      // Null input skips every write.
      if (settingsData != null) {
         com.bytedance.news.common.settings.a.g localSettings = com.bytedance.news.common.settings.a.g.a(com.bytedance.news.common.settings.a.a.b());
         JSONObject appSettings = settingsData.a();
         if (appSettings != null && appSettings.has("reading_splash_ad")) {
            this.mStorage.a("reading_splash_ad", appSettings.optString("reading_splash_ad"));
            // Only the cache entry is cleared, so the new string is parsed next time unless the
            // sticky map already holds a config.
            this.mCachedSettings.remove("reading_splash_ad");
         }

         // Runs whether or not the key arrived. "readingSplashAD", matching the interface's
         // Settings annotation, then goes to localSettings.b.
         this.mStorage.a();
         localSettings.b("readingSplashAD", settingsData.c());
      }

   }
}
