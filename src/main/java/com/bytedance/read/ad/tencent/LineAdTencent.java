/*
 * Wraps one native express ad view as a reader Line so an ad can sit on a page among text lines.
 * The constructor places the ad inside a FrameLayout wrapper with a 330dp minimum height, and that
 * height is also the line's measured height. render attaches the wrapper to the page's FrameLayout
 * when it is not already there, then asks the ad to render. onRecycle destroys the ad view.
 */
package com.bytedance.read.ad.tencent;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.read.base.utils.DensityUtils;
import com.bytedance.read.reader.model.Line;
import com.bytedance.read.util.ViewUtils;
import com.qq.e.ads.nativ.NativeExpressADView;

public class LineAdTencent extends Line {
    private final NativeExpressADView expressADView;
    private final FrameLayout adViewWrapper;

    public LineAdTencent(NativeExpressADView ad, int style) {
        expressADView = ad;
        adViewWrapper = new FrameLayout(ad.getContext());

        setStyle(style);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        // Style 2 puts 20dp margins on both sides of the ad inside the wrapper; with any other
        // style the ad fills the wrapper's width.
        if (style == 2) params.leftMargin = params.rightMargin = DensityUtils.dpToPx(ad.getContext(), 20.f);
        adViewWrapper.addView(ad, params);

        // getMeasuredHeight reports this minimum height, so the page reserves 330dp for the ad
        // whatever size its content ends up.
        adViewWrapper.setMinimumHeight(DensityUtils.dpToPx(ad.getContext(), 330));
    }

    @Override
    public float getMeasuredHeight() {
        return adViewWrapper.getMinimumHeight();
    }

    @Override
    @Nullable
    public View getView() {
        return adViewWrapper;
    }

    @Override
    public void render(FrameLayout parent, Canvas canvas, Paint paint) {
        View view = getView();
        if (view == null) return;
        // The view is moved only when it belongs to another parent, so rendering again on the same
        // page does not remove and re-add it.
        if (view.getParent() != parent) {
            ViewUtils.removeFromParent(view);
            FrameLayout.LayoutParams params;
            // Existing FrameLayout params are reused unchanged, including their top margin; only
            // new params take their top margin from this line's rect.
            if (view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                params = (FrameLayout.LayoutParams) view.getLayoutParams();
            } else {
                params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.topMargin = (int) getRectF().top;
            }
            parent.addView(view, params);
        }
        expressADView.render();
    }

    @Override
    public void onRecycle() {
        super.onRecycle();
        expressADView.destroy();
    }

    @NonNull
    @Override
    public String getUniqueId() {
        // Every ad line returns the same id, so this id does not tell one ad line from another.
        return "GDT";
    }
}
