/*
 * A reader Line that hosts a RecommendPageLayout filled with BookInfoResp entries instead of
 * drawing text. render attaches that layout to the FrameLayout it is given, moving it between
 * parents when needed, and refreshes its theme. onRecycle empties the layout and recycles it. The
 * line's height follows the reader's page margins.
 */
package com.bytedance.read.reader.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.read.http.model.BookInfoResp;
import com.bytedance.read.reader.ReaderSettings;
import com.bytedance.read.reader.widget.RecommendPageLayout;
import com.bytedance.read.util.ImpressionUtils;
import com.bytedance.read.util.ViewUtils;

import java.util.List;

public class RecommendLine extends Line {
    private final RecommendPageLayout pageLayout;

    /**
     * The layout is created and given dataList only here, so every later render reuses this one
     * view and its data.
     */
    public RecommendLine(Context context, boolean isCateLabelList, List<BookInfoResp> dataList) {
        pageLayout = new RecommendPageLayout(context);
        pageLayout.setPageData(dataList);
    }

    /**
     * Height comes from the page margins, so it does not depend on the book list given to the
     * constructor.
     */
    @Override
    public float getMeasuredHeight() {
        return ReaderSettings.getInstance().getPageMargins().height();
    }

    @Override
    public View getView() {
        return pageLayout;
    }

    @Override
    public void render(FrameLayout parentView, Canvas canvas, Paint paint) {
        View view = getView();
        if (view == null) {
            return;
        }
        // The view is only re-parented when it sits in another parent or none. ViewGroup.addView
        // throws IllegalStateException for a child that already has a parent, which is why the
        // view goes through ViewUtils.removeFromParent first.
        if (view.getParent() != parentView) {
            ViewUtils.removeFromParent(view);
            ViewGroup.LayoutParams lp;
            // Existing FrameLayout params are reused unchanged, keeping their own top margin. Only
            // fresh MATCH_PARENT params take the top of getRectF(), truncated to int, so 120.7
            // becomes 120.
            if (view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                lp = (FrameLayout.LayoutParams) view.getLayoutParams();
            } else {
                lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ((FrameLayout.LayoutParams)lp).topMargin = (int)getRectF().top;
            }
            parentView.addView(view, lp);
        }
        // This runs on every render, including when the view was already attached to parentView.
        pageLayout.updateTheme(false);
    }

    @Override
    public void onRecycle() {
        // Base cleanup runs first; then the child views are removed before the layout is passed to
        // ImpressionUtils.recycle.
        super.onRecycle();
        pageLayout.removeAllViews();
        ImpressionUtils.recycle(pageLayout);
    }

    @NonNull
    @Override
    public String getUniqueId() {
        return "";
    }
}
