package com.bytedance.hybrid.bridge;

/**
 * Told about bridge errors: a method that failed, could not be created, or a view that was never
 * delegated.
 */
public interface ErrorListener {
    void onError(Throwable error);
}
