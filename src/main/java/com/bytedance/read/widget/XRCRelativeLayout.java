/*
 * Measures twice: once normally to learn the width, then again with both dimensions fixed, where
 * the height is the width times aspectRatio rounded to the nearest pixel. Either ratio setter
 * stores the value and requests a new layout.
 */
package com.bytedance.read.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

/**
 * Relative layout whose height follows its measured width by an aspect ratio.
 */
public class XRCRelativeLayout extends RoundRelativeLayout {

    /**
     * Stored as height divided by width. The default 0 gives zero height until a ratio is set.
     */
    private double aspectRatio = 0d;

    public XRCRelativeLayout(Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public XRCRelativeLayout(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getExpectedHeight();
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public void setAspectFromSize(double w, double h) {
        // Stores h / w, so 16 by 9 gives 0.5625.
        this.aspectRatio = h / w;
        requestLayout();
    }

    public void setAspectRadio(double aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    public double getAspectRadio() {
        return aspectRatio;
    }

    public int getExpectedHeight() {
        // Uses the measured width, so it is meaningful after a measure pass. For width 320 and
        // ratio 0.5625, 180 plus 0.5 truncates to 180.
        return (int) (getMeasuredWidth() * aspectRatio + 0.5d);
    }
}
