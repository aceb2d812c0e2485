/*
 * Gson model for the front ad display schedule, holding the chapter index where ads begin and the
 * chapter interval between them, each 0 when absent, with a toString that prints both.
 */
package com.bytedance.read.base.ssconfig.model;

import com.google.gson.annotations.SerializedName;

public class FrontAdShowConfig {
    // 从第几个章节开始应展示广告
    @SerializedName("ad_chapter_start_index")
    private int adChapterStartIndex;

    // 章节间隔
    @SerializedName("ad_chapter_interval")
    private int adChapterInterval;

    public int getAdChapterStartIndex() {
        return adChapterStartIndex;
    }

    public int getAdChapterInterval() {
        return adChapterInterval;
    }

    @Override
    public String toString() {
        return "FrontAdShowConfig{" +
                "adChapterStartIndex=" + adChapterStartIndex +
                ", adChapterInterval=" + adChapterInterval +
                '}';
    }
}
