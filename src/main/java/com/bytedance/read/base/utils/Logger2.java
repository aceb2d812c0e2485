package com.bytedance.read.base.utils;

import android.util.Log;

import java.util.Locale;

/**
 * The app's log: printf-style messages written through android.util.Log under one tag. The
 * variants in base.log, base.util and base.i extend this class.
 */
public class Logger2 {

    public static final String TAG = "Reading";

    protected Logger2() {
    }

    public static String format(String format, Object... args) {
        if (format == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return format;
        }
        try {
            return String.format(Locale.US, format, args);
        } catch (RuntimeException e) {
            return format;
        }
    }

    public static void d(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    public static void debug(String format, Object... args) {
        d(format, args);
    }

    public static void debugFormat(String format, Object... args) {
        d(format, args);
    }

    public static void debugWithTag(String tag, String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public static void i(String format, Object... args) {
        Log.i(TAG, format(format, args));
    }

    public static void info(String format, Object... args) {
        i(format, args);
    }

    public static void log(String format, Object... args) {
        i(format, args);
    }

    public static void infoWithTag(String tag, String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public static void w(String format, Object... args) {
        Log.w(TAG, format(format, args));
    }

    public static void warn(String format, Object... args) {
        w(format, args);
    }

    public static void e(String format, Object... args) {
        Log.e(TAG, format(format, args));
    }

    public static void error(String format, Object... args) {
        e(format, args);
    }

    public static void errorFormat(String format, Object... args) {
        e(format, args);
    }

    public static void logError(String format, Object... args) {
        e(format, args);
    }
}
