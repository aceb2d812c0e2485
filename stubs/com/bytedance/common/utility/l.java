package com.bytedance.common.utility;

/**
 * Stand-in for the maker's utility library, obfuscated name of {@link StringUtils}.
 */
public class l {

    /** Whether the text is null or empty. */
    public static boolean a(String text) {
        return StringUtils.isEmpty(text);
    }
}
