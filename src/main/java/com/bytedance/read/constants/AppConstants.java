package com.bytedance.read.constants;

import android.content.Context;

/**
 * App-wide constants.
 */
public class AppConstants {

    /**
     * Scheme of the app's own links ("tomato1505://webview?url=..."), as in HybridUrls.
     */
    public static final String SCHEME = "tomato1505";

    /**
     * Called once at start (MainApplication); the constants above need nothing from the context.
     */
    public static void init(Context context) {
    }
}
