package com.bytedance.common.utility.collection;

/**
 * Stand-in for the maker's utility library, obfuscated name of {@link WeakContainer}.
 */
public class c<T> extends WeakContainer<T> {

    /** Adds the item. */
    public void a(T item) {
        add(item);
    }
}
