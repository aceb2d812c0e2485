/*
 * Gson model for the splash ad setting, with public fields for an enable flag, a third-party
 * channel, app and position IDs, a timeout and an interval. Fields missing from the JSON stay
 * false, null or 0, and toString lists them all under short labels.
 */
package com.bytedance.read.base.ssconfig.model;

import com.google.gson.annotations.SerializedName;

/**
 * 开屏广告配置
 */
public class ReadingSplashAd {
    @SerializedName("reading_splash_ad_enable")
    public boolean enabled;
    @SerializedName("reading_splash_ad_3rd_channel")
    public String channel;
    @SerializedName("reading_splash_ad_android_ad_app_id")
    public String appId;
    @SerializedName("reading_splash_ad_android_ad_id")
    public String posId;
    @SerializedName("reading_splash_ad_time_out")
    public int timeout;
    @SerializedName("reading_splash_ad_interval")
    public int interval;

    @Override
    public String toString() {
        return "ReadingSplashAD{" +
                "enable=" + enabled +
                ", channel='" + channel + '\'' +
                ", appId='" + appId + '\'' +
                ", posId='" + posId + '\'' +
                ", timeout=" + timeout +
                ", interval=" + interval +
                '}';
    }
}
