package com.bytedance.read.base.http.exception;

/**
 * A failure that carries a code: the server's envelope code, an SDK error code or a local one.
 */
public class ErrorCodeException extends Exception {
    private final int code;

    public ErrorCodeException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "ErrorCodeException{code=" + code + ", message=" + getMessage() + '}';
    }
}
