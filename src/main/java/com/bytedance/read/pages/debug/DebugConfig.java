/*
 * Keeps two boolean switches in one lazily created singleton. Each getter reads the preference
 * file on every call and each setter writes at once, so no value is cached in the object. Reads
 * pass through the debuggable check and writes do not.
 */
package com.bytedance.read.pages.debug;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.article.common.debug.DebugUtils;
import com.bytedance.read.app.AppUtils;

/**
 * Switches of the debug screen, kept in SharedPreferences debug_config. They count only in a
 * debuggable build: a release build always uses the real hosts and the real free-ad state.
 */
public class DebugConfig {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * to a partly built object.
     */
    private static volatile DebugConfig instance;

    private DebugConfig() {
    }

    /**
     * The first null check skips the lock once the instance exists; the second one, inside the
     * lock, stops two threads that both saw null from creating two objects.
     */
    public static DebugConfig getInstance() {
        if (instance == null) {
            synchronized (DebugConfig.class) {
                if (instance == null) {
                    instance = new DebugConfig();
                }
            }
        }
        return instance;
    }

    public boolean isTestEnvironment() {
        return isOn("key_test_environment");
    }

    public boolean isFreeAdForced() {
        return isOn("key_free_ad_forced");
    }

    public void setTestEnvironment(boolean on) {
        set("key_test_environment", on);
    }

    public void setFreeAdForced(boolean on) {
        set("key_free_ad_forced", on);
    }

    private void set(String key, boolean on) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so an isOn call right after this sees the new value.
        AppUtils.getApplication().getSharedPreferences("debug_config", Context.MODE_PRIVATE).edit()
                .putBoolean(key, on).apply();
    }

    private boolean isOn(String key) {
        Context context = AppUtils.getApplication();
        // The check applies only to reads, so a switch stored earlier stays stored but reads as
        // off. A missing key also reads as false.
        if (!DebugUtils.isDebug(context)) {
            return false;
        }
        SharedPreferences preferences = context.getSharedPreferences("debug_config", Context.MODE_PRIVATE);
        return preferences.getBoolean(key, false);
    }
}
