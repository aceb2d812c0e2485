package com.bytedance.read.util;

import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.bytedance.read.base.http.exception.ErrorCodeException;
import com.bytedance.read.base.utils.Logger2;

/**
 * Error codes of failures: the code an ErrorCodeException carries, the HTTP status of a failed
 * answer, else UNKNOWN.
 */
public class ErrorCodeUtils {
    public static final int UNKNOWN = -1;

    public static int getErrorCode(Throwable throwable) {
        if (throwable instanceof ErrorCodeException) {
            return ((ErrorCodeException) throwable).getCode();
        }
        if (throwable instanceof HttpResponseException) {
            return ((HttpResponseException) throwable).getStatusCode();
        }
        return UNKNOWN;
    }

    public static Throwable createError(String format, Object... args) {
        return new ErrorCodeException(UNKNOWN, Logger2.format(format, args));
    }
}
