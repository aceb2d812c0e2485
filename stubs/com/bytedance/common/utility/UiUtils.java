package com.bytedance.common.utility;

import android.content.Context;

/**
 * Stand-in for the maker's utility library: dp to px as an int.
 */
public class UiUtils {

    public static int dipToPx(Context context, float dp) {
        return (int) (UIUtils.dip2Px(context, dp) + 0.5f);
    }
}
