package com.bytedance.read.base.utils;

import android.util.Log;

/**
 * Tagged form of {@link Logger2}: for info and error the first argument is the tag.
 */
public class LogWrapper {

    private LogWrapper() {
    }

    public static void log(String format, Object... args) {
        Logger2.log(format, args);
    }

    public static void info(String tag, String format, Object... args) {
        Log.i(tag, Logger2.format(format, args));
    }

    public static void error(String tag, String format, Object... args) {
        Log.e(tag, Logger2.format(format, args));
    }
}
