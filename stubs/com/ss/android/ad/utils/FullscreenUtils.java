// Stand-in for the maker's ad utilities: full-screen switch, dp conversion and view visibility.
package com.ss.android.ad.utils;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

public final class FullscreenUtils {

    private FullscreenUtils() {
    }

    public static void setFullscreen(Activity activity, boolean fullscreen) {
        if (activity == null) {
            return;
        }
        if (fullscreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static float dip2Px(Context context, float dp) {
        if (context == null) {
            return dp;
        }
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** Sets the visibility only when it changes; a null view is ignored. */
    public static void setViewVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }
}
