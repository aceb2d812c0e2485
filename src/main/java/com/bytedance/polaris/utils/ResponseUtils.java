/*
 * Reads the envelope of a rewards answer into a success flag, an error code and a message for the
 * user.
 */
package com.bytedance.polaris.utils;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Reads the {"err_no", "err_tips", "data"} envelope.
 */
public class ResponseUtils {

    public static boolean isSuccess(JSONObject response) {
        // A missing err_no reads as -1, so only an explicit 0 counts as success, and a null
        // response fails.
        return response != null && response.optInt("err_no", -1) == 0;
    }

    public static int getErrorCode(JSONObject response) {
        // A null response and a missing err_no both give the local code 10000.
        return response == null ? 10000 : response.optInt("err_no", 10000);
    }

    /** The server's err_tips when it sent one, else the text for the local code. */
    public static String getErrorMessage(int errorCode, JSONObject response) {
        String tips = response == null ? null : response.optString("err_tips");
        // optString gives "" for a missing key, so the method falls through to the local texts.
        if (!TextUtils.isEmpty(tips)) {
            return tips;
        }
        switch (errorCode) {
            case 10001:
            case 10008:
            case 10009:
                return "network error";
            case 10002:
                return "empty response";
            case 10003:
                return "not logged in";
            case 10004:
                return "too frequent";
            case 10005:
                return "rewards disabled";
            // Codes not listed above fall here. For example, 10000 gives "error 10000" and 10006
            // gives "error 10006".
            default:
                return "error " + errorCode;
        }
    }
}
