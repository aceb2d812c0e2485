/*
 * Gson model for reader expiry settings: three expiry times, for chapter info, the category list
 * and chapter titles, plus a maximum read time per page, each exposed by a getter. createDefault
 * builds an instance with fixed values instead of parsed ones.
 */
package com.bytedance.read.base.ssconfig.model;

import com.google.gson.annotations.SerializedName;

/**
 * 阅读器过期相关配置
 */
public class ReaderExpireConfig {
    @SerializedName("chapter_info_expire_time")
    private int chapterInfoExpireTime;

    @SerializedName("category_list_expire_time")
    private int categoryListExpireTime;

    @SerializedName("chapter_title_expire_time")
    private int chapterTitleExpireTime;

    @SerializedName("reader_per_page_max_read_time")
    private int readerPerPageMaxReadTime;

    public int getChapterInfoExpireTime() {
        return chapterInfoExpireTime;
    }

    public int getCategoryListExpireTime() {
        return categoryListExpireTime;
    }

    public int getChapterTitleExpireTime() {
        return chapterTitleExpireTime;
    }

    public int getReaderPerPageMaxReadTime() {
        return readerPerPageMaxReadTime;
    }

    public static ReaderExpireConfig createDefault() {
        ReaderExpireConfig config = new ReaderExpireConfig();
        // Only createDefault sets these values, 3600 for each of the three expiry fields and 10
        // for the per-page limit; parsed JSON that omits a key leaves that field at 0.
        config.chapterInfoExpireTime = 3600;
        config.categoryListExpireTime = 3600;
        config.chapterTitleExpireTime = 3600;
        config.readerPerPageMaxReadTime = 10;
        return config;
    }
}
