/*
 * Holds the download options of one ad as plain ints: whether several downloads are allowed, which
 * kinds of link open on their own, and the download mode. Each field starts at its DEFAULT_*
 * value, and the constants list the values the fields are meant to take.
 */
package com.bytedance.sdk.openadsdk.core.model;

/**
 *  下载配置项，主要处理Download相关的配置
 */
public class DownConfig {

    public static final int SUPPORT_MULTIPLE_NO = 0;// 不支持
    public static final int SUPPORT_MULTIPLE_YES = 1; // 支持

    public static final int AUTO_OPEN_ONLY_NORMAL = 0; // 正常自动打开
    public static final int AUTO_OPEN_NORMAL_AND_DEEP_LINK = 1; // dp和正常均自动打开
    public static final int AUTO_OPEN_ONLY_DEEP_LINK = 2; // dp自动打开

    public static final int DEFAULT_SUPPORT_MULTIPLE = SUPPORT_MULTIPLE_NO;
    public static final int DEFAULT_AUTO_OPEN = AUTO_OPEN_NORMAL_AND_DEEP_LINK;
    /**
     * Same value as DOWNLOAD_MODE_0_IMMEDIATELY.
     */
    public static final int DEFAULT_DOWNLOAD_MODE = 0;

    /** 下载模式 */
    public static final int DOWNLOAD_MODE_0_IMMEDIATELY = 0;    // 直接下载
    public static final int DOWNLOAD_MODE_1_CLICK = 1;          // 点击后下载
    public static final int DOWNLOAD_MODE_2_MARKET_BY_CLICK = 2;// 点击跳转到应用市场
    public static final int DOWNLOAD_MODE_3_MARKET_BY_ALL = 3;// 所有默认跳转到应用市场

    // 是否支持多个(0：表示不支持，1：表示支持，默认为0)
    private int mSupportMultiple = DEFAULT_SUPPORT_MULTIPLE;

    // 自动打开方式(取值见 AUTO_OPEN_* 默认1)
    private int mAutoOpen = DEFAULT_AUTO_OPEN;

    // 下载的模式
    private int mDownloadMode = DEFAULT_DOWNLOAD_MODE;

    public boolean isSupportMultiple(){
        // Only the value 1 counts as supported; 0 and any other number give false.
        return getSupportMultiple() == SUPPORT_MULTIPLE_YES;
    }

    public int getSupportMultiple() {
        return mSupportMultiple;
    }

    public void setSupportMultiple(int supportMultiple) {
        // Stores any int as given, with no check against the SUPPORT_MULTIPLE_* constants.
        this.mSupportMultiple = supportMultiple;
    }

    public int getAutoOpen() {
        return mAutoOpen;
    }

    public void setAutoOpen(int openType) {
        // Takes one of the AUTO_OPEN_* values, though any int is stored unchecked.
        this.mAutoOpen = openType;
    }

    public int getDownloadMode() {
        return mDownloadMode;
    }

    public void setDownloadMode(int downloadMode) {
        // Takes one of the DOWNLOAD_MODE_* values, though any int is stored unchecked.
        this.mDownloadMode = downloadMode;
    }
}
