package com.bytedance.read.widget.tab;

/**
 * Told when a tab of a {@link SlidingTabLayout} is tapped: a new one, or the current one again.
 */
public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
