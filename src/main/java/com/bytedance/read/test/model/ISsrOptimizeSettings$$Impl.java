/*
 * Exposes the "reading_ad_ssr_optimize_config" setting as a parsed model of type g from this
 * package and refreshes its stored JSON from incoming settings data. getModel looks in the sticky
 * map, then the cache, and otherwise parses the string from mStorage with GSON, saving any
 * non-null result in both maps. updateSettings overwrites the stored string and clears only the
 * cache. A model returned once therefore remains the answer for this instance, even after storage
 * changes.
 */
package com.bytedance.read.test.model;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class ISsrOptimizeSettings$$Impl implements ISsrOptimizeSettings {
   private static final com.google.gson.e GSON = new com.google.gson.e();
   private com.bytedance.news.common.settings.api.d mStorage;
   /**
    * Gains every non-null model returned by getModel and never loses one.
    */
   private final ConcurrentHashMap<String, Object> mStickySettings = new ConcurrentHashMap();
   private final ConcurrentHashMap<String, Object> mTransientSettings = new ConcurrentHashMap();
   /**
    * Holds parsed models until updateSettings receives new data for the key.
    */
   private final ConcurrentHashMap<String, Object> mCachedSettings = new ConcurrentHashMap();
   private final com.bytedance.news.common.settings.a.c mInstanceCreator = new com.bytedance.news.common.settings.a.c() {
      @Override
      public <T> T a(Class<T> clazz) {
         return null;
      }
   };

   public ISsrOptimizeSettings$$Impl(com.bytedance.news.common.settings.api.d storage) {
      this.mStorage = storage;
   }

   // Lookup order: sticky values, then the in-memory cache, then the stored JSON.
   @Override
   public g getModel() {
      if (this.mStickySettings.containsKey("reading_ad_ssr_optimize_config")) {
         return (g)this.mStickySettings.get("reading_ad_ssr_optimize_config");
      } else {
         g model;
         if (this.mCachedSettings.containsKey("reading_ad_ssr_optimize_config")) {
            model = (g)this.mCachedSettings.get("reading_ad_ssr_optimize_config");
         } else {
            // When mStorage.c reports no entry, the method returns null and caches nothing, so
            // every call goes back to storage.
            if (this.mStorage.c("reading_ad_ssr_optimize_config")) {
               String json = this.mStorage.a("reading_ad_ssr_optimize_config");
               model = (g)GSON.a(json, (new com.google.gson.a.a<g>() {
               }).b());
            } else {
               model = null;
            }

            // The guard is needed because ConcurrentHashMap.put throws on a null value.
            if (model != null) {
               this.mCachedSettings.put("reading_ad_ssr_optimize_config", model);
            }
         }

         if (model != null) {
            this.mStickySettings.put("reading_ad_ssr_optimize_config", model);
         }

         return model;
      }
   }

   @Override
   public void updateSettings(com.bytedance.news.common.settings.api.c settingsData) {
      // Nothing happens for null settings data.
      if (settingsData != null) {
         com.bytedance.news.common.settings.a.g localSettings = com.bytedance.news.common.settings.a.g.a(com.bytedance.news.common.settings.a.a.b());
         JSONObject appSettings = settingsData.a();
         if (appSettings != null && appSettings.has("reading_ad_ssr_optimize_config")) {
            this.mStorage.a("reading_ad_ssr_optimize_config", appSettings.optString("reading_ad_ssr_optimize_config"));
            // The next getModel reparses the new string only if the sticky map has no entry, since
            // that map is checked first.
            this.mCachedSettings.remove("reading_ad_ssr_optimize_config");
         }

         // Invoked even when the key was missing. "Ssr_Optimize_Settings", the interface's
         // Settings name, is then passed to localSettings.b with settingsData.c().
         this.mStorage.a();
         localSettings.b("Ssr_Optimize_Settings", settingsData.c());
      }

   }
}
