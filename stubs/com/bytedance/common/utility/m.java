package com.bytedance.common.utility;

import android.view.View;

/**
 * Stand-in for the maker's utility library, obfuscated name of {@link UIUtils}.
 */
public class m {

    /** Sets the visibility of a view, skipping null. */
    public static void a(View view, int visibility) {
        UIUtils.setViewVisibility(view, visibility);
    }
}
