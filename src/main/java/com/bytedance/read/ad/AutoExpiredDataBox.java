/*
 * Holds two queues of items for display: fresh items fetched from a Single data source, each
 * stamped with the box's time-to-live, and fallback items added by hand with a time-to-live of -1.
 * Reads take from the fresh queue first and hand expired fresh items to an optional consumer. When
 * no fresh item is left, reads rotate through the fallback queue. take() also starts a background
 * refill once the fresh queue runs dry, and an empty refill result starts a waiting period before
 * the next one.
 */
package com.bytedance.read.ad;

import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.Log;

import com.bytedance.read.base.utils.Logger2;
import com.bytedance.read.util.ImpressionUtils;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class AutoExpiredDataBox<T> implements DataBox<T> {
    /**
     * Items from refill(), stamped with itemTtlMs and removed as they are read.
     */
    private final LinkedBlockingQueue<TimedValue<T>> readyQueue = new LinkedBlockingQueue<>();
    /**
     * Fallback items from addItems(); a live one is put back at the tail after each read, so they
     * cycle in order instead of running out.
     */
    private final LinkedBlockingQueue<TimedValue<T>> expiredQueue = new LinkedBlockingQueue<>();
    private final HashMap<String, Object> extras = new HashMap<>(4);
    private long itemTtlMs;
    private Single<List<T>> dataSource;
    private io.reactivex.functions.Consumer<T> consumer;
    /**
     * Subscription of the refill started by scheduleRefill(); while it is not disposed, further
     * scheduled refills are skipped.
     */
    private io.reactivex.disposables.Disposable refillDisposable;

    /**
     * Minimum wait in milliseconds after an empty refill result before another refill is allowed;
     * 0 or less turns the wait off.
     */
    private long refillIntervalMs = 0L;
    /**
     * elapsedRealtime() of the last empty refill result, or 0 when none has happened yet or the
     * last result had data.
     */
    private long lastRefillTime = 0L;

    public AutoExpiredDataBox(long itemTtlMs, Single<List<T>> dataSource) {
        this.itemTtlMs = itemTtlMs;
        this.dataSource = dataSource;
    }

    public void setRefillInterval(long intervalMs) {
        this.refillIntervalMs = intervalMs;
    }

    public void setConsumer(io.reactivex.functions.Consumer<T> consumer) {
        this.consumer = consumer;
    }

    /**
     * Null or empty lists are ignored; items are not checked for null or duplicates before they
     * are queued as fallbacks.
     */
    public void addItems(List<T> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        for (T item : items) {
            expiredQueue.add(new TimedValue<T>(-1, item));
        }
    }

    @Override
    public int count() {
        // Fresh items only: fallback items are never consumed, so counting them would stop every refill.
        return readyQueue.size();
    }

    @Nullable
    public T take() {
        // The read happens before the refill check, so the read that empties the fresh queue is
        // the one that starts the refill.
        T item = pollReady();
        scheduleRefill();
        return item;
    }

    @Nullable
    @Override
    public T get() {
        // Same read as take() but never starts a refill, so a caller can look across several boxes
        // without starting network work.
        return pollReady();
    }

    public boolean isEmpty() {
        // True only when both queues are empty, even if every remaining item has expired.
        return readyQueue.isEmpty() && expiredQueue.isEmpty();
    }

    private T pollReady() {
        // Expired fresh items are dispatched and dropped one by one until a live one is found or
        // the queue is empty, then the fallback queue is tried; for example [expired A, live B]
        // dispatches A and returns B.
        TimedValue<T> item = readyQueue.poll();
        if (item == null) {
            return pollExpired();
        } else if (item.isExpired()) {
            dispatch(item.getValue());
            return pollReady();
        } else {
            return item.getValue();
        }
    }

    private T pollExpired() {
        TimedValue<T> item = expiredQueue.poll();
        // An expired fallback item is dropped here without reaching the consumer, and this read
        // returns null even if later fallback items are live.
        if (item == null || item.isExpired()) {
            return null;
        }
        expiredQueue.offer(item);
        return item.getValue();
    }

    @Override
    public synchronized Single<Boolean> refill() {
        if (dataSource == null) {
            Logger2.info("因dataSource == null，无法准备新的数据,providerName = %s", getProviderName());
            return Single.just(false);
        }
        long current = SystemClock.elapsedRealtime();
        // The wait applies only after an empty result: with an interval of 30000 ms and an empty
        // result at 100000, a call at 110000 is refused with 20000 ms left, while a call at 130000
        // goes ahead. The check runs when refill() is called, not when the Single is subscribed.
        if (refillIntervalMs > 0 && (lastRefillTime > 0L && current - lastRefillTime < refillIntervalMs)) {
            Logger2.info("忽略补充新的数据的请求,providerName = %s,剩余时间 %s ms", getProviderName(), refillIntervalMs - (current - lastRefillTime));
            return Single.just(false);
        }
        return dataSource.map(new io.reactivex.functions.Function<List<T>, Boolean>() {
            @Override
            public Boolean apply(List<T> ts) throws Exception {
                for (T t : ts) {
                    readyQueue.add(new TimedValue<T>(itemTtlMs, t));
                }
                return !ts.isEmpty();
            }
        }).doOnSuccess(new io.reactivex.functions.Consumer<Boolean>() {
            @Override
            public void accept(Boolean success) throws Exception {
                // Data resets the wait to 0 and an empty list records the current time. Errors
                // skip this step, so a failed refill leaves lastRefillTime unchanged.
                lastRefillTime = success ? 0 : SystemClock.elapsedRealtime();
                Logger2.info("补充数据请求结束,providerName = %s，hasResult = %s", getProviderName(), success);
            }
        }).doOnError(new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger2.error("补充数据请求失败：providerName = %s, error = %s", getProviderName(), Log.getStackTraceString(throwable));
            }
        }).onErrorReturn(new io.reactivex.functions.Function<Throwable, Boolean>() {
            @Override
            public Boolean apply(Throwable throwable) throws Exception {
                // Errors are logged above and then reported as false, so subscribers never receive
                // an error.
                return false;
            }
        });
    }

    private void scheduleRefill() {
        if (dataSource == null) {
            return;
        }
        // Only the fresh queue matters here; fallback items do not hold back a refill.
        if (readyQueue.isEmpty()) {
            if (refillDisposable != null && !refillDisposable.isDisposed()) {
                Logger2.info("数据请求进行中，忽略本次新的数据的请求,providerName = %s", getProviderName());
                return;
            }
            Logger2.info("准备补充新的数据,providerName = %s", getProviderName());
            refillDisposable = refill().subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe();
        }
    }

    private void dispatch(T item) {
        // A missing consumer or null item is skipped, and a consumer exception is printed without
        // stopping the read.
        if (consumer != null && item != null) {
            try {
                consumer.accept(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRecycle() {
        // With the source gone, later refill() calls return false and scheduleRefill() does
        // nothing.
        dataSource = null;
        for (Iterator<TimedValue<T>> it = readyQueue.iterator(); it.hasNext(); ) {
            TimedValue<T> timedValue = it.next();
            if (timedValue != null) {
                ImpressionUtils.recycle(timedValue.getValue());
            }
            it.remove();
        }
        for (Iterator<TimedValue<T>> it = expiredQueue.iterator(); it.hasNext(); ) {
            TimedValue<T> timedValue = it.next();
            if (timedValue != null) {
                ImpressionUtils.recycle(timedValue.getValue());
            }
            it.remove();
        }
    }

    public String getProviderName() {
        return get("key_provider_name", "").toString();
    }

    public void setProviderName(String providerName) {
        putExtra("key_provider_name", providerName);
    }

    public void setProviderType(String providerType) {
        putExtra("key_provider_type", providerType);
    }

    public String getProviderType() {
        return get("key_provider_type", "").toString();
    }

    @Override
    public Object get(String key, Object defaultValue) {
        Object result = extras.get(key);
        // A key mapped to null is treated like a missing key and gives defaultValue.
        return result == null ? defaultValue : result;
    }

    public void putExtra(String key, Object value) {
        extras.put(key, value);
    }

    @Override
    public String toString() {
        return "AutoExpiredDataBox{" +
                "providerName=" + getProviderName() +
                ", providerType=" + getProviderType() +
                '}';
    }
}
