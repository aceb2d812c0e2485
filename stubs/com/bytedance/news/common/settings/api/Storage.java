// Stand-in for the maker's settings library: where a settings interface keeps its values as
// JSON text, one SharedPreferences file per interface.
package com.bytedance.news.common.settings.api;

import android.content.SharedPreferences;

public class Storage {
    private final SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public Storage(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public synchronized void putString(String key, String value) {
        if (editor == null) {
            editor = preferences.edit();
        }
        editor.putString(key, value);
    }

    public synchronized void apply() {
        if (editor != null) {
            editor.apply();
            editor = null;
        }
    }
}
