// Stand-in for the maker's client-experiment library (com.bytedance.dataplatform, obfuscated b):
// init takes the app's callbacks; a value lookup answers with the caller's default, because no
// experiment service assigns values here (SettingsRegistry then reads the settings library).
package com.bytedance.dataplatform;

import android.app.Application;

public class b {
    public static void a(Application application, boolean debug, boolean local, boolean autoFetch, g config,
                         f parser, d logger, e network) {
        // Nothing to set up: no experiment service.
    }

    public static <T> T a(String key, Class<T> type, T defaultValue, boolean isDev, boolean localCache) {
        return defaultValue;
    }
}
