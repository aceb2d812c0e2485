/*
 * Extra contract for ad lines shown before chapters: interactivity, current chapter id and target
 * page.
 */
package com.bytedance.read.reader.ad.front;

public interface FrontChapterLine {

    boolean isInteractive();

    void updateChapterId(String chapterId);

    String getCurrentChapterId();

    void setTargetPageIndex(int pageIndex);
}
