package com.bytedance.read.reader.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A block shown inside a reader page (for example the book-end recommendations) that follows the
 * reader theme.
 */
public abstract class ContentWidget extends FrameLayout {

    public ContentWidget(@NonNull Context context) {
        this(context, null);
    }

    public ContentWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContentWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void onThemeChanged(boolean isFullScreen) {
        updateTheme(isFullScreen);
    }

    public abstract void updateTheme(boolean isFullScreen);
}
