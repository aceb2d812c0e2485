// Stand-in for the maker's analytics SDK, version-3 events (name and parameters): handed to AppLog.
package com.ss.android.common.d;

import com.ss.android.common.applog.AppLog;

import org.json.JSONObject;

public class a {
    public static void a(String event, JSONObject params) {
        AppLog.onEventV3(event, params);
    }
}
