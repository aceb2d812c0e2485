/*
 * Holds per-slot integer settings with preset defaults. Instances come from the static build()
 * factory and are adjusted by chained setters, each of which assigns one public field and returns
 * the same instance.
 */
package com.bytedance.sdk.openadsdk.core.settings;

public class AdSlotSetter {
    public int autoPlay = 1;
    public int rewardBarShowtime = 3;
    public int voiceControl = 1;
    public int rewardVideoPreload = 2;
    public int nativeVideoPreload = 1;
    public int nativeVideoUseCache = 1;
    public int rewardVideoWatching = 100;
    public int fullScreenVideoSkipEnable = 0;
    /**
     * Left null until setCodeId is called, because unlike the int fields it has no default.
     */
    public String codeId;
    //default 2
    public int fullScreenVideoSkipResult = 2;
    //default 1
    public int regCreativeControl = 1;

    /**
     * This is the only way to create an instance outside this class, since the constructor is
     * private. Each call returns a fresh object carrying the field defaults.
     */
    public static AdSlotSetter build() {
        return new AdSlotSetter();
    }

    private AdSlotSetter() {

    }

    /**
     * Setters store the given value without any check, so any int is accepted. Because the fields
     * are public, callers can also bypass the setters.
     */
    public AdSlotSetter setRewardBarShowtime(int rewardBarShowtime) {
        this.rewardBarShowtime = rewardBarShowtime;
        return this;
    }

    public AdSlotSetter setCodeId(String codeId) {
        this.codeId = codeId;
        return this;
    }

    public AdSlotSetter setAutoPlay(int autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public AdSlotSetter setVoiceControl(int voiceControl) {
        this.voiceControl = voiceControl;
        return this;
    }

    public AdSlotSetter setRewardVideoPreload(int rewardVideoPreload) {
        this.rewardVideoPreload = rewardVideoPreload;
        return this;
    }

    public AdSlotSetter setNativeVideoPreload(int nativeVideoPreload) {
        this.nativeVideoPreload = nativeVideoPreload;
        return this;
    }

    public AdSlotSetter setNativeVideoUseCache(int nativeVideoUseCache) {
        this.nativeVideoUseCache = nativeVideoUseCache;
        return this;
    }

    public AdSlotSetter setRewardVideoWatching(int rewardVideoWatching) {
        this.rewardVideoWatching = rewardVideoWatching;
        return this;
    }

    public AdSlotSetter setFullScreenVideoSkipEnable(int fullScreenVideoSkipEnable) {
        this.fullScreenVideoSkipEnable = fullScreenVideoSkipEnable;
        return this;
    }

    public AdSlotSetter setFullScreenVideoSkipResult(int fullScreenVideoSkipResult) {
        this.fullScreenVideoSkipResult = fullScreenVideoSkipResult;
        return this;
    }

    /**
     * Returning this lets calls chain. For example, build().setCodeId(id).setAutoPlay(0) leaves
     * every other field at its default.
     */
    public AdSlotSetter setRegCreativeControl(int regCreativeControl) {
        this.regCreativeControl = regCreativeControl;
        return this;
    }
}
