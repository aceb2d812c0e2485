package com.bytedance.apm.agent.instrumentation;

import android.util.Log;

/**
 * Stand-in for the maker's APM agent: activity trace points are only logged.
 */
public class ActivityInstrumentation {

    public static void onTrace(String page, String method, boolean start) {
        Log.v("APM", page + "." + method + (start ? " start" : " end"));
    }
}
