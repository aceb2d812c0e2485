package com.bytedance.common.utility;

import android.content.Context;

/**
 * Stand-in for the maker's utility library DimensionUtils: dp to px.
 */
public class DimensionUtils {

    public static float dpToPx(Context context, float dp) {
        return UIUtils.dip2Px(context, dp);
    }

    public static float dip2Px(Context context, float dp) {
        return UIUtils.dip2Px(context, dp);
    }

    public static float dipToPx(Context context, float dp) {
        return UIUtils.dip2Px(context, dp);
    }
}
