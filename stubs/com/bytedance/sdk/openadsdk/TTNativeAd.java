// Stand-in for the openadsdk ad network's public API (native ad); PlainAdNative builds plain ones.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public interface TTNativeAd {

    String getTitle();

    String getDescription();

    String getSource();

    Bitmap getAdLogo();

    /** 5 is a video ad, whose media is getAdView(); other modes show getImageList(). */
    int getImageMode();

    List<TTImage> getImageList();

    /** 2 or 3 opens a page, 4 downloads an app, 5 dials. */
    int getInteractionType();

    /**
     * A click on one of clickViews reports onAdClicked, one on creativeViews (the action button
     * area) onAdCreativeClick; onAdShow is reported once the container is on screen.
     */
    void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                    AdInteractionListener listener);

    void setActivityForDownloadApp(Activity activity);

    void setDownloadListener(TTAppDownloadListener listener);

    interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }
}
