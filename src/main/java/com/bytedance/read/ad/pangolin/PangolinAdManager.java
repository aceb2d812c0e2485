package com.bytedance.read.ad.pangolin;

import android.text.TextUtils;

import com.bytedance.read.app.AppUtils;
import com.bytedance.read.base.utils.Logger2;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;

import java.util.List;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

/**
 * The openadsdk ad network for the whole app: started once per app id, it hands out the ad loader
 * and loads feed ads.
 */
public class PangolinAdManager {
    private static final PangolinAdManager INSTANCE = new PangolinAdManager();
    private TTAdManager adManager;
    private String appId;

    private PangolinAdManager() {
    }

    public static PangolinAdManager getInstance() {
        return INSTANCE;
    }

    /**
     * Readies the SDK at app start; the app id follows from the ad config, through init(appId).
     */
    public synchronized void init() {
        if (adManager == null) {
            adManager = TTAdSdk.getAdManager();
        }
    }

    /**
     * Starts the SDK with appId; a later call with the same id does nothing.
     */
    public synchronized void init(String appId) {
        if (TextUtils.isEmpty(appId) || appId.equals(this.appId)) {
            return;
        }
        this.appId = appId;
        adManager = TTAdSdk.init(AppUtils.getContext(), new TTAdConfig.Builder().appId(appId).build());
    }

    public synchronized TTAdManager getAdManager() {
        init();
        return adManager;
    }

    /**
     * Loads count feed ads for posId; an ad network error fails the Single.
     */
    public Single<List<TTFeedAd>> loadFeedAds(final String posId, final int count) {
        return Single.create(new SingleOnSubscribe<List<TTFeedAd>>() {
            @Override
            public void subscribe(final SingleEmitter<List<TTFeedAd>> emitter) {
                TTAdNative adNative = getAdManager().createAdNative(AppUtils.getContext());
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(posId)
                        .setSupportDeepLink(true)
                        .setImageAcceptedSize(690, 388)
                        .setAdCount(count)
                        .build();
                adNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        Logger2.warn("load feed ads failed, posId = " + posId + ", code = " + code + ", " + message);
                        emitter.tryOnError(new Exception("feed ad error " + code + ": " + message));
                    }

                    @Override
                    public void onFeedAdLoad(List<TTFeedAd> ads) {
                        emitter.onSuccess(ads);
                    }
                });
            }
        });
    }
}
