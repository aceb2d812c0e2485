// Stand-in for the openadsdk ad network's public API (image of an ad): a plain value object.
package com.bytedance.sdk.openadsdk;

import android.text.TextUtils;

public class TTImage {
    private final int height;
    private final int width;
    private final String imageUrl;

    public TTImage(int height, int width, String url) {
        this.height = height;
        this.width = width;
        this.imageUrl = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(imageUrl) && width > 0 && height > 0;
    }
}
