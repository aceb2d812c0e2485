package com.bytedance.common.utility.collection;

/**
 * Stand-in for the maker's utility library ListenerContainer: listeners held weakly.
 */
public class ListenerContainer<T> extends WeakContainer<T> {
}
