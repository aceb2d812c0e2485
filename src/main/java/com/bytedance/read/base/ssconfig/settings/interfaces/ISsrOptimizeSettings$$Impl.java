package com.bytedance.read.base.ssconfig.settings.interfaces;

import com.bytedance.news.common.settings.a.c;
import com.bytedance.news.common.settings.a.g;
import com.bytedance.news.common.settings.api.a.a;
import com.bytedance.news.common.settings.api.d;
import com.bytedance.read.base.ssconfig.model.SsrOptimizeConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * With no default, the getter returns null until stored JSON parses. The first non-null result
 * sticks for this instance, because updates only clear mCachedSettings.
 */
public class ISsrOptimizeSettings$$Impl implements ISsrOptimizeSettings {
    private static final int VERSION = 1922103214;
    private static final Gson GSON = new Gson();
    private final ConcurrentHashMap<String, Object> mStickySettings = new ConcurrentHashMap();
    private final ConcurrentHashMap<String, Object> mTransientSettings = new ConcurrentHashMap();
    private final ConcurrentHashMap<String, Object> mCachedSettings = new ConcurrentHashMap();
    private final c mInstanceCreator = new c() {
        @Override
        public <T> T a(Class<T> classT) {
            // Every class yields null; there is no default factory.
            return null;
        }
    };
    private a mExposedManager;
    private d mStorage;

    public ISsrOptimizeSettings$$Impl(d storage) {
        this.mStorage = storage;
        this.mExposedManager = a.a(com.bytedance.news.common.settings.a.a.b());
    }

    @Override
    public SsrOptimizeConfig getModel() {
        // This runs on every call, sticky hits included.
        this.mExposedManager.a("reading_ad_ssr_optimize_config");
        // Sticky values win, then the cache, then the stored JSON.
        if (this.mStickySettings.containsKey("reading_ad_ssr_optimize_config")) {
            return (SsrOptimizeConfig) this.mStickySettings.get("reading_ad_ssr_optimize_config");
        }
        SsrOptimizeConfig value;
        if (this.mCachedSettings.containsKey("reading_ad_ssr_optimize_config")) {
            value = (SsrOptimizeConfig) this.mCachedSettings.get("reading_ad_ssr_optimize_config");
        } else {
            value = null;
            if (this.mStorage.c("reading_ad_ssr_optimize_config")) {
                String valueJson = this.mStorage.a("reading_ad_ssr_optimize_config");
                try {
                    // A parse failure is printed and leaves value null. Null is never cached, so
                    // the parse runs again on the next call.
                    value = (SsrOptimizeConfig) GSON.fromJson(valueJson, new SsrOptimizeConfigType().getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (value != null) {
                this.mCachedSettings.put("reading_ad_ssr_optimize_config", value);
            }
        }
        if (value != null) {
            this.mStickySettings.put("reading_ad_ssr_optimize_config", value);
        }
        return value;
    }

    @Override
    public void updateSettings(com.bytedance.news.common.settings.api.c settingsData) {
        int defaultVersion = VERSION;
        String defaultValues = "";
        g storage = g.a(com.bytedance.news.common.settings.a.a.b());
        if (settingsData == null) {
            // The key is the settings name, an underscore and the full interface name. All storage
            // calls here must share it.
            if (defaultVersion != storage.c("Ssr_Optimize_Settings_com.bytedance.read.base.ssconfig.settings.interfaces.ISsrOptimizeSettings")) {
                storage.a("Ssr_Optimize_Settings_com.bytedance.read.base.ssconfig.settings.interfaces.ISsrOptimizeSettings", defaultVersion);
                settingsData = com.bytedance.news.common.settings.a.e.a(com.bytedance.news.common.settings.a.a.b()).a(defaultValues);
            } else if (storage.c("Ssr_Optimize_Settings_com.bytedance.read.base.ssconfig.settings.interfaces.ISsrOptimizeSettings", defaultValues)) {
                settingsData = com.bytedance.news.common.settings.a.e.a(com.bytedance.news.common.settings.a.a.b()).a(defaultValues);
            }
        }
        if (settingsData != null) {
            JSONObject originJSON = settingsData.a();
            if (originJSON != null && originJSON.has("reading_ad_ssr_optimize_config")) {
                // A nested object is saved as its JSON text via optString. Clearing the cache
                // leaves any sticky value in place.
                this.mStorage.a("reading_ad_ssr_optimize_config", originJSON.optString("reading_ad_ssr_optimize_config"));
                this.mCachedSettings.remove("reading_ad_ssr_optimize_config");
            }
            // This runs even when the field is absent.
            this.mStorage.a();
            storage.b("Ssr_Optimize_Settings_com.bytedance.read.base.ssconfig.settings.interfaces.ISsrOptimizeSettings", settingsData.c());
        }
    }

    /**
     * The subclass gives GSON SsrOptimizeConfig as its target type.
     */
    class SsrOptimizeConfigType extends TypeToken<SsrOptimizeConfig> {
        SsrOptimizeConfigType() {
        }
    }
}
