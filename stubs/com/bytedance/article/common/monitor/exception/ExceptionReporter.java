package com.bytedance.article.common.monitor.exception;

import android.util.Log;

/**
 * Stand-in for the maker's crash monitor: caught exceptions are only logged.
 */
public class ExceptionReporter {

    public static void report(Throwable throwable) {
        Log.w("ExceptionReporter", "caught", throwable);
    }

    public static void reportException(Throwable throwable) {
        report(throwable);
    }
}
