/*
 * Provides the "reading_chapter_end_ad" setting as a parsed model of type a and stores replacement
 * JSON when settings data arrives. getChapterEndModel falls through the sticky map and the cache
 * before parsing mStorage's string with GSON, and it fills both maps on success. updateSettings
 * writes the new string and clears only the cache. A first successful read therefore pins its
 * object in the sticky map, and later updates do not change what this instance returns.
 */
package com.bytedance.read.test.model;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class IReaderChapterEndSettings$$Impl implements IReaderChapterEndSettings {
   private static final com.google.gson.e GSON = new com.google.gson.e();
   private com.bytedance.news.common.settings.api.d mStorage;
   /**
    * Every non-null model returned ends up here and stays, since no code removes it.
    */
   private final ConcurrentHashMap<String, Object> mStickySettings = new ConcurrentHashMap();
   private final ConcurrentHashMap<String, Object> mTransientSettings = new ConcurrentHashMap();
   /**
    * Parsed models live here until updateSettings replaces the stored string.
    */
   private final ConcurrentHashMap<String, Object> mCachedSettings = new ConcurrentHashMap();
   private final com.bytedance.news.common.settings.a.c mInstanceCreator = new com.bytedance.news.common.settings.a.c() {
      @Override
      public <T> T a(Class<T> clazz) {
         return null;
      }
   };

   public IReaderChapterEndSettings$$Impl(com.bytedance.news.common.settings.api.d storage) {
      this.mStorage = storage;
   }

   // Lookup order: sticky values, then the in-memory cache, then the stored JSON.
   @Override
   public a getChapterEndModel() {
      if (this.mStickySettings.containsKey("reading_chapter_end_ad")) {
         return (a)this.mStickySettings.get("reading_chapter_end_ad");
      } else {
         a model;
         if (this.mCachedSettings.containsKey("reading_chapter_end_ad")) {
            model = (a)this.mCachedSettings.get("reading_chapter_end_ad");
         } else {
            // When mStorage.c finds no entry, the method returns null without caching, so storage
            // is consulted again on every call.
            if (this.mStorage.c("reading_chapter_end_ad")) {
               String json = this.mStorage.a("reading_chapter_end_ad");
               model = (a)GSON.a(json, (new com.google.gson.a.a<a>() {
               }).b());
            } else {
               model = null;
            }

            // The null guards keep ConcurrentHashMap, which refuses null values, from throwing.
            if (model != null) {
               this.mCachedSettings.put("reading_chapter_end_ad", model);
            }
         }

         if (model != null) {
            this.mStickySettings.put("reading_chapter_end_ad", model);
         }

         return model;
      }
   }

   @Override
   public void updateSettings(com.bytedance.news.common.settings.api.c settingsData) {
      // Null settings data is ignored entirely.
      if (settingsData != null) {
         com.bytedance.news.common.settings.a.g localSettings = com.bytedance.news.common.settings.a.g.a(com.bytedance.news.common.settings.a.a.b());
         JSONObject appSettings = settingsData.a();
         if (appSettings != null && appSettings.has("reading_chapter_end_ad")) {
            this.mStorage.a("reading_chapter_end_ad", appSettings.optString("reading_chapter_end_ad"));
            // Dropping the cached model lets the next read parse the new string, unless a sticky
            // entry answers first.
            this.mCachedSettings.remove("reading_chapter_end_ad");
         }

         // Executes even without the key in appSettings. The same name as the interface's Settings
         // annotation is then handed to localSettings.b.
         this.mStorage.a();
         localSettings.b("reader_chapter_end_settings", settingsData.c());
      }

   }
}
