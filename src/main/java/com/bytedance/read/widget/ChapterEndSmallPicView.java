/*
 * Shows a small-picture recommendation row with a title, a formatted reader count and up to three
 * thumbnails, all taken from a ChapterEndSmallPicLine.RecommendItem. The row starts INVISIBLE, so
 * it stays hidden until some caller shows it. updateTheme reads the current theme from the
 * ReaderSettings singleton. It restyles text, divider and thumbnails only when that theme differs
 * from the one last applied.
 */
package com.bytedance.read.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.article.common.impression.ImpressionLayout;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.bytedance.read.R;
import com.bytedance.read.ad.ChapterEndSmallPicLine;
import com.bytedance.read.reader.ReaderSettings;
import com.bytedance.read.util.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class ChapterEndSmallPicView extends ImpressionLayout {

    private TextView titleView;
    private TextView readerCountView;
    private View lineView;

    private List<SimpleDraweeView> picViews;

    /**
     * Holds the last theme applied and starts at 1, so when the reader theme is 1 the first
     * updateTheme call returns early and the layout's own styling stays.
     */
    private int readingTheme = 1;

    public ChapterEndSmallPicView(@NonNull Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.layout_chapter_end_small_pic, this);
        titleView = findViewById(R.id.tv_small_pic_title);
        lineView = findViewById(R.id.line);
        picViews = new ArrayList<>();
        picViews.add((SimpleDraweeView) findViewById(R.id.iv_left_pic));
        picViews.add((SimpleDraweeView) findViewById(R.id.iv_center_pic));
        picViews.add((SimpleDraweeView) findViewById(R.id.iv_right_pic));
        readerCountView = findViewById(R.id.tv_reader_count);
        // INVISIBLE rather than GONE, so the row keeps its space in layout while hidden.
        setVisibility(INVISIBLE);
    }

    public void setData(ChapterEndSmallPicLine.RecommendItem recommendItem) {
        if (recommendItem != null) {
            titleView.setText(recommendItem.title);
            // The reader_count string is used as a format pattern with readCount as its only
            // argument.
            readerCountView.setText(String.format(
                    getContext().getResources().getString(R.string.reader_count),
                    recommendItem.readCount));
            List<String> urls = recommendItem.urls;
            if (!CollectionUtils.isEmpty(urls)) {
                // Loads only as many images as both lists allow. With one URL, only the left
                // thumbnail is loaded and the other two keep whatever they showed before. A null
                // item leaves every view unchanged.
                int urlSize = Math.min(urls.size(), picViews.size());
                for (int i = 0; i < urlSize; ++i) {
                    ImageLoader.loadImage(picViews.get(i), urls.get(i));
                }
            }
        }
    }

    public void updateTheme() {
        if (readingTheme == ReaderSettings.getInstance().getTheme()) {
            return;
        }
        readingTheme = ReaderSettings.getInstance().getTheme();
        // Theme value 5 is the only one treated as night: it fades the divider to alpha 25 and
        // overlays the thumbnails. Any other value restores full alpha and removes the overlay.
        // Text colours come from ReaderSettings for every theme.
        boolean isNight = readingTheme == 5;
        setDrawableAlpha(lineView.getBackground(), isNight ? 0.1f : 1);
        titleView.setTextColor(ReaderSettings.getInstance().getTextColor());
        readerCountView.setTextColor(ReaderSettings.getInstance().getTextColor());
        updateImageForeground(isNight);
    }

    private void updateImageForeground(boolean isNight) {
        for (View view : picViews) {
            if (view.getParent() instanceof FrameLayout) {
                ((FrameLayout)view.getParent()).setForeground(
                        isNight ? ContextCompat.getDrawable(getContext(), R.color.black_a_50) : null);
            }
        }
    }

    private void setDrawableAlpha(Drawable drawable, float alpha) {
        if (drawable == null) {
            return;
        }
        int alphaInt = (int) (alpha * 255);
        drawable.setAlpha(alphaInt);
    }
}
