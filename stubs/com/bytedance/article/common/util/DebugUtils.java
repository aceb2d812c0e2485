package com.bytedance.article.common.util;

import android.content.Context;

/**
 * Stand-in for the maker's debug helper under the name these callers use.
 */
public class DebugUtils {

    public static boolean isDebugMode(Context context) {
        return com.bytedance.article.common.debug.DebugUtils.isDebug(context);
    }
}
