/*
 * Gson model for paragraph and title text sizes; both fields start at -1, so a getter returns -1
 * when the JSON does not set that size.
 */
package com.bytedance.read.base.ssconfig.model;

import com.google.gson.annotations.SerializedName;

public class ReaderTextSizeConfig {
    @SerializedName("para_text_size")
    private float paraTextSize = -1;
    @SerializedName("title_text_size")
    private float titleTextSize = -1;

    public float getParaTextSize() {
        return paraTextSize;
    }

    public float getTitleTextSize() {
        return titleTextSize;
    }
}
