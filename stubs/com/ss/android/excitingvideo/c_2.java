// Stand-in for the exciting-video (reward video) SDK: the app's ad event tracker.
package com.ss.android.excitingvideo;

import android.content.Context;

import org.json.JSONObject;

public interface c_2 {
    void a(Context context, String tag, String label, long adId, long adExtra, String logExtra,
           JSONObject params, int duration);
}
