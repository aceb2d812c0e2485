package com.bytedance.read.base.ssconfig.settings.interfaces;

import com.bytedance.news.common.settings.a.c;
import com.bytedance.news.common.settings.a.g;
import com.bytedance.news.common.settings.api.a.a;
import com.bytedance.news.common.settings.api.d;
import com.bytedance.read.base.ssconfig.model.ReadingSplashAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * There is no default: the getter returns null while nothing parsable is stored. The first
 * non-null value is pinned in mStickySettings, which updateSettings leaves untouched.
 */
public class IReadingSplashAD$$Impl implements IReadingSplashAD {
    private static final int VERSION = -323165432;
    private static final Gson GSON = new Gson();
    private final ConcurrentHashMap<String, Object> mStickySettings = new ConcurrentHashMap();
    private final ConcurrentHashMap<String, Object> mTransientSettings = new ConcurrentHashMap();
    private final ConcurrentHashMap<String, Object> mCachedSettings = new ConcurrentHashMap();
    private final c mInstanceCreator = new c() {
        @Override
        public <T> T a(Class<T> classT) {
            // Every class yields null; no factory is needed without a default.
            return null;
        }
    };
    private a mExposedManager;
    private d mStorage;

    public IReadingSplashAD$$Impl(d storage) {
        this.mStorage = storage;
        this.mExposedManager = a.a(com.bytedance.news.common.settings.a.a.b());
    }

    @Override
    public ReadingSplashAd getSplashADConfig() {
        // This runs on every call, sticky hits included.
        this.mExposedManager.a("reading_splash_ad");
        // Sticky values win, then the cache, then the stored JSON.
        if (this.mStickySettings.containsKey("reading_splash_ad")) {
            return (ReadingSplashAd) this.mStickySettings.get("reading_splash_ad");
        }
        ReadingSplashAd value;
        if (this.mCachedSettings.containsKey("reading_splash_ad")) {
            value = (ReadingSplashAd) this.mCachedSettings.get("reading_splash_ad");
        } else {
            value = null;
            if (this.mStorage.c("reading_splash_ad")) {
                String valueJson = this.mStorage.a("reading_splash_ad");
                try {
                    // A parse failure leaves value null. Null is never cached, so the parse
                    // repeats on each call.
                    value = (ReadingSplashAd) GSON.fromJson(valueJson, new ReadingSplashAdType().getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (value != null) {
                this.mCachedSettings.put("reading_splash_ad", value);
            }
        }
        if (value != null) {
            this.mStickySettings.put("reading_splash_ad", value);
        }
        return value;
    }

    @Override
    public void updateSettings(com.bytedance.news.common.settings.api.c settingsData) {
        int defaultVersion = VERSION;
        String defaultValues = "";
        g storage = g.a(com.bytedance.news.common.settings.a.a.b());
        if (settingsData == null) {
            // The key is the settings name plus "_" plus the full interface name. Every storage
            // call here must use the same string.
            if (defaultVersion != storage.c("readingSplashAD_com.bytedance.read.base.ssconfig.settings.interfaces.IReadingSplashAD")) {
                storage.a("readingSplashAD_com.bytedance.read.base.ssconfig.settings.interfaces.IReadingSplashAD", defaultVersion);
                settingsData = com.bytedance.news.common.settings.a.e.a(com.bytedance.news.common.settings.a.a.b()).a(defaultValues);
            } else if (storage.c("readingSplashAD_com.bytedance.read.base.ssconfig.settings.interfaces.IReadingSplashAD", defaultValues)) {
                settingsData = com.bytedance.news.common.settings.a.e.a(com.bytedance.news.common.settings.a.a.b()).a(defaultValues);
            }
        }
        if (settingsData != null) {
            JSONObject originJSON = settingsData.a();
            if (originJSON != null && originJSON.has("reading_splash_ad")) {
                // optString stores a nested object as JSON text for the getter to parse later.
                // Only the cache is cleared, not a sticky value.
                this.mStorage.a("reading_splash_ad", originJSON.optString("reading_splash_ad"));
                this.mCachedSettings.remove("reading_splash_ad");
            }
            // This runs even when the field is absent.
            this.mStorage.a();
            storage.b("readingSplashAD_com.bytedance.read.base.ssconfig.settings.interfaces.IReadingSplashAD", settingsData.c());
        }
    }

    /**
     * The subclass gives GSON ReadingSplashAd as its target type.
     */
    class ReadingSplashAdType extends TypeToken<ReadingSplashAd> {
        ReadingSplashAdType() {
        }
    }
}
