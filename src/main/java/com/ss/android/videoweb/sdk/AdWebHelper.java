package com.ss.android.videoweb.sdk;

import android.app.Activity;

/**
 * Shares the video landing page; the host does the sharing.
 */
public interface AdWebHelper {
    void share(Activity activity, VideoWebConfig config);
}
