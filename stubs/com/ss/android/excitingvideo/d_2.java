// Stand-in for the exciting-video (reward video) SDK: the app's download and deep-link actions.
package com.ss.android.excitingvideo;

import android.app.Activity;

public interface d_2 {
    /** Downloads the ad's app from url, reporting to statusCallback. */
    void a(Activity activity, long adId, String url, e statusCallback, com.ss.android.excitingvideo.a.a adModel);

    /** Opens the ad's app by openUrl. */
    void a(Activity activity, String openUrl, com.ss.android.excitingvideo.a.a adModel);

    boolean a(Activity activity, String url);

    /** Lets go of the download of url. */
    void b(Activity activity, String url);
}
