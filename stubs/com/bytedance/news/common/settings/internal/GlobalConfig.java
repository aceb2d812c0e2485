// Stand-in for the maker's settings library: the application context the library works in
// (set once by the app's SettingsInitializer through SettingsManager.init).
package com.bytedance.news.common.settings.internal;

import android.content.Context;

public class GlobalConfig {
    private static volatile Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        GlobalConfig.context = context.getApplicationContext();
    }
}
