/*
 * Wraps the rewards core's private SharedPreferences file with typed get and put calls for longs
 * and booleans, through one shared instance.
 */
package com.bytedance.polaris.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.polaris.depend.Polaris;

/**
 * The rewards core's own preferences ("polaris_settings").
 */
public class PolarisSettings {
    private static final PolarisSettings INSTANCE = new PolarisSettings();

    public static PolarisSettings getInstance() {
        return INSTANCE;
    }

    /**
     * Looks the file up on every call through Polaris.getContext, so it needs Polaris.init to have
     * run first; before that the context is null.
     */
    private SharedPreferences prefs() {
        return Polaris.getContext().getSharedPreferences("polaris_settings", Context.MODE_PRIVATE);
    }

    public long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    /**
     * apply writes to disk in the background, but a following get in this process already sees the
     * value.
     */
    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
