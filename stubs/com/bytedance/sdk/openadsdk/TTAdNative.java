// Stand-in for the openadsdk ad network's public API (ad loader interface); PlainAdNative answers it.
package com.bytedance.sdk.openadsdk;

import java.util.List;

/**
 * Loads ads for an AdSlot. Every answer arrives on the main thread.
 */
public interface TTAdNative {

    void loadFeedAd(AdSlot adSlot, FeedAdListener listener);

    void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener);

    /**
     * timeout is in milliseconds; a non-positive one leaves no time to load, so onTimeout is called.
     */
    void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeout);

    interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }
}
