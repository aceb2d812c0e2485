/*
 * Delegates to UIUtils.dpToPx and gives the same result.
 */
package com.ss.android.videoweb.sdk.util;

import android.content.Context;

public class DimensionUtils {
    public static float dpToPx(Context context, float dp) {
        return UIUtils.dpToPx(context, dp);
    }
}
