package com.bytedance.read.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

/**
 * The card of an own-served ad in the reader: a ReaderAdView (small layout for a text ad, big for
 * an image ad) under the names the ad line uses.
 */
public class DarkAdLayout extends ReaderAdView {

    public DarkAdLayout(@NonNull Context context, boolean isText) {
        super(context, isText);
    }

    public void setHasVideo(boolean hasVideo) {
        setPlayVisible(hasVideo);
    }

    public void setActionButton(String text, Drawable icon) {
        setActionTextWithIcon(text, icon);
    }

    public void updateTheme(boolean night) {
        setNightMode(night);
    }
}
