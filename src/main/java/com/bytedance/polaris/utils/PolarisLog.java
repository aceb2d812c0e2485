/*
 * Logging helpers over android.util.Log. Debug lines depend on the environment, while error lines
 * are always printed.
 */
package com.bytedance.polaris.utils;

import android.util.Log;

import com.bytedance.polaris.depend.Polaris;

public class PolarisLog {

    /** Printed only in a DEBUG environment. */
    public static void d(String tag, String msg) {
        if (Polaris.isDebug()) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable t) {
        // String.valueOf turns a null message into "null".
        Log.e(tag, String.valueOf(msg), t);
    }

    public static void logError(Throwable t) {
        // Logs with the tag "polaris" and takes the message from the throwable.
        e("polaris", t.getMessage(), t);
    }
}
