/*
 * Serves the VIP card config under the key "reading_vip_card_config". The getter looks first in a
 * sticky map, then in a parsed-value cache, and only then parses JSON from Storage with Gson.
 * updateSettings writes new raw JSON into Storage and evicts the parsed cache. Because the sticky
 * map is checked first and is never cleared, the first non-null value read stays in force for the
 * life of this instance, even after later updates.
 */
package com.bytedance.read.base.ssconfig.settings.interfaces;

import com.bytedance.news.common.settings.internal.GlobalConfig;
import com.bytedance.news.common.settings.internal.InstanceCreator;
import com.bytedance.news.common.settings.internal.LocalCache;
import com.bytedance.news.common.settings.internal.MetaInfo;
import com.bytedance.news.common.settings.api.SettingsData;
import com.bytedance.news.common.settings.api.Storage;
import com.bytedance.news.common.settings.api.exposed.ExposedManager;
import com.bytedance.read.base.ssconfig.model.VipRightsModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class IVipDescSettings$$Impl implements IVipDescSettings {

   /**
    * Compared with the version MetaInfo stores for this key; when they differ, a null update
    * reloads from the local cache and records this value.
    */
   private static final int VERSION = -1412570500;

   private static final Gson GSON = new Gson();

   /**
    * Holds the first non-null value returned and wins over everything else; updateSettings never
    * clears it.
    */
   private final ConcurrentHashMap<String, Object> mStickySettings = new ConcurrentHashMap();

   private final ConcurrentHashMap<String, Object> mTransientSettings = new ConcurrentHashMap();

   /**
    * Parsed-model cache, cleared whenever updateSettings stores fresh JSON, so the next miss
    * parses again.
    */
   private final ConcurrentHashMap<String, Object> mCachedSettings = new ConcurrentHashMap();

   private final InstanceCreator mInstanceCreator = new InstanceCreator() {

      @Override
      public <T>  T create(Class<T> cls) {
         return null;
      }
   };

   private Storage mStorage;

   private ExposedManager mExposedManager;

   public IVipDescSettings$$Impl(Storage repo) {
      this.mStorage = repo;
      this.mExposedManager = ExposedManager.getInstance(GlobalConfig.getContext());
   }

   @Override public VipRightsModel getVipRightsModel() {
      // The key is marked exposed on every call, whether or not a value is found.
      mExposedManager.markExposed("reading_vip_card_config");
      VipRightsModel cachedValue;
      if(mStickySettings.containsKey("reading_vip_card_config")) {
         cachedValue = (VipRightsModel)mStickySettings.get("reading_vip_card_config");
      } else if(mCachedSettings.containsKey("reading_vip_card_config")) {
         cachedValue = (VipRightsModel)mCachedSettings.get("reading_vip_card_config");
      } else {
         boolean exists = mStorage.contains("reading_vip_card_config");
         VipRightsModel value = null;
         // A missing key or a Gson parse failure leaves value null, and nothing is cached, so the
         // next call tries the storage again.
         if(exists) {
            String jsonStr = mStorage.getString("reading_vip_card_config");
            try {
               value = GSON.fromJson(jsonStr, new TypeToken<VipRightsModel>() {}.getType());
            } catch (Exception ex) {
               ex.printStackTrace();
            }
         }

         if(value != null) {
            mCachedSettings.put("reading_vip_card_config", value);
         }

         cachedValue = value;
      }

      if(cachedValue != null) {
         mStickySettings.put("reading_vip_card_config", cachedValue);
      }

      return cachedValue;
   }

   /**
    * A null response normally does nothing; it falls back to local cached data only when the
    * stored version differs from VERSION or MetaInfo says a reload is needed.
    */
   @Override public void updateSettings(SettingsData response) {
      MetaInfo save = MetaInfo.getInstance(GlobalConfig.getContext());
      if(response == null) {
         if(VERSION != save.getSettingsVersion("reading_vip_card_config_com.bytedance.read.base.ssconfig.settings.interfaces.IVipDescSettings")) {
            save.setSettingsVersion("reading_vip_card_config_com.bytedance.read.base.ssconfig.settings.interfaces.IVipDescSettings", VERSION);
            response = LocalCache.getInstance(GlobalConfig.getContext()).getSettingsData("");
         } else if(save.needsReload("reading_vip_card_config_com.bytedance.read.base.ssconfig.settings.interfaces.IVipDescSettings", "")) {
            response = LocalCache.getInstance(GlobalConfig.getContext()).getSettingsData("");
         }
      }

      if(response != null) {
         JSONObject data = response.getAppSettings();
         // Storage changes only when the response has this key; optString stores nested JSON as
         // its text form, which the getter later parses.
         if(data != null && data.has("reading_vip_card_config")) {
            mStorage.putString("reading_vip_card_config", data.optString("reading_vip_card_config"));
            mCachedSettings.remove("reading_vip_card_config");
         }

         // The write is applied and the token saved whenever a response exists, even if it lacked
         // the key.
         mStorage.apply();
         save.setToken("reading_vip_card_config_com.bytedance.read.base.ssconfig.settings.interfaces.IVipDescSettings", response.getToken());
      }
   }
}
