// Stand-in for the exciting-video (reward video) SDK: a loaded reward video ad.
package com.ss.android.excitingvideo.a;

public class d {
    private final a ad;
    private final int duration;
    private final int effectiveTime;

    public d(a ad, int duration, int effectiveTime) {
        this.ad = ad;
        this.duration = duration;
        this.effectiveTime = effectiveTime;
    }

    /** Whether the ad can be shown: it has a video to play. */
    public boolean a() {
        return ad != null && duration > 0;
    }

    public a getAd() {
        return ad;
    }

    public int getDuration() {
        return duration;
    }

    public int getEffectiveTime() {
        return effectiveTime;
    }
}
