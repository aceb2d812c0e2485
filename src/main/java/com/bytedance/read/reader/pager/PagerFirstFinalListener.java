package com.bytedance.read.reader.pager;

/**
 * Told when the reader asks to turn past the first or the last page.
 */
public interface PagerFirstFinalListener {
    void onFirstPage();

    void onLastPage();
}
