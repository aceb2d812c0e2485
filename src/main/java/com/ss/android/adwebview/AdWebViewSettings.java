package com.ss.android.adwebview;

import org.json.JSONObject;

/**
 * Switches from the settings JSON the host hands to the ad web view ({@code {"download": {"enable":
 * 1}, "ui": {"enable": 1}}}): whether pages may download apps and show the download bar. Both are
 * on when the host gives no value.
 */
public class AdWebViewSettings {

    public static Switch getDownloadSettings() {
        return new Switch("download");
    }

    public static Switch getUiSettings() {
        return new Switch("ui");
    }

    public static class Switch {
        private final String key;

        Switch(String key) {
            this.key = key;
        }

        public boolean isEnabled() {
            JSONObject settings = e.a().getSettings();
            JSONObject part = settings == null ? null : settings.optJSONObject(key);
            return part == null || part.optInt("enable", 1) == 1;
        }
    }
}
