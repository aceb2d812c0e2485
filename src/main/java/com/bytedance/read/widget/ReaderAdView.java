/*
 * Renders a reader ad card in a small or big layout, chosen by the constructor flag. The card has
 * a title, a description, an action button, a source label, a logo, a play icon and an image area
 * that holds either a loaded image or a custom view. Right after inflation, the original text
 * colours and backgrounds are stored in each view's tag so day mode can restore them after night
 * mode overrides them. Click handlers for each part go straight to the child views, and
 * setNightMode ignores calls that repeat the current mode.
 */
package com.bytedance.read.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.article.common.impression.ImpressionLayout;
import com.bytedance.read.R;
import com.bytedance.read.base.util.DensityUtils;
import com.bytedance.read.util.ImageLoader;
import com.bytedance.read.util.ViewUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class ReaderAdView extends ImpressionLayout {
    private TextView titleView;
    private TextView descView;
    private TextView actionButton;
    private TextView adFromView;
    private ImageView playIcon;
    private ImageView logoView;
    private LinearLayout bottomLayout;

    private SimpleDraweeView imageView;
    private FrameLayout imageContainer;
    private View contentLayout;

    private boolean nightMode = false;

    public ReaderAdView(@NonNull Context context, boolean content) {
        super(context);
        initViews(content);
    }

    /**
     * content true inflates layout_ad_reader_small and false inflates layout_ad_reader_big. The
     * ids below are looked up in whichever one was inflated.
     */
    private void initViews(boolean content) {
        inflate(getContext(),
                content ? R.layout.layout_ad_reader_small : R.layout.layout_ad_reader_big, this);

        titleView = findViewById(R.id.title);
        descView = findViewById(R.id.desc);
        actionButton = findViewById(R.id.button);
        adFromView = findViewById(R.id.ad_from);
        imageView = findViewById(R.id.image_view);
        playIcon = findViewById(R.id.play);
        imageContainer = findViewById(R.id.frame_layout);
        bottomLayout = findViewById(R.id.image_bottom_layout);
        contentLayout = findViewById(R.id.content_layout);
        logoView = findViewById(R.id.ad_logo);

        // Runs after the lookups and before any setNightMode call, since restoreViewTints depends
        // on these tags.
        saveViewTints(titleView, descView, adFromView, bottomLayout);
    }

    public void setLogoBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            logoView.setImageBitmap(bitmap);
            logoView.setVisibility(VISIBLE);
        }
    }

    /**
     * Stores a TextView's ColorStateList, or any other view's background Drawable, in that view's
     * tag, replacing whatever tag it had.
     */
    private void saveViewTints(View... views) {
        if (views == null || views.length == 0) {
            return;
        }
        for (View v : views) {
            if (v instanceof TextView) {
                v.setTag(((TextView) v).getTextColors());
            } else {
                v.setTag(v.getBackground());
            }
        }
    }

    private void restoreViewTints(View... views) {
        for (View v : views) {
            if (v instanceof TextView) {
                // Restores a view only when its tag still holds the expected type, so a view whose
                // tag was replaced elsewhere keeps its current look.
                if (v.getTag() instanceof ColorStateList) {
                    ((TextView) v).setTextColor((ColorStateList) v.getTag());
                }
            } else {
                if (v.getTag() instanceof Drawable) {
                    v.setBackground((Drawable) v.getTag());
                }
            }
        }
    }

    public void setCustomView(View customView) {
        // Skips null and a view that is already a direct child of this card.
        if (customView == null || customView.getParent() == this) {
            return;
        }
        // Clearing the container also detaches the logo. The logo is therefore added back after
        // the custom view, which places it on top.
        imageContainer.removeAllViewsInLayout();
        // Takes the custom view off any previous parent first, since a view can have only one
        // parent.
        ViewUtils.removeFromParent(customView);
        imageContainer.addView(customView);
        imageContainer.addView(logoView);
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

    public void setActionText(String text) {
        // Clears any icon left behind by setActionTextWithIcon.
        actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        actionButton.setText(text);
    }

    public void setActionTextWithIcon(String text, Drawable drawable) {
        // setCompoundDrawables draws using the drawable's own bounds, so they are set to a 13 dp
        // square first. A null drawable removes the left icon.
        applyIconBounds(drawable);
        actionButton.setCompoundDrawables(drawable, null, null, null);
        actionButton.setText(text);
    }

    private void applyIconBounds(Drawable drawable) {
        if (drawable == null) {
            return;
        }
        int size = DensityUtils.dpToPx(getContext(), 13.0f);
        drawable.setBounds(0, 0, size, size);
    }

    public void setAdFrom(String from) {
        adFromView.setText(from);
    }

    public void setAdFromVisibility(int visibility) {
        adFromView.setVisibility(visibility);
    }

    public void setPlayVisible(boolean visible) {
        playIcon.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setImageUrl(String url) {
        ImageLoader.loadImage(imageView, url, false);
    }

    public void setImageOnClickListener(OnClickListener clickListener) {
        imageView.setOnClickListener(clickListener);
    }

    public void setTitleOnClickListener(OnClickListener clickListener) {
        titleView.setOnClickListener(clickListener);
    }

    public void setDescOnClickListener(OnClickListener clickListener) {
        descView.setOnClickListener(clickListener);
    }

    public void setAdFromOnCLickListener(OnClickListener clickListener) {
        adFromView.setOnClickListener(clickListener);
    }

    public void setButtonClickListener(OnClickListener clickListener) {
        actionButton.setOnClickListener(clickListener);
    }

    public void setNightMode(boolean nightMode) {
        if (this.nightMode == nightMode) {
            return;
        }
        this.nightMode = nightMode;
        // Night styling sets fixed text colours and the night bottom shape, adds a half-black
        // image overlay, and sets the content background to alpha 25 and the bottom divider to
        // 127.
        if (nightMode) {
            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_707070));
            descView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_999999));
            adFromView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_505050));
            adFromView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_ad_black, 0, 0, 0);

            bottomLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.reader_ad_shape_bottom_night));
            imageContainer.setForeground(ContextCompat.getDrawable(getContext(), R.color.black_a_50));
            setDrawableAlpha(contentLayout.getBackground(), 0.1f);
            setDrawableAlpha(bottomLayout.getDividerDrawable(), 0.5f);
        } else {
            // Day mode restores the colours and bottom background saved at inflation instead of
            // setting fixed values. It then removes the overlay, resets the ad icon and brings
            // both alphas back to full.
            restoreViewTints(titleView, descView, adFromView, bottomLayout);
            imageContainer.setForeground(null);
            adFromView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_ad, 0, 0, 0);
            setDrawableAlpha(contentLayout.getBackground(), 1);
            setDrawableAlpha(bottomLayout.getDividerDrawable(), 1);
        }
    }

    private void setDrawableAlpha(Drawable drawable, float alpha) {
        if (drawable == null) {
            return;
        }
        // Truncates the fraction times 255, so 0.5 gives 127 and 0.1 gives 25.
        int alphaInt = (int) (alpha * 255);
        drawable.setAlpha(alphaInt);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
