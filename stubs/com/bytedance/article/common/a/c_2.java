// Stand-in for the maker's monitoring SDK (obfuscated name com.bytedance.article.common.a.c_2):
// an event with its category, parameters and values, only logged.
package com.bytedance.article.common.a;

import android.util.Log;

import org.json.JSONObject;

public class c_2 {
    public static void a(String category, JSONObject params, JSONObject values) {
        Log.d("Monitor", category + " " + params + " " + values);
    }
}
