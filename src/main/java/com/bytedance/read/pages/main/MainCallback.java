package com.bytedance.read.pages.main;

/**
 * What the main screen hears from its tabs.
 */
public interface MainCallback {

    /** The book mall tab has shown its first page of content. */
    void onBookMallLoaded();
}
