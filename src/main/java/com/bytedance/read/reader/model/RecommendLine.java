package com.bytedance.read.reader.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.read.http.model.BookInfoResp;
import com.bytedance.read.reader.e;
import com.bytedance.read.util.l;
import com.bytedance.read.util.o;

import java.util.List;

public class RecommendLine extends Line {
    private final com.bytedance.read.reader.widget.b pageLayout;

    public RecommendLine(Context context, boolean isCateLabelList, List<BookInfoResp> dataList) {
        pageLayout = new com.bytedance.read.reader.widget.b(context);
        pageLayout.a(isCateLabelList, dataList);
    }

    /**
     * Height comes from e.a().H(), so it does not depend on the book list given to the
     * constructor.
     */
    @Override
    public float getMeasuredHeight() {
        return e.a().H().height();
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
        // Attaching only when the parent differs keeps repeated renders from adding the view
        // twice.
        if (view.getParent() != parentView) {
            o.a(view);
            ViewGroup.LayoutParams lp;
            // Existing FrameLayout params are reused unchanged; the top margin from getRectF() is
            // set only on newly created params.
            if (view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                lp = (FrameLayout.LayoutParams) view.getLayoutParams();
            } else {
                lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ((FrameLayout.LayoutParams)lp).topMargin = (int)getRectF().top;
            }
            parentView.addView(view, lp);
        }
        // Runs on every render, also when the view was already attached.
        pageLayout.a();
    }

    @Override
    public void onRecycle() {
        super.onRecycle();
        pageLayout.removeAllViews();
        l.a(pageLayout);
    }

    @NonNull
    @Override
    public String getUniqueId() {
        return "";
    }
}
