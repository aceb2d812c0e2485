/*
 * Hands out a new ImageViewProvider on each call, so each view keeps its own imageView.
 */
package com.bytedance.read.ad.exciting.video;

public class ImageViewProviderFactory implements com.ss.android.excitingvideo.f {

    @Override
    public com.ss.android.excitingvideo.g a() {
        return new ImageViewProvider();
    }

}
