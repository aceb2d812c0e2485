package com.bytedance.read.util;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Dp to pixels by the system display metrics, for callers without a context.
 */
public class SpacingUtils {

    public static int dpToPx(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Resources.getSystem().getDisplayMetrics()));
    }
}
