/*
 * isRunning is true only for a non-null, undisposed subscription; dispose relies on it, so null or
 * already disposed ones are skipped.
 */
package com.bytedance.read.util;

import io.reactivex.disposables.Disposable;

/**
 * Null-safe helpers for Rx subscriptions.
 */
public class DisposableUtils {

    public static boolean isRunning(Disposable disposable) {
        return disposable != null && !disposable.isDisposed();
    }

    public static void dispose(Disposable disposable) {
        if (isRunning(disposable)) {
            disposable.dispose();
        }
    }
}
