package com.bytedance.read.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Loading placeholder area: a frame filled with the grey loading block while it is visible.
 */
public class ShimmerLoadingFrameLayout extends FrameLayout {

    public ShimmerLoadingFrameLayout(Context context) {
        this(context, null);
    }

    public ShimmerLoadingFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            setBackground(new EmptyDrawables(context));
        }
    }
}
