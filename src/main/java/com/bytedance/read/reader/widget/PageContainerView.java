/*
 * Hosts one SinglePageView that draws a reader page, plus an icon-and-text hint overlay that is
 * inflated on first use and then reused. setPageData passes content to the page view and hides the
 * hint. showLoading, showHint and showHintWithColor clear the page and show the hint instead.
 * relayout and setLinesVisible only forward to the page view.
 */
package com.bytedance.read.reader.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.read.R;
import com.bytedance.read.reader.model.SinglePageData;
import com.bytedance.read.widget.EmptyDrawables;

public class PageContainerView extends FrameLayout {

    private final SinglePageView pageView;
    private EmptyDrawables shimmerDrawable;
    private ViewGroup hintView;

    public PageContainerView(@NonNull Context context) {
        this(context, null);
    }

    public PageContainerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageContainerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The page view is added first, so a hint view added later is stacked above it in the
        // FrameLayout.
        pageView = new SinglePageView(context);
        addView(pageView);
    }

    public void setExtraDataGetter(SinglePageView.PercentProvider getter) {
        pageView.setExtraDataGetter(getter);
    }

    @NonNull
    private EmptyDrawables getShimmerLoadingDrawable() {
        // Created on the first showLoading call and reused by later ones.
        if (shimmerDrawable == null) {
            shimmerDrawable = EmptyDrawables.create();
        }
        return shimmerDrawable;
    }

    public void setPageData(SinglePageData pageData) {
        pageView.setPage(pageData);
        // The hint is hidden rather than removed, so a later showHint can reuse the same inflated
        // view.
        if (hintView != null) {
            hintView.setVisibility(GONE);
        }
    }

    public void relayout() {
        pageView.updateLayoutRects();
    }

    public void showLoading() {
        // The empty hint string hides the text, so loading shows only the shimmer drawable.
        showHint(getShimmerLoadingDrawable(), "");
        pageView.setPage(null); // 覆盖加载结果
    }

    public void showHint(Drawable icon, String hint) {
        showHintWithColor(icon, hint, ContextCompat.getColor(getContext(), R.color.color_CACACA));
    }

    public void showHintWithColor(Drawable icon, String hint, @ColorInt int color) {
        // Clearing the page first makes the hint replace any content that was drawn.
        pageView.setPage(null);
        ensureHintView();

        ImageView imageView = hintView.findViewById(R.id.image);
        TextView textView = hintView.findViewById(R.id.text);

        // A null or empty hint hides the text view, but its color is still set.
        if (TextUtils.isEmpty(hint)) {
            textView.setVisibility(GONE);
        } else {
            textView.setText(hint);
            textView.setVisibility(VISIBLE);
        }
        textView.setTextColor(color);

        if (icon == null) {
            imageView.setVisibility(GONE);
        } else {
            imageView.setImageDrawable(icon);
            imageView.setVisibility(VISIBLE);
        }
    }

    private void ensureHintView() {
        if (hintView == null) {
            // Inflating with attachToRoot false returns the hint layout itself, so it can be
            // stored and added explicitly.
            hintView = (ViewGroup) LayoutInflater.from(getContext()).inflate(
                    R.layout.layout_common_hint_image_text, this, false);
            addView(hintView);
        } else if (hintView.getParent() == null) {
            addView(hintView);
        }

        // This also reverses the GONE set by setPageData.
        hintView.setVisibility(VISIBLE);
    }

    public void setLinesVisible(boolean visible) {
        pageView.dispatchLineVisibility(visible);
    }
}
