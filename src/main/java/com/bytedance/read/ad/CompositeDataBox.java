/*
 * Merges an ordered list of expiring boxes into one. Reads return the first item any box yields,
 * count() sums fresh items, and refill() tries the boxes in order on the io scheduler. The list's
 * own lock keeps reads, counting and recycling from overlapping.
 */
package com.bytedance.read.ad;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bytedance.read.base.utils.Logger2;
import com.bytedance.read.util.ImpressionUtils;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public class CompositeDataBox<T> implements DataBox<T> {
    private final List<AutoExpiredDataBox<T>> dataBoxes;
    private final HashMap<String, Object> extras = new HashMap<>(4);

    public CompositeDataBox(@NonNull List<AutoExpiredDataBox<T>> dataBoxes) {
        // The caller's list is copied, so later changes to it are not seen.
        this.dataBoxes = Collections.synchronizedList(new ArrayList<>(dataBoxes));
    }

    @Override
    public int count() {
        int count = 0;
        synchronized (dataBoxes) {
            for (AutoExpiredDataBox<T> dataBox : dataBoxes) {
                // Sums only fresh items, since each box's count() leaves out fallback items.
                count += dataBox.count();
            }
        }
        return count;
    }

    @Nullable
    @Override
    public T get() {
        synchronized (dataBoxes) {
            for (AutoExpiredDataBox<T> dataBox : dataBoxes) {
                // Uses get(), not take(), so reading through the composite never starts an inner
                // refill; earlier boxes take priority.
                T item = dataBox.get();
                if (item != null) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public Single<Boolean> refill() {
        if (dataBoxes.isEmpty()) {
            Logger2.info("AutoExpiredCompositeDataBox dataBox 为空，忽略请求");
            return Single.just(false);
        }
        // defer takes the copy and runs the refills only when the result is subscribed. An inner
        // refill that fails already reports false, so the loop goes on to the next box.
        return Single.defer(new Callable<Single<Boolean>>() {
            @Override
            public Single<Boolean> call() throws Exception {
                // Boxes are refilled one at a time in order, stopping at the first whose refill
                // result is true.
                // The refills run on a copy, so get() on the main thread never waits for them.
                List<AutoExpiredDataBox<T>> boxes;
                synchronized (dataBoxes) {
                    boxes = new ArrayList<>(dataBoxes);
                }
                for (AutoExpiredDataBox<T> dataBox : boxes) {
                    if (dataBox.refill().blockingGet()) {
                        return Single.just(true);
                    }
                }
                return Single.just(false);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    @Override
    public Object get(String key, Object defaultValue) {
        // Unlike the single box, a key mapped to null returns null rather than defaultValue.
        return extras.containsKey(key) ? extras.get(key) : defaultValue;
    }

    public void putExtra(String key, Object value) {
        extras.put(key, value);
    }

    @Override
    public void onRecycle() {
        synchronized (dataBoxes) {
            ImpressionUtils.recycle(dataBoxes);
            // Afterwards count() is 0, get() returns null and refill() returns false.
            dataBoxes.clear();
        }
    }
}
