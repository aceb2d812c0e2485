package com.bytedance.read.widget.tab;

/**
 * Told the page a {@link SlidingTabLayout}'s pager settled on after scrolling.
 */
public interface OnPageScrolledListener {
    void onScrollFinish(int position);
}
