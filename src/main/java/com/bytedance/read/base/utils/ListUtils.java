package com.bytedance.read.base.utils;

/**
 * Same as {@link CollectionUtils}, under the name these callers import.
 */
public class ListUtils extends CollectionUtils {
}
