/*
 * Keeps the parent's before/after offsets and then, for a GridLayoutManager only, adds the item
 * margin on the sides across the grid's orientation, split by span index so every column gives up
 * the same total.
 */
package com.bytedance.read.widget.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * {@link DividerItemDecoration2} for grids that also puts an equal gap (the item margin) between
 * the items of a row.
 */
public class SpacingItemDecoration extends DividerItemDecoration2 {

    private int itemMargin;

    public SpacingItemDecoration(Context context, int orientation, int spacing) {
        super(context, orientation);
        setSpacing(spacing);
    }

    public void setItemMargin(int margin) {
        itemMargin = margin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        int position = parent.getChildAdapterPosition(view);
        if (!(manager instanceof GridLayoutManager) || position < 0) {
            return;
        }
        GridLayoutManager grid = (GridLayoutManager) manager;
        int spanCount = grid.getSpanCount();
        int column = grid.getSpanSizeLookup().getSpanIndex(position, spanCount);
        // A horizontal grid stacks its spans top to bottom, so the margin goes to top and bottom
        // there and to left and right otherwise.
        if (grid.getOrientation() == GridLayoutManager.HORIZONTAL) {
            outRect.top += column * itemMargin / spanCount;
            outRect.bottom += itemMargin - (column + 1) * itemMargin / spanCount;
        } else {
            // Left share is column*m/spanCount and right share m-(column+1)*m/spanCount: with m 30
            // and 3 spans the columns get 0+20, 10+10 and 20+0, so each gap between neighbours is
            // 30 and the outer edges get none.
            outRect.left += column * itemMargin / spanCount;
            outRect.right += itemMargin - (column + 1) * itemMargin / spanCount;
        }
    }
}
