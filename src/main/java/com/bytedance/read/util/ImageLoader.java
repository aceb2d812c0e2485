/*
 * All overloads end in the three-argument loadImage, which builds an image request from the parsed
 * URL and sets a fresh controller on the view; load and display add nothing.
 */
package com.bytedance.read.util;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * Loads images into Fresco views; util.ImageUtils reaches the same class. An empty URL clears
 * the view.
 */
public class ImageLoader {

    public static void loadImage(SimpleDraweeView view, String url) {
        loadImage(view, url, false);
    }

    /** With progressive true, a progressive JPEG shows while it downloads. */
    public static void loadImage(SimpleDraweeView view, String url, boolean progressive) {
        // A null view makes the call a no-op.
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            // The cast picks the Uri overload; a bare null would be ambiguous.
            view.setImageURI((Uri) null);
            return;
        }
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setProgressiveRenderingEnabled(progressive)
                .build();
        // Passing the current controller lets Fresco reuse it rather than allocate a new one.
        view.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(view.getController())
                .build());
    }

    public static void load(SimpleDraweeView view, String url) {
        loadImage(view, url);
    }

    public static void load(SimpleDraweeView view, String url, boolean progressive) {
        loadImage(view, url, progressive);
    }

    public static void display(SimpleDraweeView view, String url) {
        loadImage(view, url);
    }
}
