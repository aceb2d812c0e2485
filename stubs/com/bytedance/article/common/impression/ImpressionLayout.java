package com.bytedance.article.common.impression;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the maker's impression library: a FrameLayout that is an {@link ImpressionItem}.
 */
public class ImpressionLayout extends FrameLayout implements ImpressionItem {

    public ImpressionLayout(Context context) {
        super(context);
    }

    public ImpressionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImpressionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
