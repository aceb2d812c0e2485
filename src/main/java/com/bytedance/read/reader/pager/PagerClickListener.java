package com.bytedance.read.reader.pager;

/**
 * Taps on a FramePager: the left third asks for the previous page, the right third for the next
 * one, the middle for the menu.
 */
public interface PagerClickListener {
    void onPreviousClick(FramePager pager);

    void onMenuClick(FramePager pager);

    void onNextClick(FramePager pager);
}
