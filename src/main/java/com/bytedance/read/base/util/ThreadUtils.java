package com.bytedance.read.base.util;

/**
 * Same as {@link com.bytedance.read.base.utils.ThreadUtils}, under the name these callers import.
 */
public class ThreadUtils extends com.bytedance.read.base.utils.ThreadUtils {
}
