package com.ss.android.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Stand-in for the maker's common library (obfuscated name): reads a value such as the channel
 * from the manifest's meta-data.
 */
public class i {

    private final Context context;

    private i(Context context) {
        this.context = context;
    }

    public static i a(Context context) {
        return new i(context);
    }

    /** The meta-data value under key, or def when it is absent. */
    public String a(String key, String def) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (Exception e) {
            // fall through to the default
        }
        return def;
    }
}
