/*
 * Forwards every scroll position change to one optional listener after the platform ScrollView has
 * handled it; setting a listener replaces the previous one and null stops the reports.
 */
package com.bytedance.read.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scroll position changes to a listener.
 */
public class XsScrollView extends ScrollView {

    private ScrollViewListener scrollViewListener;

    public XsScrollView(Context context) {
        super(context);
    }

    public XsScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener listener) {
        scrollViewListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Super runs first so the view's own scroll handling is done before the listener sees the
        // new offsets.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public interface ScrollViewListener {
        void onScrollChanged(int scrollX, int scrollY, int oldX, int oldY);
    }
}
