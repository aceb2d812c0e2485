package com.bytedance.apm.agent.instrumentation;

import android.util.Log;

/**
 * Stand-in for the maker's APM agent: application start points are only logged.
 */
public class AppInstrumentation {

    private static void log(String what) {
        Log.v("APM", "application " + what);
    }

    public static void initStart() {
        log("init start");
    }

    public static void initEnd() {
        log("init end");
    }

    public static void onCreateStart() {
        log("onCreate start");
    }

    public static void onCreateEnd() {
        log("onCreate end");
    }

    public static void attachBaseContextStart() {
        log("attachBaseContext start");
    }

    public static void attachBaseContextEnd() {
        log("attachBaseContext end");
    }
}
