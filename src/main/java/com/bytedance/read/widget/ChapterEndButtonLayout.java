package com.bytedance.read.widget;

import android.content.Context;
import android.widget.FrameLayout;

import com.bytedance.read.R;

/**
 * The one-button card under a chapter's end (watch a video to read without ads, buy VIP); its
 * text is R.id.tv_watch_video_text.
 */
public class ChapterEndButtonLayout extends FrameLayout {

    public ChapterEndButtonLayout(Context context) {
        super(context);
        inflate(context, R.layout.widget_chapter_end_button, this);
    }
}
