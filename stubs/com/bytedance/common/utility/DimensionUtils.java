// Stand-in for the maker's utility library (com.bytedance.common.utility): own code written from its callers.
package com.bytedance.common.utility;

import android.content.Context;

public class DimensionUtils {
    public static float dipToPx(Context context, float dip) {
        return dip * context.getResources().getDisplayMetrics().density;
    }
}
