package com.bytedance.common.utility;

import android.util.Log;

/**
 * Stand-in for the maker's utility library LogUtils: tagged log lines and a pluggable sink.
 */
public class LogUtils {

    /** Where a component writes its log lines. */
    public interface LogSink {
        void info(String tag, String message);

        void error(String tag, String message, Throwable throwable);
    }

    public static boolean isDebugEnabled() {
        return Logger.debug();
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }
}
