package com.bytedance.sdk.account.platform.b;

/**
 * Error of a platform's authorization: the platform's error code and message.
 */
public class b {
    public final int code;
    public final String message;

    public b(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
