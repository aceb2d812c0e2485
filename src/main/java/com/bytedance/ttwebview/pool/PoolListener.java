package com.bytedance.ttwebview.pool;

/**
 * Told about each step of a pooled view's life. onViewCreated also gets null when the factory
 * failed.
 */
public interface PoolListener<T> {

    void onViewCreated(T view);

    void onViewObtained(T view);

    void onViewRecycled(T view);

    void onViewDestroyed(T view);
}
