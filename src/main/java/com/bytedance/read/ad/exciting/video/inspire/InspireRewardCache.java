package com.bytedance.read.ad.exciting.video.inspire;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

/**
 * A loaded openadsdk reward video and the time (ms) it was loaded.
 */
public class InspireRewardCache {
    private final TTRewardVideoAd ad;
    private final long cacheTime;

    public InspireRewardCache(TTRewardVideoAd ad, long cacheTime) {
        this.ad = ad;
        this.cacheTime = cacheTime;
    }

    public TTRewardVideoAd getAd() {
        return ad;
    }

    public long getCacheTime() {
        return cacheTime;
    }
}
