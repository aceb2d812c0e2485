package com.bytedance.common.utility.collection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the maker's utility library WeakContainer: a set of listeners held weakly, so a
 * listener that is no longer referenced elsewhere drops out. Iteration walks a snapshot.
 */
public class WeakContainer<T> implements Iterable<T> {

    private final Map<T, Boolean> items = new WeakHashMap<>();

    public synchronized void add(T item) {
        if (item != null) {
            items.put(item, Boolean.TRUE);
        }
    }

    public synchronized void remove(T item) {
        if (item != null) {
            items.remove(item);
        }
    }

    public synchronized boolean contains(T item) {
        return item != null && items.containsKey(item);
    }

    public synchronized boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public synchronized Iterator<T> iterator() {
        List<T> snapshot = new ArrayList<>(items.keySet());
        return snapshot.iterator();
    }
}
