/*
 * Gson model for the chapter-end ad setting, holding an end type, an app ID and a position ID
 * behind read-only getters. endType starts as NONE, so JSON without reading_chapter_end_type keeps
 * that value, while appId and adPositionId stay null when absent.
 */
package com.bytedance.read.base.ssconfig.model;

import com.google.gson.annotations.SerializedName;

/**
 * 章节末尾广告配置(reading_chapter_end_ad_v2)
 */
public class ChapterEndModel {

    @SerializedName("reading_chapter_end_type")
    private String endType = "NONE";
    // 广告应用ID
    @SerializedName("reading_chapter_end_android_ad_app_id")
    private String appId;

    // 广告位ID
    @SerializedName("reading_chapter_end_android_ad_id")
    private String adPositionId;

    public String getEndType() {
        return endType;
    }

    public String getAppId() {
        return appId;
    }

    public String getAdPositionId() {
        return adPositionId;
    }

    @Override
    public String toString() {
        return "ABChapterEndModel{" +
                "endType='" + endType + '\'' +
                ", appId='" + appId + '\'' +
                ", adPositionId='" + adPositionId + '\'' +
                '}';
    }
}
