// Stand-in for the maker's analytics SDK, version-1 events (category, tag, label, value, ext value,
// extra JSON): written to the analytics log, as AppLog does with its events.
package com.ss.android.common.d;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class b {
    private static final String TAG = "AppLog";

    public static void a(Context context, String category, String tag, String label, long value, long extValue,
                         JSONObject extJson) {
        Log.i(TAG, "v1 " + category + " " + tag + " " + label + " " + value + " " + extValue + " " + extJson);
    }

    /** An event of the default category "umeng". */
    public static void a(Context context, String tag, String label, long value, long extValue, JSONObject extJson) {
        a(context, "umeng", tag, label, value, extValue, extJson);
    }
}
