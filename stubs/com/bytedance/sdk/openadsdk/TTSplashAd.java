// Stand-in for the openadsdk ad network's public API (opening-screen ad); PlainAdNative builds plain ones.
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTSplashAd {

    View getSplashView();

    /** Turns off the ad's own skip button and countdown; the app then closes the screen itself. */
    void setNotAllowSdkCountdown();

    void setSplashInteractionListener(AdInteractionListener listener);

    interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
