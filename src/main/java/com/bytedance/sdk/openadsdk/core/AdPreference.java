/*
 * Persists key-value settings under one named preferences file and exposes typed put/get pairs for
 * string, int, boolean, long and float. Every call first checks
 * MultiGlobalInfo.isSupportMultiProcess(). When that is true, the value goes through SPMultiHelper
 * under the same file name; otherwise it goes to the local SharedPreferences. The public constants
 * are the key names that callers pass in.
 */
package com.bytedance.sdk.openadsdk.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.sdk.openadsdk.multipro.MultiGlobalInfo;
import com.bytedance.sdk.openadsdk.multipro.sp.SPMultiHelper;

public class AdPreference {
    public static final String DID = "did";
    public static final String INSTALL_APP_INCREMENTAL_STRING = "install_app_incremental_string";
    public static final String INSTALL_APP_STRING = "install_app_string";
    public static final String INSTALL_APP_TIME = "apptime";
    public static final String KEY_OPENUDID = "openudid";
    public static final String LBS_LATITUDE = "latitude";
    public static final String LBS_LONGITUDE = "longitude";
    public static final String LBS_TIME = "lbstime";
    public static final String MOBILE_TOTAL_MEMORY = "total_memory";
    public static final String SERVER_BUSY_FLAG = "serverbusy_flag";
    public static final String SERVER_BUSY_RETRY_COUNT = "serverbusy_retrycount";
    private static final String SHARED_PREFERENCE_NAME = "ttopenadsdk";
    public static final String UI_DISPLAY_INFO = "ui_display_metrics_info";
    public static final String UUID = "uuid";
    /**
     * Volatile, so the double-checked lock in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile AdPreference sInstance;
    private final SharedPreferences mPreference;

    private AdPreference(Context context) {
        // Mode 0 is MODE_PRIVATE, so only this app can read the file.
        this.mPreference = context.getSharedPreferences(SHARED_PREFERENCE_NAME, 0);
    }

    /**
     * Only the first call's context is used. Later calls return the same instance whatever context
     * they pass.
     */
    public static AdPreference getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AdPreference.class) {
                // This second null check inside the lock stops two threads that both saw null from
                // each building an instance.
                if (sInstance == null) {
                    sInstance = new AdPreference(context);
                }
            }
        }
        return sInstance;
    }

    public void putString(String key, String value) {
        if (MultiGlobalInfo.isSupportMultiProcess()) {
            SPMultiHelper.putString(SHARED_PREFERENCE_NAME, key, value);
        } else {
            // apply() updates the in-memory map at once and writes to disk asynchronously, so a
            // later getString in this process sees the value without waiting for the write.
            this.mPreference.edit().putString(key, value).apply();
        }
    }

    public String getString(String key, String def) {
        // Returns def when the key is absent from whichever store is active.
        return MultiGlobalInfo.isSupportMultiProcess() ? SPMultiHelper.getString(SHARED_PREFERENCE_NAME, key, def) : this.mPreference.getString(key, def);
    }

    public void putInt(String key, int value) {
        if (MultiGlobalInfo.isSupportMultiProcess()) {
            SPMultiHelper.putInt(SHARED_PREFERENCE_NAME, key, Integer.valueOf(value));
        } else {
            this.mPreference.edit().putInt(key, value).apply();
        }
    }

    public int getInt(String key, int def) {
        return MultiGlobalInfo.isSupportMultiProcess() ? SPMultiHelper.getInt(SHARED_PREFERENCE_NAME, key, def) : this.mPreference.getInt(key, def);
    }

    public void putBoolean(String key, boolean value) {
        if (MultiGlobalInfo.isSupportMultiProcess()) {
            SPMultiHelper.putBoolean(SHARED_PREFERENCE_NAME, key, Boolean.valueOf(value));
        } else {
            this.mPreference.edit().putBoolean(key, value).apply();
        }
    }

    public boolean getBoolean(String key, boolean def) {
        return MultiGlobalInfo.isSupportMultiProcess() ? SPMultiHelper.getBoolean(SHARED_PREFERENCE_NAME, key, def) : this.mPreference.getBoolean(key, def);
    }

    public void putLong(String key, long value) {
        if (MultiGlobalInfo.isSupportMultiProcess()) {
            SPMultiHelper.putLong(SHARED_PREFERENCE_NAME, key, Long.valueOf(value));
        } else {
            this.mPreference.edit().putLong(key, value).apply();
        }
    }

    /**
     * Unlike the other getters, this returns a boxed Long; the local branch wraps the primitive
     * with Long.valueOf.
     */
    public Long getLong(String key, long def) {
        return MultiGlobalInfo.isSupportMultiProcess() ? SPMultiHelper.getLong(SHARED_PREFERENCE_NAME, key, def) : Long.valueOf(this.mPreference.getLong(key, def));
    }

    public void putFloat(String key, float value) {
        if (MultiGlobalInfo.isSupportMultiProcess()) {
            SPMultiHelper.putFloat(SHARED_PREFERENCE_NAME, key, Float.valueOf(value));
        } else {
            this.mPreference.edit().putFloat(key, value).apply();
        }
    }

    public float getFloat(String key, float def) {
        return MultiGlobalInfo.isSupportMultiProcess() ? SPMultiHelper.getFloat(SHARED_PREFERENCE_NAME, key, def) : this.mPreference.getFloat(key, def);
    }
}
