/*
 * Wraps one front-chapter ad line as an intercept page. Through updateLineInfo, it points that
 * line's navigation button at whichever neighbouring page shares its chapter.
 */
package com.bytedance.read.reader.ad.front;

import android.text.TextUtils;

import com.bytedance.read.reader.model.InterceptPageData;
import com.bytedance.read.reader.model.Line;

import java.util.Collections;

public class FrontAdInterceptPageData extends InterceptPageData {

    /**
     * 包含拦截的章节内容
     *
     * @param line 要拦截的一行数据
     */
    public FrontAdInterceptPageData(Line line) {
        super(Collections.singletonList(line));
        currentPageStatus = 5;
    }

    /**
     * This only acts when the page holds a single FrontChapterLine with a non-empty chapter id. A
     * match with next's chapter gives target index 0, a match with previous gives -1, and no match
     * leaves the index unchanged.
     */
    public void updateLineInfo() {
        if (getLineList().size() != 1) {
            return;
        }
        Line line = getLineList().get(0);
        if (line instanceof FrontChapterLine) {
            FrontChapterLine chapterLine = ((FrontChapterLine) line);
            String currentChapterId = chapterLine.getCurrentChapterId();
            if (TextUtils.isEmpty(currentChapterId)) {
                return;
            }
            if (next != null && currentChapterId.equals(next.getChapterId())) {
                chapterLine.setTargetPageIndex(0);
            } else if (previous != null && currentChapterId.equals(previous.getChapterId())) {
                chapterLine.setTargetPageIndex(-1);
            }
        }

    }
}
