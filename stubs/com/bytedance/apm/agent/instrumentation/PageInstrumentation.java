package com.bytedance.apm.agent.instrumentation;

import android.util.Log;

/**
 * Stand-in for the maker's APM agent: page actions are only logged.
 */
public class PageInstrumentation {

    public static void onAction(String page, String action) {
        Log.v("APM", page + " " + action);
    }
}
