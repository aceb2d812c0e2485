// Stand-in for the exciting-video (reward video) SDK: the app's image loader.
package com.ss.android.excitingvideo;

import android.content.Context;
import android.view.View;

public interface g {
    /** Loads url into the view made by a(Context, float); callback reports the outcome. */
    void a(Context context, String url, int width, int height, j callback);

    /** Makes the image view, with rounded corners when corner is positive. */
    View a(Context context, float corner);
}
