// Stand-in for the maker's utility library (com.bytedance.common.utility): own code written from its callers.
package com.bytedance.common.utility.collection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/** A set of weakly held items; iteration walks a snapshot of the ones still alive. */
public class WeakContainer<T> implements Iterable<T> {
    private final Map<T, Boolean> items = new WeakHashMap<>();

    public synchronized void add(T item) {
        items.put(item, Boolean.TRUE);
    }

    public synchronized void remove(T item) {
        items.remove(item);
    }

    @Override
    public synchronized Iterator<T> iterator() {
        List<T> alive = new ArrayList<>();
        for (T item : items.keySet()) {
            if (item != null) {
                alive.add(item);
            }
        }
        return alive.iterator();
    }
}
