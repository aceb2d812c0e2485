// Stand-in for the maker's settings library: the last settings answer from the server, kept in
// SharedPreferences so that interfaces obtained later (and after a restart) read it.
package com.bytedance.news.common.settings.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.news.common.settings.api.SettingsData;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalCache {
    private final SharedPreferences preferences;

    private LocalCache(Context context) {
        preferences = context.getSharedPreferences("settings_local_cache", Context.MODE_PRIVATE);
    }

    public static LocalCache getInstance(Context context) {
        return new LocalCache(context.getApplicationContext());
    }

    /** The cached answer for id ("" = the app's), or null before the first answer. */
    public SettingsData getSettingsData(String id) {
        String settings = preferences.getString("app_settings" + id, null);
        if (settings == null) {
            return null;
        }
        try {
            return new SettingsData(new JSONObject(settings), getToken(id));
        } catch (JSONException e) {
            return null;
        }
    }

    public String getToken(String id) {
        return preferences.getString("token" + id, "");
    }

    public void save(String id, SettingsData data) {
        preferences.edit()
                .putString("app_settings" + id, String.valueOf(data.getAppSettings()))
                .putString("token" + id, data.getToken() == null ? "" : data.getToken())
                .apply();
    }
}
