package com.bytedance.read.base.ssconfig.model;

import com.google.gson.annotations.SerializedName;

/**
 * Settings value of key jiliVideoConfig: the minutes without ads and the minutes of listening that
 * one watched reward video gives (-1 for listening: no limit).
 */
public class VideoPrivilegeModel {
    @SerializedName("free_ad_time")
    private int freeAdTime;

    @SerializedName("free_tts_time")
    private int freeTtsTime;

    public VideoPrivilegeModel(int freeAdTime, int freeTtsTime) {
        this.freeAdTime = freeAdTime;
        this.freeTtsTime = freeTtsTime;
    }

    public int getFreeAdTime() {
        return freeAdTime;
    }

    public int getFreeTtsTime() {
        return freeTtsTime;
    }

    @Override
    public String toString() {
        return "VideoPrivilegeModel{freeAdTime=" + freeAdTime + ", freeTtsTime=" + freeTtsTime + '}';
    }
}
