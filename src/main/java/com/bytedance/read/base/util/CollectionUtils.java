package com.bytedance.read.base.util;

/**
 * Same as {@link com.bytedance.read.base.utils.CollectionUtils}, under the name these callers import.
 */
public class CollectionUtils extends com.bytedance.read.base.utils.CollectionUtils {
}
