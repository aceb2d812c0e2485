// Stand-in for the maker's settings library: exposure reporting of read settings (which keys an
// experiment reached). There is no reporting service here, so a mark only goes to the log.
package com.bytedance.news.common.settings.api.exposed;

import android.content.Context;
import android.util.Log;

public class ExposedManager {
    private static final ExposedManager INSTANCE = new ExposedManager();

    public static ExposedManager getInstance(Context context) {
        return INSTANCE;
    }

    public void markExposed(String key) {
        Log.v("Settings", "exposed " + key);
    }
}
