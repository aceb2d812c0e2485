/*
 * Shows a chapter-end card with a title and one cover picture. The constructor wraps the title and
 * cover in a RecommendItem for the view, and measuring and placing reuse ChapterEndBookLine's
 * helpers.
 */
package com.bytedance.read.ad;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.read.reader.model.Line;
import com.bytedance.read.widget.ChapterEndSmallPicView;

import java.util.Collections;
import java.util.List;

/**
 * The chapter-end card of end type "Card": a title with its picture.
 */
public class ChapterEndSmallPicLine extends Line {
    private final ChapterEndSmallPicView picView;

    /**
     * The data that ChapterEndSmallPicView.setData is given.
     */
    public static class RecommendItem {
        public String title;
        public String readCount;
        public List<String> urls;
    }

    public ChapterEndSmallPicLine(Activity activity, String title, String cover) {
        setStyle(2);
        picView = new ChapterEndSmallPicView(activity);
        RecommendItem item = new RecommendItem();
        item.title = title;
        // This card has no read count, so an empty string is passed.
        item.readCount = "";
        // A null cover gives an empty URL list. Otherwise the list holds exactly that one URL.
        item.urls = cover == null ? Collections.<String>emptyList() : Collections.singletonList(cover);
        picView.setData(item);
        picView.setVisibility(View.VISIBLE);
    }

    @Override
    public float getMeasuredHeight() {
        return ChapterEndBookLine.measure(picView);
    }

    @Override
    public View getView() {
        return picView;
    }

    @Override
    public void render(FrameLayout container, Canvas canvas, Paint paint) {
        ChapterEndBookLine.attach(this, picView, container);
        // Reapplies the theme on every render, after the view is placed.
        picView.updateTheme();
    }
}
