/*
 * Converts dp to pixels using the context's display density, e.g. 16 dp at density 3.0 is 48 px.
 */
package com.ss.android.videoweb.sdk.util;

import android.content.Context;
import android.util.TypedValue;

public class UIUtils {
    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
