/*
 * Receives the outcome of a preload started by ExcitingVideoManager.preloadAd. On an error it
 * restores a previously played ad for adName and reports counter flag 0. On success it records the
 * load time under "Dark", stores the ad through putLoadedAd and reports flag 1.
 */
package com.bytedance.read.ad.exciting.video;

import android.app.Activity;

import com.bytedance.read.base.log.Logger2;
import com.bytedance.read.ad.exciting.video.inspire.InspireAdManager;
import com.ss.android.excitingvideo.b_2;

class DarkAdPreloadListener implements b_2 {

    /**
     * Set by preloadAd before the load starts; all three are read only in the callbacks.
     */
    String adName;
    Activity activity;
    ExcitingVideoManager manager;

    @Override
    public void a(int code, String msg) {
        Logger2.log("加载暗投激励广告出错：code：%1s， msg：%2s", code, msg);
        manager.restoreAd(adName);
        InspireAdManager.getInstance().reportCounter("AT",1,0,activity);
    }

    @Override
    public void a() {
        Logger2.log("加载暗投激励广告成功");
        InspireAdManager.getInstance().putCacheTime("Dark",System.currentTimeMillis());
        manager.putLoadedAd(adName, com.ss.android.excitingvideo.sdk.b.a().g());
        InspireAdManager.getInstance().reportCounter("AT",1,1,activity);
    }

    @Override
    public void a(int verify, int amount, int errorCode) {

    }
}
