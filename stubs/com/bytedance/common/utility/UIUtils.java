// Stand-in for the maker's utility library (com.bytedance.common.utility): own code written from its callers.
package com.bytedance.common.utility;

import android.view.View;

public class UIUtils {
    /** Sets the visibility of a view that may be null. */
    public static void setViewVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }
}
