package com.bytedance.common.utility.collection;

/**
 * Stand-in for the maker's utility library: same as {@link CollectionUtils} under the name callers use.
 */
public class CommonCollectionUtils extends CollectionUtils {
}
