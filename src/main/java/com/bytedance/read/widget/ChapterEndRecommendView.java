/*
 * Shows a chapter-end recommendation card inside an ImpressionLayout, with a title, a description,
 * tag text and one image. The views are looked up once after inflation, and each setter writes
 * straight into its view. setNightMode switches the whole card between day and night styling and
 * skips calls that repeat the current mode.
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
import com.bytedance.read.R;
import com.bytedance.read.util.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

public class ChapterEndRecommendView extends ImpressionLayout {
    private TextView titleView;
    private TextView descView;
    private TextView tagInfoView;

    private SimpleDraweeView imageView;
    private FrameLayout imageLayout;
    private View lineView;

    private boolean nightMode = false;

    public ChapterEndRecommendView(@NonNull Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.layout_chapter_end_recommend, this);

        titleView = findViewById(R.id.title);
        descView = findViewById(R.id.desc);
        tagInfoView = findViewById(R.id.tag_info);
        imageView = findViewById(R.id.image);
        imageLayout = findViewById(R.id.image_layout);
        lineView = findViewById(R.id.line);
    }

    public void setTagInfoText(String text) {
        this.tagInfoView.setText(text);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setDesc(String desc) {
        descView.setText(desc);
    }

    /**
     * Passes true as the third ImageLoader argument, where the ad views pass false.
     */
    public void setImageUrl(String url) {
        ImageLoader.loadImage(imageView, url, true);
    }

    public void setNightMode(boolean nightMode) {
        if (this.nightMode == nightMode) {
            return;
        }
        this.nightMode = nightMode;
        // Night mode dims the description and tag text to half opacity and overlays the image
        // container with a half-black foreground. The else branch reverses each of these, so
        // switching back restores day styling.
        if (nightMode) {
            setDrawableAlpha(lineView.getBackground(), 0.1f);
            imageLayout.setForeground(ContextCompat.getDrawable(getContext(), R.color.black_a_50));
            descView.setAlpha(0.5f);
            tagInfoView.setAlpha(0.5f);
            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_707070));

        } else {
            setDrawableAlpha(lineView.getBackground(), 1);
            imageLayout.setForeground(null);
            descView.setAlpha(1);
            tagInfoView.setAlpha(1);
            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_303030));
        }
    }

    private void setDrawableAlpha(Drawable drawable, float alpha) {
        if (drawable == null) {
            return;
        }
        // Truncates the fraction times 255, so 0.1 becomes 25.
        int alphaInt = (int) (alpha * 255);
        drawable.setAlpha(alphaInt);
    }
}
