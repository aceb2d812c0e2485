/*
 * Gson model for front ad loading: an app ID, a list of position IDs, a list of wait times after
 * failures, an expiry time and a lead time for fetching before that expiry. createDefault fills
 * every field with fixed values for use when no remote value is parsed.
 */
package com.bytedance.read.base.ssconfig.model;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

/**
 * 前贴配置(reader_front_ad)
 */
public class FrontAdConfig {

    // 穿山甲广告应用ID
    @SerializedName("reader_front_ad_csj_android_app_id")
    private String appId;

    // 穿山甲广告位ID
    @SerializedName("reader_front_ad_csj_android_pos_id")
    private List<String> posIds;

    // 上次广告获取失败后等多久才能再尝试获取
    @SerializedName("reader_front_ad_csj_android_wait_sec_when_fail")
    private List<Long> waitSecWhenFail;

    // 广告多久后过期
    @SerializedName("reader_front_ad_csj_expired_sec")
    private long expiredSec;

    // 当本次广告过期前多久获取
    @SerializedName("reader_front_ad_at_expired_sec")
    private long atExpiredSec;

    public String getAppId() {
        return appId;
    }

    public List<String> getPosIds() {
        return posIds;
    }

    public List<Long> getWaitSecWhenFail() {
        return waitSecWhenFail;
    }

    public long getExpiredSec() {
        return expiredSec;
    }

    public long getAtExpiredSec() {
        return atExpiredSec;
    }

    public static FrontAdConfig createDefault() {
        FrontAdConfig config = new FrontAdConfig();
        config.appId = "YOUR_AD_APP_ID";
        config.posIds = Arrays.asList("YOUR_AD_POS_ID_1", "YOUR_AD_POS_ID_2");
        // The two wait values are 60 and then 10; Arrays.asList returns a fixed-size list, so
        // callers cannot add or remove entries.
        config.waitSecWhenFail = Arrays.asList(60L, 10L);
        // 60 * 60 = 3600 seconds; with atExpiredSec at 300, a fetch 300 seconds before expiry
        // falls 3300 seconds after the ad is loaded.
        config.expiredSec = 60 * 60;
        config.atExpiredSec = 300;
        return config;
    }
}
