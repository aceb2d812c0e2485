/*
 * groupOf maps an adapter position to its span group for a GridLayoutManager and to the position
 * itself otherwise, so all items of one grid row share offsets. getItemOffsets reserves room
 * before and after each item and onDraw fills that same room through drawBeside, both by one rule:
 * groups past the first get the divider before them, the first group gets the header only when
 * showHeader is on, and the last group gets the footer when showFooter is on.
 */
package com.bytedance.read.widget.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Divider between the rows (orientation VERTICAL = 1) or columns (HORIZONTAL = 0) of a list or
 * grid, its size being the divider drawable's height or width (or a fixed spacing). A header
 * divider before the first row and a footer divider after the last one are drawn when set or
 * switched on; they default to the divider itself.
 */
public class DividerItemDecoration2 extends RecyclerView.ItemDecoration {

    private final int orientation;
    private Drawable divider;
    private Drawable headerDivider;
    private Drawable footerDivider;
    private int spacing;
    private boolean showHeader;
    private boolean showFooter;

    public DividerItemDecoration2(Context context, int orientation) {
        this.orientation = orientation;
    }

    public void setDrawable(Drawable drawable) {
        divider = drawable;
    }

    public void setDividerDrawable(Drawable drawable) {
        setDrawable(drawable);
    }

    public void setDivider(Drawable drawable) {
        setDrawable(drawable);
    }

    /**
     * Spacing is the size used whenever the drawable asked for is null, so a decoration without
     * drawables still makes gaps.
     */
    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public void setHeaderDivider(Drawable drawable) {
        headerDivider = drawable;
        // Setting a header drawable also switches the header on; setShowHeaderDivider(false)
        // afterwards turns it off again but keeps the drawable.
        showHeader = true;
    }

    public void setFooterDivider(Drawable drawable) {
        footerDivider = drawable;
        showFooter = true;
    }

    public void setEdgeDividerDrawable(Drawable drawable) {
        setHeaderDivider(drawable);
        setFooterDivider(drawable);
    }

    public void setShowHeaderDivider(boolean show) {
        showHeader = show;
    }

    public void setShowFirstDivider(boolean show) {
        setShowHeaderDivider(show);
    }

    public void setDrawFirstDivider(boolean show) {
        setShowHeaderDivider(show);
    }

    public void setShowFooterDivider(boolean show) {
        showFooter = show;
    }

    public void setShowLastDivider(boolean show) {
        setShowFooterDivider(show);
    }

    public void setDrawLastDivider(boolean show) {
        setShowFooterDivider(show);
    }

    private int sizeOf(Drawable drawable) {
        if (drawable == null) {
            return spacing;
        }
        // Only the dimension across the list direction counts: intrinsic height for vertical
        // lists, intrinsic width for horizontal ones.
        return orientation == RecyclerView.VERTICAL ? drawable.getIntrinsicHeight() : drawable.getIntrinsicWidth();
    }

    private Drawable header() {
        return headerDivider != null ? headerDivider : divider;
    }

    private Drawable footer() {
        return footerDivider != null ? footerDivider : divider;
    }

    /**
     * Index of the row (or column) that holds the item at the adapter position.
     */
    private static int groupOf(RecyclerView parent, int position) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) manager;
            // In a vertical grid the span group is the row; with 3 spans and every item of span 1,
            // position 7 falls in group 2.
            return grid.getSpanSizeLookup().getSpanGroupIndex(position, grid.getSpanCount());
        }
        return position;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position < 0) {
            return;
        }
        int group = groupOf(parent, position);
        // The footer goes to every item in the last item's group: with 7 items on 3 spans
        // lastGroup is 2 and only position 6 gets it, with 9 items positions 6 to 8 all do.
        int lastGroup = groupOf(parent, state.getItemCount() - 1);
        // Groups past the first always get the plain divider, never the header; header() falls
        // back to the divider and sizeOf then to spacing.
        int before = group > 0 ? sizeOf(divider) : (showHeader ? sizeOf(header()) : 0);
        int after = group == lastGroup && showFooter ? sizeOf(footer()) : 0;
        if (orientation == RecyclerView.VERTICAL) {
            outRect.set(0, before, 0, after);
        } else {
            outRect.set(before, 0, after, 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int lastGroup = groupOf(parent, state.getItemCount() - 1);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position < 0) {
                continue;
            }
            int group = groupOf(parent, position);
            // Same before/after choice as getItemOffsets, so each drawable lands in the room
            // reserved for it; a null drawable draws nothing even where spacing made room.
            Drawable before = group > 0 ? divider : (showHeader ? header() : null);
            Drawable after = group == lastGroup && showFooter ? footer() : null;
            drawBeside(canvas, child, before, true);
            drawBeside(canvas, child, after, false);
        }
    }

    /**
     * Bounds sit just outside the child, size pixels before its top (or left) or starting at its
     * bottom (or right), spanning the child's width (or height) as given by its layout position.
     */
    private void drawBeside(Canvas canvas, View child, Drawable drawable, boolean before) {
        if (drawable == null) {
            return;
        }
        int size = sizeOf(drawable);
        if (orientation == RecyclerView.VERTICAL) {
            int top = before ? child.getTop() - size : child.getBottom();
            drawable.setBounds(child.getLeft(), top, child.getRight(), top + size);
        } else {
            int left = before ? child.getLeft() - size : child.getRight();
            drawable.setBounds(left, child.getTop(), left + size, child.getBottom());
        }
        drawable.draw(canvas);
    }
}
