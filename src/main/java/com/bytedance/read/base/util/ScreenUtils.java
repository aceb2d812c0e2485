package com.bytedance.read.base.util;

/**
 * Same helpers as {@link com.bytedance.read.util.ScreenUtils}, under the name these callers import.
 */
public class ScreenUtils extends com.bytedance.read.util.ScreenUtils {
}
