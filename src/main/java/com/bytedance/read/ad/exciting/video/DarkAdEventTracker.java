/*
 * Logs each event's tag, label and ad id, then forwards the context, tag, label, ad id, extra id
 * and params to d.b.a.
 */
package com.bytedance.read.ad.exciting.video;

import android.content.Context;

import com.bytedance.read.base.log.Logger2;
import com.ss.android.excitingvideo.c_2;

import org.json.JSONObject;

public class DarkAdEventTracker implements c_2 {

    @Override
    public void a(Context context, String tag, String label, long adId, long adExtra, String logExtra,
                                  JSONObject params, int duration) {

        Logger2.log("onDarkAdEvent tag: %1s, label: %2s, adId: %3s", tag, label, adId);
        com.ss.android.common.d.b.a(context, tag, label, adId, adExtra, params);
    }

}
