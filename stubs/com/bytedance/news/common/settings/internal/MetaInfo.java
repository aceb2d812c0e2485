// Stand-in for the maker's settings library: per settings interface, the $$Impl VERSION it last
// ran with and the token of the answer it last took, so it reloads the local cache when either
// changed.
package com.bytedance.news.common.settings.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class MetaInfo {
    private final Context context;
    private final SharedPreferences preferences;

    private MetaInfo(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("settings_meta_info", Context.MODE_PRIVATE);
    }

    public static MetaInfo getInstance(Context context) {
        return new MetaInfo(context.getApplicationContext());
    }

    public int getSettingsVersion(String key) {
        return preferences.getInt("version_" + key, 0);
    }

    public void setSettingsVersion(String key, int version) {
        preferences.edit().putInt("version_" + key, version).apply();
    }

    /** True when the cached answer for id is not the one this interface last took. */
    public boolean needsReload(String key, String id) {
        return !TextUtils.equals(preferences.getString("token_" + key, ""), LocalCache.getInstance(context).getToken(id));
    }

    public void setToken(String key, String token) {
        preferences.edit().putString("token_" + key, token == null ? "" : token).apply();
    }
}
