package com.bytedance.read.reader.ad;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AdObserverBase {

    private final List<Single<Boolean>> observers = new CopyOnWriteArrayList<>();

    public void addObserver(Single<Boolean> observer) {
        synchronized (observers) {
            observers.add(observer);
        }
    }

    // Runs all pending tasks together in the background and clears the queue.
    public void flushObservers() {
        if (observers.isEmpty()) {
            return;
        }

        // Snapshots and clears first, so observers added while this batch runs wait for the next
        // flush.
        List<Single<Boolean>> oldData;
        synchronized (observers) {
            oldData = new ArrayList<>(observers);
            observers.clear();
        }
        // A failing task does not cancel the others; its error reaches RxJava's error handler.
        Single.mergeDelayError(oldData)
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

}
