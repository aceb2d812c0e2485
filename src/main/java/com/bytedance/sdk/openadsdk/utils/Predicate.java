/*
 * Argument checks that throw IllegalArgumentException with the caller's message when a condition
 * fails: empty text, a null object, a false expression, a Context that is not an Activity, or
 * unconditionally. Every public method goes through throwInternal, so each failure surfaces as the
 * same exception type.
 */
package com.bytedance.sdk.openadsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

/**
 * 规则辅助工具类
 *
 */
public class Predicate {

    /**
     * 抛出 异常消息。
     *
     * @param message
     */
    private static void throwInternal(String message) {
        throw new IllegalArgumentException(message);
    }

    /**
     * 当参数为空是抛出异常。
     *
     * @param text
     */
    public static void throwEmpty(String text, String message) {
        // TextUtils.isEmpty treats both null and "" as empty, so either one throws.
        if (TextUtils.isEmpty(text)) {
            throwInternal(message);
        }
    }

    /**
     * 当参数为null是抛出异常。
     *
     * @param object
     */
    public static void throwNull(Object object, String message) {
        if (object == null) {
            throwInternal(message);
        }
    }

    /**
     * 当参数为false是抛出异常。
     *
     * @param expression
     * @param message
     */
    public static void throwFalse(boolean expression, String message) {
        if (!expression) {
            throwInternal(message);
        }
    }

    /**
     * 立即抛出异常。
     *
     * @param message
     */
    public static void throwNow(String message) {
        // Always throws, so code after a call to this never runs.
        throwInternal(message);
    }

    /**
     * 抛出非Activity引用异常。
     */
    public static void throwNotActivity(Context context, String message) {
        // instanceof is false for null, so a null context also throws.
        if (!(context instanceof Activity)) {
            throwInternal(message);
        }
    }
}
