/*
 * Logging entry points whose bodies are empty, so calls have no effect.
 */
package com.ss.sys.ces.utils;

public class DebugLog {

    public static String prefix = "";

    public static final void logDebug(String message) {
    }

    public static final void logInfo(String message) {
    }
}
