/*
 * Extends Scroller so callers can read how far the scroll moved since their last read, instead of
 * absolute positions. Each start or fling resets the baseline to its start point.
 */
package com.bytedance.read.reader.util;

import android.content.Context;
import android.widget.Scroller;

public class DeltaScroller extends Scroller {
    private int lastX;
    private int lastY;

    public DeltaScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy);
        lastX = startX;
        lastY = startY;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, duration);
        lastX = startX;
        lastY = startY;
    }

    @Override
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        super.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
        lastX = startX;
        lastY = startY;
    }

    // Returns the horizontal distance moved since the previous call.
    public int consumeDeltaX() {
        // Computed as previous minus current, so moving toward smaller x gives a positive value:
        // going from 100 to 80 returns 20, and the baseline then becomes 80.
        int result = lastX - getCurrX();
        lastX = getCurrX();
        return result;
    }

    // Returns the vertical distance moved since the previous call.
    public int consumeDeltaY() {
        int result = lastY - getCurrY();
        lastY = getCurrY();
        return result;
    }
}
