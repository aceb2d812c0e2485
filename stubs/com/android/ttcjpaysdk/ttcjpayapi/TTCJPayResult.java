package com.android.ttcjpaysdk.ttcjpayapi;

import java.util.Map;

/**
 * Plain stand-in for the pay SDK's result: a result code (0 paid, 101 cancelled, 104 failed) and
 * the pay service's callback fields.
 */
public class TTCJPayResult {

    private final int code;
    private final Map<String, String> callBackInfo;

    public TTCJPayResult(int code, Map<String, String> callBackInfo) {
        this.code = code;
        this.callBackInfo = callBackInfo;
    }

    public int getCode() {
        return code;
    }

    public Map<String, String> getCallBackInfo() {
        return callBackInfo;
    }
}
