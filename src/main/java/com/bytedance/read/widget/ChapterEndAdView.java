/*
 * Renders a chapter-end ad card with a title, a source label, an optional logo and up to three
 * images loaded through ImageLoader. The card is inflated from one layout in the constructor.
 * Callers push content through the setters and switch styling with setNightMode, which recolours
 * the text, fades the divider and overlays the images. The stored nightMode flag turns a repeated
 * call with the same value into a no-op.
 */
package com.bytedance.read.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.read.R;
import com.bytedance.read.util.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class ChapterEndAdView extends FrameLayout {
    /**
     * Filled in layout order by initViews, so indexes 0 to 2 match image1 to image3 and the
     * positions in the list given to setImageUrlList.
     */
    private final List<SimpleDraweeView> imageViews = new ArrayList<>();

    private TextView titleView;
    private TextView adFromView;
    private View lineView;
    private ImageView logoView;

    /**
     * Starts false, so a first setNightMode(false) changes nothing and the inflated layout's own
     * colours remain.
     */
    private boolean nightMode = false;

    public ChapterEndAdView(@NonNull Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.layout_chapter_end_ad, this);

        titleView = findViewById(R.id.title);
        adFromView = findViewById(R.id.ad_from);
        lineView = findViewById(R.id.line);
        logoView = findViewById(R.id.ad_logo);

        imageViews.add((SimpleDraweeView) findViewById(R.id.image1));
        imageViews.add((SimpleDraweeView) findViewById(R.id.image2));
        imageViews.add((SimpleDraweeView) findViewById(R.id.image3));
    }

    public void setLogoBitmap(Bitmap bitmap) {
        // A null or recycled bitmap is ignored and leaves the logo in whatever state it already
        // had.
        if (bitmap != null && !bitmap.isRecycled()) {
            logoView.setImageBitmap(bitmap);
            logoView.setVisibility(VISIBLE);
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setAdFrom(String from) {
        adFromView.setText(from);
    }

    public void setImageUrlList(List<String> urls) {
        // Walks the three image slots rather than the URLs. URLs past the third are ignored, and a
        // slot with no URL gets an empty string and has its bitmap cleared. For example, with two
        // URLs, image3 is emptied rather than keeping an older picture.
        for (int i = 0; i < imageViews.size(); i++) {
            SimpleDraweeView imageView = imageViews.get(i);
            String url = "";
            if (i < urls.size()) {
                url = urls.get(i);
            }
            if (TextUtils.isEmpty(url)) {
                imageView.setImageBitmap(null);
            } else {
                ImageLoader.loadImage(imageView, url, false);
            }
        }
    }

    public void setNightMode(boolean nightMode) {
        if (this.nightMode == nightMode) {
            return;
        }
        this.nightMode = nightMode;
        if (nightMode) {
            setDrawableAlpha(lineView.getBackground(), 0.1f);
            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_707070));
            adFromView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_707070));
            adFromView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_ad_black, 0, 0, 0);

        } else {
            setDrawableAlpha(lineView.getBackground(), 1);
            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_505050));
            adFromView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_999999));
            adFromView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_ad, 0, 0, 0);
        }
        // Runs after the flag is updated because updateImageForeground reads the field rather than
        // taking a parameter.
        updateImageForeground();
    }

    private void updateImageForeground() {
        for (View v : imageViews) {
            // Only image parents that are FrameLayouts can carry the overlay. In night mode they
            // get a half-black foreground, and in day mode it is removed.
            if (v.getParent() instanceof FrameLayout) {
                ((FrameLayout)v.getParent()).setForeground(
                        nightMode ? ContextCompat.getDrawable(getContext(), R.color.black_a_50) : null);
            }
        }
    }

    private void setDrawableAlpha(Drawable drawable, float alpha) {
        if (drawable == null) {
            return;
        }
        // Maps the 0..1 fraction onto the 0..255 drawable range by truncation, so 0.1 gives 25 and
        // 1 gives 255.
        int alphaInt = (int) (alpha * 255);
        drawable.setAlpha(alphaInt);
    }
}
