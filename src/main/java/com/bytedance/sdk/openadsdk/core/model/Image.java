/*
 * Holds one image's URL and size, and turns it into the public TTImage only when the URL is
 * non-empty and both sizes are positive.
 */
package com.bytedance.sdk.openadsdk.core.model;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTImage;

public class Image {
    private int mWidth;
    private int mHeight;
    private String mImageUrl;

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.mImageUrl = imageUrl;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        this.mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        this.mHeight = height;
    }

    public boolean isValid() {
        // For example, a width of 0 or an empty URL makes the image invalid.
        return !TextUtils.isEmpty(mImageUrl) && mWidth > 0 && mHeight > 0;
    }

    public static TTImage convertToTTImage(Image image) {
        // Returns null both for a null image and for an invalid one.
        if (image == null || !image.isValid()) {
            return null;
        }
        // TTImage takes height first and width second, the reverse of the field order here.
        return new TTImage(image.getHeight(), image.getWidth(), image.getImageUrl());
    }
}
