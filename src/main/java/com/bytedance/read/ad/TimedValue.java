/*
 * Pairs a value with an optional expiry deadline measured on the elapsed-realtime clock.
 */
package com.bytedance.read.ad;

import android.os.SystemClock;

/**
 * 包含有限定存活时长的数据结构
 */

public class TimedValue<T> {

    private final long expiresAt;
    private final T value;

    TimedValue(long ttlMilli, T value) {
        // A ttl of zero or less is stored unchanged, so isExpired never returns true for that
        // value.
        this.expiresAt = ttlMilli > 0 ? SystemClock.elapsedRealtime() + ttlMilli : ttlMilli;
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public boolean isExpired() {
        return expiresAt > 0 && expiresAt < SystemClock.elapsedRealtime();
    }
}
