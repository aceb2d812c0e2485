/*
 * Measures and draws the dots from the same arithmetic: itemCount circles of 3 dp radius separated
 * by 6 dp gaps, centred horizontally in the view. setItemCount asks for a new layout because the
 * width depends on the count, while setCurrentSelectedItem only redraws.
 */
package com.bytedance.read.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots, one per page, the current one drawn highlighted.
 */
public class SimpleIndicator extends View {

    private static final int COLOR_NORMAL = 0x66FFFFFF;
    private static final int COLOR_SELECTED = 0xFFFFFFFF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float gap;
    private int itemCount;
    private int selectedItem;

    public SimpleIndicator(Context context) {
        this(context, null);
    }

    public SimpleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        gap = 6 * density;
    }

    public void setItemCount(int count) {
        itemCount = count;
        requestLayout();
        invalidate();
    }

    public void setCurrentSelectedItem(int index) {
        selectedItem = index;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is count diameters plus count-1 gaps plus padding; at density 2 with 3 dots that
        // is 3*12 + 2*12 = 60 px, and 0 dots give only the padding.
        int width = (int) (itemCount * 2 * radius + Math.max(0, itemCount - 1) * gap) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float contentWidth = itemCount * 2 * radius + Math.max(0, itemCount - 1) * gap;
        // Centring uses the full view width, padding included; the first centre is half the spare
        // width in, plus one radius.
        float x = (getWidth() - contentWidth) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < itemCount; i++) {
            // An index outside 0..itemCount-1 leaves every dot in the normal colour.
            paint.setColor(i == selectedItem ? COLOR_SELECTED : COLOR_NORMAL);
            canvas.drawCircle(x, y, radius, paint);
            x += 2 * radius + gap;
        }
    }
}
