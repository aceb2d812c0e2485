package com.bytedance.read.util;

/**
 * Same as {@link KeyboardUtils}, under the name these callers import.
 */
public class KeyboardUtil extends KeyboardUtils {
}
