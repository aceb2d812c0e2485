package com.bytedance.apm.agent.instrumentation;

import android.support.v4.app.Fragment;
import android.util.Log;

/**
 * Stand-in for the maker's APM agent: fragment lifecycle points are only logged.
 */
public class FragmentInstrumentation {

    private static void log(Fragment fragment, String what) {
        Log.v("APM", fragment.getClass().getSimpleName() + " " + what);
    }

    public static void setUserVisibleHint(Fragment fragment, boolean visible) {
        log(fragment, "visible " + visible);
    }

    public static void onHiddenChanged(Fragment fragment, boolean hidden) {
        log(fragment, "hidden " + hidden);
    }

    public static void onResume(Fragment fragment) {
        log(fragment, "resume");
    }

    public static void onPause(Fragment fragment) {
        log(fragment, "pause");
    }
}
