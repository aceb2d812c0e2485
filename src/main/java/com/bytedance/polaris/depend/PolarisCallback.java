package com.bytedance.polaris.depend;

/**
 * Result of one rewards request, delivered on the main thread. Failure codes are the server's
 * err_no or the local codes 10000-10009.
 */
public interface PolarisCallback<T> {
    void onSuccess(T data);

    void onFailed(int errorCode, String message);
}
