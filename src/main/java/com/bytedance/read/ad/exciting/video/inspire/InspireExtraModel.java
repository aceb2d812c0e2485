package com.bytedance.read.ad.exciting.video.inspire;

import com.bytedance.read.report.PageRecorder;

/**
 * Where a reward video was asked for: the page it is reported under and the chapter and its rank.
 */
public class InspireExtraModel {
    public PageRecorder pageRecorder;
    public String chapterId;
    public String chapterIndex;

    public InspireExtraModel(PageRecorder pageRecorder, String chapterId, String chapterIndex) {
        this.pageRecorder = pageRecorder;
        this.chapterId = chapterId;
        this.chapterIndex = chapterIndex;
    }
}
