// Stand-in for the exciting-video (reward video) SDK: answers each load with one plain reward video
// built from the request, and "plays" it by reporting a full play. Ad networks are not rebuilt: no
// server is asked and no video is shown.
package com.ss.android.excitingvideo.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ss.android.excitingvideo.b_2;
import com.ss.android.excitingvideo.c_2;
import com.ss.android.excitingvideo.d_2;
import com.ss.android.excitingvideo.f;
import com.ss.android.excitingvideo.h;
import com.ss.android.excitingvideo.i;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A load is valid when the slot id is a string of 1 to 18 digits; otherwise the listener gets
 * ERROR_INVALID_SLOT. A play needs a loaded ad and a live activity, otherwise ERROR_CANNOT_PLAY.
 * A plain video lasts VIDEO_SECONDS, all of it effective. Callbacks run on the main looper.
 */
public class b {
    public static final int ERROR_INVALID_SLOT = 1001;
    public static final int ERROR_CANNOT_PLAY = 1002;
    static final int VIDEO_SECONDS = 15;
    private static final b INSTANCE = new b();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private c_2 tracker;
    private com.ss.android.excitingvideo.a.d lastLoaded;

    private b() {
    }

    public static b a() {
        return INSTANCE;
    }

    /** The ad last loaded, or null. */
    public com.ss.android.excitingvideo.a.d g() {
        return lastLoaded;
    }

    /** Only the tracker is used: the plain videos show no images, pages or downloads. */
    public void init(h network, f imageFactory, d_2 downloadAction, i webOpener, c_2 tracker) {
        this.tracker = tracker;
    }

    public void load(final String adFrom, final String slotId, final b_2 listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (slotId == null || !slotId.matches("[0-9]{1,18}")) {
                    listener.a(ERROR_INVALID_SLOT, "invalid slot id: " + slotId);
                    return;
                }
                String logExtra;
                try {
                    logExtra = new JSONObject().put("ad_from", adFrom).put("slot_id", slotId).toString();
                } catch (JSONException e) {
                    logExtra = "";
                }
                lastLoaded = new com.ss.android.excitingvideo.a.d(
                        new com.ss.android.excitingvideo.a.a(Long.parseLong(slotId), logExtra), VIDEO_SECONDS, VIDEO_SECONDS);
                listener.a();
            }
        });
    }

    public void play(final Activity activity, final com.ss.android.excitingvideo.a.d ad, final b_2 listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (ad == null || !ad.a() || activity == null || activity.isFinishing()) {
                    listener.a(ERROR_CANNOT_PLAY, "no ad to play or no activity to play in");
                    return;
                }
                track(activity, ad, "show", 0);
                listener.a();
                track(activity, ad, "play_over", ad.getDuration());
                listener.a(ad.getDuration(), ad.getEffectiveTime(), ad.getDuration());
            }
        });
    }

    private void track(Activity activity, com.ss.android.excitingvideo.a.d ad, String label, int duration) {
        if (tracker != null) {
            tracker.a(activity, "detail_ad", label, ad.getAd().b(), 0, ad.getAd().g(), new JSONObject(), duration);
        }
    }
}
