/*
 * Gson model with one flag, is_reader_no_ad, set to false at creation so it stays false when the
 * JSON omits the key.
 */
package com.bytedance.read.base.ssconfig.model;

import com.google.gson.annotations.SerializedName;

/**
 * 阅读器去广告配置
 */
public class ReaderNoAdModel {

    @SerializedName("is_reader_no_ad")
    private boolean readerNoAd = false;

    public boolean getReaderNoAd() {
        return readerNoAd;
    }
}
