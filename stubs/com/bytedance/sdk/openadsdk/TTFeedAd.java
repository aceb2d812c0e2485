// Stand-in for the openadsdk ad network's public API (feed ad): a native ad with a media view.
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTFeedAd extends TTNativeAd {

    /** The media view of a video ad (image mode 5). */
    View getAdView();
}
