package com.bytedance.common.utility;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the maker's utility library UIUtils: view visibility and dp conversion.
 */
public class UIUtils {

    public static void setViewVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public static float dip2Px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
