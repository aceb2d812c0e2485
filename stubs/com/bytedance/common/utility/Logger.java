package com.bytedance.common.utility;

import android.util.Log;

/**
 * Stand-in for the maker's utility library Logger: writes through android.util.Log.
 */
public class Logger {

    public static boolean debug() {
        return Log.isLoggable("Reading", Log.DEBUG);
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }
}
