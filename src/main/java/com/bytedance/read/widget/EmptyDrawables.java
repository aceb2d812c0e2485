/*
 * Builds the placeholder as a solid GradientDrawable whose corner radius and intrinsic size are dp
 * values scaled by the density of the Resources it is built from; create and getLoadingDrawable
 * use the system resources, the public constructor the caller's.
 */
package com.bytedance.read.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;

/**
 * Placeholder shown while a picture or a page loads: a light grey block of cover size.
 */
public class EmptyDrawables extends GradientDrawable {

    private static final int COLOR = 0xFFEEEEEE;

    public EmptyDrawables(Context context) {
        this(context.getResources());
    }

    private EmptyDrawables(Resources resources) {
        float density = resources.getDisplayMetrics().density;
        setColor(COLOR);
        setCornerRadius(4 * density);
        // The size is truncated to whole pixels: at density 2 the block is 120 by 160 px with an 8
        // px radius.
        setSize((int) (60 * density), (int) (80 * density));
    }

    public static EmptyDrawables create() {
        return new EmptyDrawables(Resources.getSystem());
    }

    public static EmptyDrawables getLoadingDrawable() {
        return create();
    }
}
