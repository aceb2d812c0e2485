/*
 * Lays out the ad page shown before a chapter. It has a header with the next chapter's title and a
 * go-next control, a frame holding the ad's media view with a logo drawn over it, and a title,
 * description, action button and source label. All child views are inflated and looked up once in
 * the constructor. The owner then fills them through setters and click-listener hooks.
 * applyReaderTheme restyles text colours, the image divider and the static images to match the
 * reader's current theme.
 */
package com.bytedance.read.reader.ad.front;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.read.R;
import com.bytedance.read.base.utils.DensityUtils;
import com.bytedance.read.reader.ReaderSettings;
import com.bytedance.read.util.ImageLoader;
import com.bytedance.read.util.ViewUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class FrontChapterAdView extends FrameLayout {

    private ImageView adStaticImageView;
    private TextView nextChapterTitleView;
    private TextView goNextChapterView;
    private ImageView goNextArrowView;
    private TextView titleView;
    private TextView descView;
    private TextView actionButton;
    private TextView adFromView;
    private SimpleDraweeView imageView;
    private ImageView playView;
    private FrameLayout adFrameLayout;

    private LinearLayout imageBottomLayout;
    private FrameLayout imageBottomLayoutBg;
    private ViewGroup adContentLayout;
    private ImageView logoView;

    /**
     * Theme last applied by applyReaderTheme. It starts at 0, and a call with an unchanged theme
     * returns without restyling.
     */
    private int lastReadMode = 0;

    public FrontChapterAdView(@NonNull Context context) {
        super(context);
        initViews();
    }

    /**
     * Inflates the layout with this view as its root, so the findViewById calls below search the
     * inflated children.
     */
    private void initViews() {
        inflate(getContext(), R.layout.layout_front_chapter_ad_line, this);
        nextChapterTitleView = findViewById(R.id.next_chapter_title);
        goNextChapterView = findViewById(R.id.go_next_chapter);
        goNextArrowView = findViewById(R.id.go_next_arrow);
        titleView = findViewById(R.id.title);
        descView = findViewById(R.id.desc);
        actionButton = findViewById(R.id.button);
        adFromView = findViewById(R.id.ad_from);
        adStaticImageView = findViewById(R.id.ad_static_image);
        imageView = findViewById(R.id.image_view);
        playView = findViewById(R.id.play);
        adFrameLayout = findViewById(R.id.frame_layout);
        imageBottomLayout = findViewById(R.id.image_bottom_layout);
        imageBottomLayoutBg = findViewById(R.id.image_bottom_layout_bg);
        adContentLayout = findViewById(R.id.content_layout);
        logoView = findViewById(R.id.ad_logo);
    }

    public ViewGroup getAdContentLayout() {
        return adContentLayout;
    }

    @NonNull
    public TextView getNextChapterTitleView() {
        return nextChapterTitleView;
    }

    @NonNull
    public TextView getGoNextChapterView() {
        return goNextChapterView;
    }

    public void setGoNextClickListener(OnClickListener listener) {
        goNextChapterView.setOnClickListener(listener);
    }

    /**
     * Null or recycled bitmaps are ignored and the logo keeps its previous state. A valid bitmap
     * also makes the logo visible.
     */
    public void setLogoBitmap(Bitmap bitmap) {
        if (bitmap == null
                || bitmap.isRecycled()) {
            return;
        }
        logoView.setImageBitmap(bitmap);
        logoView.setVisibility(VISIBLE);
    }

    public void setGoNextLayoutAlpha(float alpha) {
        goNextArrowView.setAlpha(alpha);
        goNextChapterView.setAlpha(alpha);
    }

    public void addAdView(View ad) {
        addAdViewWithParams(ad, null);
    }

    /**
     * Replaces whatever the frame holds with the given ad view, or does nothing if the view is
     * already in the frame. The ad is first detached from any previous parent, because a view that
     * has a parent cannot be added elsewhere. removeAllViewsInLayout also removes the logo, so the
     * logo is re-added last, which puts it above the ad in the frame's drawing order.
     */
    public void addAdViewWithParams(View ad, LayoutParams params) {
        if (ad == null || ad.getParent() == adFrameLayout) {
            return;
        }
        adFrameLayout.removeAllViewsInLayout();
        ViewUtils.removeFromParent(ad);
        if (params == null) {
            adFrameLayout.addView(ad);
        } else {
            adFrameLayout.addView(ad, params);
        }
        adFrameLayout.addView(logoView);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setDesc(String desc) {
        descView.setText(desc);
    }

    public TextView getActionButton() {
        return actionButton;
    }

    /**
     * Clears any icon left by setActionTextAndIcon so that plain text shows alone.
     */
    public void setActionText(String text) {
        actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        actionButton.setText(text);
    }

    /**
     * setCompoundDrawables uses the drawable's existing bounds, so scaleIcon must size it first. A
     * null icon leaves the button with no left drawable.
     */
    public void setActionTextAndIcon(String text, Drawable icon) {
        scaleIcon(icon);
        actionButton.setCompoundDrawables(icon, null, null, null);
        actionButton.setText(text);
    }

    private void scaleIcon(Drawable drawable) {
        if (drawable == null) {
            return;
        }
        // Gives the icon square bounds of 13 dp, converted to pixels for this context.
        int size = DensityUtils.dpToPx(getContext(), 13);
        drawable.setBounds(0, 0, size, size);
    }

    public void setAdFrom(String text) {
        adFromView.setText(text);
    }

    public void setAdFromVisibility(int visibility) {
        adFromView.setVisibility(visibility);
    }

    public void setPlayVisible(boolean visible) {
        playView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setImageUrl(String imageUrl) {
        ImageLoader.load(imageView, imageUrl, false);
    }

    public void setImageOnClickListener(OnClickListener listener) {
        imageView.setOnClickListener(listener);
    }

    public void setTitleOnClickListener(OnClickListener listener) {
        titleView.setOnClickListener(listener);
    }

    public void setDescOnClickListener(OnClickListener listener) {
        descView.setOnClickListener(listener);
    }

    public void setAdFromOnCLickListener(OnClickListener listenr) {
        adFromView.setOnClickListener(listenr);
    }

    public void setButtonClickListener(OnClickListener listener) {
        actionButton.setOnClickListener(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Restyles only when the theme differs from the last one applied. Theme 5 gets a 50% black
     * overlay on the ad frame and a half-transparent divider, and other themes clear both. Text
     * colours, the bottom band background, the static image and the arrow always follow the reader
     * settings.
     */
    public void applyReaderTheme() {
        if (ReaderSettings.getInstance().getTheme() == lastReadMode) {
            return;
        }
        lastReadMode = ReaderSettings.getInstance().getTheme();

        if (lastReadMode == 5) {
            adFrameLayout.setForeground(ContextCompat.getDrawable(getContext(), R.color.black_a_50));
            setDrawableAlpha(imageBottomLayout.getDividerDrawable(), 0.5f);
        } else {
            adFrameLayout.setForeground(null);
            setDrawableAlpha(imageBottomLayout.getDividerDrawable(), 1f);
        }

        int primaryTextColor = ReaderSettings.getInstance().getTextColor();
        titleView.setTextColor(primaryTextColor);
        nextChapterTitleView.setTextColor(primaryTextColor);
        goNextChapterView.setTextColor(primaryTextColor);
        adFromView.setTextColor(primaryTextColor);
        descView.setTextColor(primaryTextColor);
        imageBottomLayoutBg.setBackgroundColor(primaryTextColor);

        adStaticImageView.setImageResource(ReaderSettings.getInstance().getAdStaticImageRes());
        goNextArrowView.setImageResource(ReaderSettings.getInstance().getForwardArrowRes());
    }

    private void setDrawableAlpha(Drawable drawable, float alpha) {
        if (drawable == null) {
            return;
        }
        // Maps 0..1 onto 0..255, truncating: 0.5 gives 127 and 1 gives 255.
        int refAlpha = (int) (alpha * 255);
        drawable.setAlpha(refAlpha);
    }
}
