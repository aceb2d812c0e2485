package com.bytedance.article.common.debug;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Stand-in for the maker's debug helper: debug means the app is built debuggable.
 */
public class DebugUtils {

    public static boolean isDebug(Context context) {
        return context != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
