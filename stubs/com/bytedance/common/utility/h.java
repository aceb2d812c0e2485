package com.bytedance.common.utility;

/**
 * Stand-in for the maker's utility library, obfuscated name of the error log of {@link Logger}.
 */
public class h {

    public static void a(String tag, String message, Throwable throwable) {
        Logger.error(tag, message, throwable);
    }
}
