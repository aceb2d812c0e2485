package com.bytedance.read.reader.ad;

import io.reactivex.f.a;
import io.reactivex.w;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AdObserverBase {

    private final List<w<Boolean>> observers = new CopyOnWriteArrayList<>();

    public void addObserver(w<Boolean> observer) {
        observers.add(observer);
    }

    // Runs all pending tasks together in the background and clears the queue.
    public void flushObservers() {
        if (observers.isEmpty()) {
            return;
        }

        // Snapshots and clears first, so observers added while this batch runs wait for the next
        // flush.
        List<w<Boolean>> oldData = new ArrayList<>(observers);
        observers.clear();
        w.a(oldData)
                .a(a.b())
                .b();
    }

}
