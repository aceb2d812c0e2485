// Stand-in server: an error answer (code and message in the envelope, no data).
package com.bytedance.read.server;

public class ApiError extends Exception {
    public final int code;

    public ApiError(int code, String message) {
        super(message);
        this.code = code;
    }
}
