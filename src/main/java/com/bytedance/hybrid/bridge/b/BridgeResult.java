package com.bytedance.hybrid.bridge.b;

import com.google.gson.JsonElement;

/**
 * The answer a page gets for one call, sent as JSON {code, msg, data}: code 0 with the method's
 * data on success, otherwise a negative code, or the code of the method's own error, with a
 * message.
 */
public class BridgeResult {

    public static final int CODE_SUCCESS = 0;
    public static final int CODE_FAIL = -1;
    public static final int CODE_NOT_FOUND = -2;
    public static final int CODE_REJECTED = -3;

    public int code;
    public String msg;
    public JsonElement data;

    public BridgeResult(int code, String msg, JsonElement data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public static BridgeResult success(JsonElement data) {
        return new BridgeResult(CODE_SUCCESS, "success", data);
    }

    public static BridgeResult fail(String msg) {
        return new BridgeResult(CODE_FAIL, msg, null);
    }

    public static BridgeResult fail(int code, String msg) {
        return new BridgeResult(code, msg, null);
    }

    public static BridgeResult notFound(String name) {
        return new BridgeResult(CODE_NOT_FOUND, "method not found: " + name, null);
    }

    public static BridgeResult rejected(String name) {
        return new BridgeResult(CODE_REJECTED, "method rejected: " + name, null);
    }
}
