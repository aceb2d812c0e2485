package com.ss.android.common.applog;

import java.util.Map;

/**
 * Stand-in for the maker's analytics SDK: the common parameters every request carries.
 */
public class AppLogParams {

    public static void putCommonParams(Map<String, String> params, boolean secure) {
        params.put("device_id", AppLog.getDeviceId());
    }
}
