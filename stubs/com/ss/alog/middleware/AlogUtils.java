package com.ss.alog.middleware;

import android.util.Log;

/**
 * Stand-in for the maker's log middleware: writes through android.util.Log.
 */
public class AlogUtils {

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
