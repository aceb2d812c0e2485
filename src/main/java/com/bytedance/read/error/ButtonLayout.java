/*
 * Places children left to right and wraps to a new row when the next child would pass the
 * available width, with gaps between columns and between rows. onMeasure takes the full width the
 * parent offers and sums the row heights. onLayout places children with a similar fit test. Both
 * skip GONE children and cast child params to MarginLayoutParams, which generateLayoutParams
 * provides.
 */
package com.bytedance.read.error;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.read.R;
import com.bytedance.read.util.ScreenUtils;

public class ButtonLayout extends ViewGroup {

    /**
     * Added after every child in a row, the last one included, so it counts in the fit test for
     * the next child.
     */
    private int horizontalSpacing;
    private int verticalSpacing;

    public ButtonLayout(Context context) {
        this(context, null);
    }

    public ButtonLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

        // Entries 0 and 1 of the ButtonLayout styleable set the gaps, each falling back to 7dp.
        // The one-argument constructor arrives here with null attrs and so also gets the defaults.
        // Calling the three-argument constructor directly leaves both gaps at 0.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ButtonLayout);
        horizontalSpacing = typedArray.getDimensionPixelOffset(0, ScreenUtils.dpToPx(context, 7F));
        verticalSpacing = typedArray.getDimensionPixelOffset(1, ScreenUtils.dpToPx(context, 7F));
        typedArray.recycle();
    }

    public ButtonLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 得到父容器推荐的宽度
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);

        // 可用宽度为推荐宽度减去左右内边距
        int width = measureWidth - getPaddingStart() - getPaddingEnd();
        int height = getPaddingTop();


        int count = getChildCount();
        // 记录当前行已用的宽度
        int lineWidth = 0;
        // Example with 300px of usable width, children 100px wide and a 7px gap: the first child
        // adds its height and sets lineWidth to 107. The second fits (207 ≤ 300) and sets it to
        // 214. The third fails (314 > 300), so it opens a row, adds its height plus the vertical
        // gap and resets lineWidth to 107.
        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);
            if (childView.getVisibility() == GONE) {
                continue;
            }
            // 测量每一个child的宽和高
            measureChild(childView, widthMeasureSpec, heightMeasureSpec);
            // measureChild ignores margins, so they are added to the measured size below.
            MarginLayoutParams lp = (MarginLayoutParams) childView.getLayoutParams();

            // 得到child的宽度
            int childWidth = childView.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            // 得到child的高度
            int childHeight = childView.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // 如果加入当前child不超出可用宽度，则放在当前行，否则开启新行
            if (lineWidth + childWidth <= width) {
                // 当前行的第一个child，累加行高
                if (lineWidth == 0) {
                    // Only the child that opens a row adds height, so a row counts as tall as that
                    // child rather than its tallest member.
                    height += childHeight;
                }
                // 叠加行宽
                lineWidth += childWidth + horizontalSpacing;
            } else {
                // 开启新行，累加行高和垂直间距
                height += childHeight + verticalSpacing;
                lineWidth = childWidth + horizontalSpacing;
            }
        }
        height += getPaddingBottom();


        // 设置测量的宽和高
        setMeasuredDimension(measureWidth, height);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The fit test here compares against the whole view width r - l, padding included.
        int width = r - l;
        int childCount = getChildCount();
        int left = getPaddingStart();
        int top = getPaddingTop();
        View lastChild = null;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;

            if (left + childWidth <= width) {
                int childLeft = left + lp.leftMargin;
                child.layout(childLeft, top, childLeft + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                left += childWidth + horizontalSpacing;
                lastChild = child;
            } else {
                left = getPaddingLeft();
                if (lastChild != null) {
                    MarginLayoutParams lastLp = (MarginLayoutParams) lastChild.getLayoutParams();
                    // The new row starts below the last child placed, using its height and margins
                    // plus the new child's top margin and the vertical gap.
                    top += lastLp.topMargin + lastChild.getMeasuredHeight() + lastLp.bottomMargin + lp.topMargin;
                    top += verticalSpacing;
                }
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                left += childWidth + horizontalSpacing;
                lastChild = child;
            }
        }
    }

    /**
     * lp可以理解为View中布局的layoutParams
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Gives inflated children margin-aware params, which the casts in onMeasure and onLayout
        // depend on.
        return new ButtonLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Used for children added without params: wrap content in both directions, with zero
        // margins.
        return new ButtonLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * 自定义的LayoutParams
     */
    static class ButtonLayoutParams extends MarginLayoutParams {
        public ButtonLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public ButtonLayoutParams(int width, int height) {
            super(width, height);
        }
    }

}
