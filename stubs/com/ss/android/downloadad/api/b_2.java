// Stand-in for the ad download SDK: downloads started from an ad's web page, keyed by ad id.
package com.ss.android.downloadad.api;

import android.app.Activity;
import android.app.Dialog;

import com.ss.android.download.api.a.d;

public interface b_2 {
    /** Whether ad adId has a download. */
    boolean b(long adId);

    /** A click on ad adId's download: pause, continue, install or open. */
    void a(long adId);

    /**
     * Starts downloading model for ad model.b(), reporting to listener under hostId. Returns the
     * confirm dialog shown, or null (the plain engine asks no confirmation).
     */
    Dialog a(Activity activity, String userAgent, boolean noDialog, com.ss.android.downloadad.api.a.c model,
             d listener, int hostId);

    /** Binds listener under hostId to ad adId's download; false when it has none. */
    boolean a(Activity activity, long adId, String logExtra, d listener, int hostId);

    /** Unbinds hostId from ad adId's download. */
    void a(long adId, int hostId);
}
