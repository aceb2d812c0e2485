/*
 * Supplies the video SDK with Fresco image views. One method creates a SimpleDraweeView, rounding
 * its corners when corner is positive, and keeps it in imageView. The other sizes that same view
 * to width over height, loads url into it, and reports failure with callback.a() and a final image
 * with callback.b(). The view-creating method has to run first, because loading reads imageView.
 */
package com.bytedance.read.ad.exciting.video;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.ss.android.excitingvideo.j;

public class ImageViewProvider implements com.ss.android.excitingvideo.g {

    private SimpleDraweeView imageView;

    @Override
    public void a(@NonNull Context context, @NonNull String url, int width, int height, @NonNull final j callback) {
        // Example: 640 by 360 gives an aspect ratio of about 1.78; the float cast keeps the
        // fraction that int division would drop.
        imageView.setAspectRatio((float) width / height);
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setControllerListener(new BaseControllerListener() {
            @Override
            public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
                // Casts the untyped image info and routes it through onFinalImage, which runs the
                // base handler and then signals success.
                onFinalImage(id, (ImageInfo) imageInfo, animatable);
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                callback.a();
            }

            public void onFinalImage(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);
                callback.b();
            }
        }).setUri(Uri.parse(url)).build();
        imageView.setController(controller);
    }

    @Override
    public View a(@NonNull Context context, float corner) {
        imageView = new SimpleDraweeView(context);
        // A corner of zero or less keeps the view's default hierarchy, with no rounding.
        if (corner > 0) {
            RoundingParams params = new RoundingParams();
            params.setCornersRadius(corner);
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(context.getResources()).build();
            hierarchy.setRoundingParams(params);
            imageView.setHierarchy(hierarchy);
        }
        return imageView;
    }

}
