/*
 * Serves the "jiliVideoConfig" setting as a parsed object of type h and stores new JSON for it
 * when settings data arrives. getVideoPrivilegeModel parses mStorage's string with GSON only when
 * neither map has the key, then records a non-null result in both maps. updateSettings writes the
 * new string and drops only the cache entry. The sticky map is never cleared, so the first model
 * returned keeps being returned after updates.
 */
package com.bytedance.read.test.model;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class IVideoPrivilege$$Impl implements IVideoPrivilege {
   private static final com.google.gson.e GSON = new com.google.gson.e();
   private com.bytedance.news.common.settings.api.d mStorage;
   /**
    * Every non-null model handed out is added here and kept.
    */
   private final ConcurrentHashMap<String, Object> mStickySettings = new ConcurrentHashMap();
   private final ConcurrentHashMap<String, Object> mTransientSettings = new ConcurrentHashMap();
   /**
    * Parsed models remain until updateSettings sees a new value for the key.
    */
   private final ConcurrentHashMap<String, Object> mCachedSettings = new ConcurrentHashMap();
   private final com.bytedance.news.common.settings.a.c mInstanceCreator = new com.bytedance.news.common.settings.a.c() {
      @Override
      public <T> T a(Class<T> clazz) {
         return null;
      }
   };

   public IVideoPrivilege$$Impl(com.bytedance.news.common.settings.api.d storage) {
      this.mStorage = storage;
   }

   // Lookup order: sticky values, then the in-memory cache, then the stored JSON.
   @Override
   public h getVideoPrivilegeModel() {
      if (this.mStickySettings.containsKey("jiliVideoConfig")) {
         return (h)this.mStickySettings.get("jiliVideoConfig");
      } else {
         h model;
         if (this.mCachedSettings.containsKey("jiliVideoConfig")) {
            model = (h)this.mCachedSettings.get("jiliVideoConfig");
         } else {
            // With no stored entry, null is returned and nothing is remembered, so storage is
            // checked again next call.
            if (this.mStorage.c("jiliVideoConfig")) {
               String json = this.mStorage.a("jiliVideoConfig");
               model = (h)GSON.a(json, (new com.google.gson.a.a<h>() {
               }).b());
            } else {
               model = null;
            }

            // ConcurrentHashMap rejects null values, so both puts are guarded.
            if (model != null) {
               this.mCachedSettings.put("jiliVideoConfig", model);
            }
         }

         if (model != null) {
            this.mStickySettings.put("jiliVideoConfig", model);
         }

         return model;
      }
   }

   @Override
   public void updateSettings(com.bytedance.news.common.settings.api.c settingsData) {
      // A null argument changes nothing.
      if (settingsData != null) {
         com.bytedance.news.common.settings.a.g localSettings = com.bytedance.news.common.settings.a.g.a(com.bytedance.news.common.settings.a.a.b());
         JSONObject appSettings = settingsData.a();
         if (appSettings != null && appSettings.has("jiliVideoConfig")) {
            this.mStorage.a("jiliVideoConfig", appSettings.optString("jiliVideoConfig"));
            // Clearing the cache lets the new string be parsed, but a sticky entry still takes
            // precedence.
            this.mCachedSettings.remove("jiliVideoConfig");
         }

         // Runs regardless of whether "jiliVideoConfig" was present. The interface's Settings name
         // then goes to localSettings.b.
         this.mStorage.a();
         localSettings.b("video_privilege_settings", settingsData.c());
      }

   }
}
