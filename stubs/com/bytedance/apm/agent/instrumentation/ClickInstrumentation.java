package com.bytedance.apm.agent.instrumentation;

import android.util.Log;
import android.view.View;

/**
 * Stand-in for the maker's APM agent: clicks are only logged.
 */
public class ClickInstrumentation {

    public static void onClick(View view) {
        Log.v("APM", "click " + view);
    }
}
