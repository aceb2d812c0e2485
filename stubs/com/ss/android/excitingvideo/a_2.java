// Stand-in for the exciting-video (reward video) SDK: its static entry points, over sdk.b.
package com.ss.android.excitingvideo;

import android.app.Activity;

import com.ss.android.excitingvideo.sdk.b;

public final class a_2 {

    private a_2() {
    }

    /** Registers the app's network, image loaders, download actions, web opener and event tracker. */
    public static void a(h network, f imageFactory, d_2 downloadAction, i webOpener, c_2 tracker) {
        b.a().init(network, imageFactory, downloadAction, webOpener, tracker);
    }

    /** Loads a reward video for the ad slot; on success sdk.b.a().g() holds it. */
    public static void a(String adFrom, String slotId, b_2 listener) {
        b.a().load(adFrom, slotId, listener);
    }

    /** Plays a loaded reward video. */
    public static void a(Activity activity, com.ss.android.excitingvideo.a.d ad, b_2 listener) {
        b.a().play(activity, ad, listener);
    }
}
