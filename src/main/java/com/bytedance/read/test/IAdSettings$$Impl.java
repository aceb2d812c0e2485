/*
 * Serves the "reading_ad" setting as a parsed model object and stores fresh JSON for it when
 * settings data arrives. getAdConfig parses the string from mStorage with GSON only when neither
 * in-memory map holds the key. updateSettings writes the new string and drops only the cached
 * copy. So after one successful read, a later update changes storage, but getAdConfig still
 * returns the first object from the sticky map.
 */
package com.bytedance.read.test;

import com.bytedance.news.common.settings.a.c;
import com.bytedance.news.common.settings.a.g;
import com.bytedance.news.common.settings.api.d;
import com.google.gson.e;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class IAdSettings$$Impl implements IAdSettings {
   private static final e GSON = new e();
   private d mStorage;
   /**
    * Filled with every non-null result of getAdConfig; nothing in this class removes entries.
    */
   private final ConcurrentHashMap<String, Object> mStickySettings = new ConcurrentHashMap();
   private final ConcurrentHashMap<String, Object> mTransientSettings = new ConcurrentHashMap();
   /**
    * Holds parsed values until updateSettings sees new data for the key.
    */
   private final ConcurrentHashMap<String, Object> mCachedSettings = new ConcurrentHashMap();
   private final c mInstanceCreator = new c() {
      @Override
      public <T> T a(Class<T> clazz) {
         return null;
      }
   };

   public IAdSettings$$Impl(d storage) {
      this.mStorage = storage;
   }

   // Lookup order: sticky values, then the in-memory cache, then the stored JSON.
   @Override
   public com.bytedance.read.test.model.c getAdConfig() {
      if (this.mStickySettings.containsKey("reading_ad")) {
         return (com.bytedance.read.test.model.c)this.mStickySettings.get("reading_ad");
      } else {
         com.bytedance.read.test.model.c config;
         if (this.mCachedSettings.containsKey("reading_ad")) {
            config = (com.bytedance.read.test.model.c)this.mCachedSettings.get("reading_ad");
         } else {
            // With no stored key the result is null and neither map is filled, so each later call
            // asks mStorage again.
            if (this.mStorage.c("reading_ad")) {
               String json = this.mStorage.a("reading_ad");

               config = (com.bytedance.read.test.model.c)GSON.a(json, (new com.google.gson.a.a<com.bytedance.read.test.model.c>() {
               }).b());
            } else {
               config = null;
            }

            // ConcurrentHashMap rejects null values, so both puts are guarded.
            if (config != null) {
               this.mCachedSettings.put("reading_ad", config);
            }
         }

         if (config != null) {
            this.mStickySettings.put("reading_ad", config);
         }

         return config;
      }
   }

   @Override
   public void updateSettings(com.bytedance.news.common.settings.api.c settingsData) {
      // A null argument leaves storage and both maps untouched.
      if (settingsData != null) {
         g localSettings = g.a(com.bytedance.news.common.settings.a.a.b());
         JSONObject appSettings = settingsData.a();
         if (appSettings != null && appSettings.has("reading_ad")) {
            this.mStorage.a("reading_ad", appSettings.optString("reading_ad"));
            // Forces the next lookup to reparse the new string, but only when the sticky map does
            // not answer first.
            this.mCachedSettings.remove("reading_ad");
         }

         // Runs even when "reading_ad" was absent. The name later given to localSettings.b matches
         // the interface's Settings annotation.
         this.mStorage.a();
         localSettings.b("adSetting", settingsData.c());
      }

   }
}
