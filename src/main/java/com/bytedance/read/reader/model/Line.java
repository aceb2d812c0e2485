package com.bytedance.read.reader.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.read.base.Recyclable;

/**
 * One laid-out row of a reader page: a text line, or a line that shows a view (ads, book end).
 * Style 1 is a text line, 2 an inline view line, 3 a line that fills a whole page.
 */
public abstract class Line implements Recyclable {
    private final RectF rectF = new RectF();
    private float marginTop;
    private float marginBottom;
    private int style = 1;
    private boolean visible;

    public abstract float getMeasuredHeight();

    /**
     * Draws the line into the page, or attaches its view to parentView.
     */
    public abstract void render(FrameLayout parentView, Canvas canvas, Paint paint);

    /**
     * Null for lines that only draw.
     */
    public View getView() {
        return null;
    }

    public void onVisible() {
    }

    public void onInVisible() {
    }

    /**
     * Calls onVisible or onInVisible only when the state flips.
     */
    public void dispatchVisibility(boolean isVisible) {
        if (visible == isVisible) {
            return;
        }
        visible = isVisible;
        if (isVisible) {
            onVisible();
        } else {
            onInVisible();
        }
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public void onRecycle() {
    }

    @NonNull
    public String getUniqueId() {
        return "";
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public RectF getRectF() {
        return rectF;
    }

    public void setLeftTop(float left, float top, float width) {
        rectF.set(left, top, left + width, top + getMeasuredHeight());
    }

    public float getMarginTop() {
        return marginTop;
    }

    public float getMarginBottom() {
        return marginBottom;
    }

    public void setMarginBottom(float marginBottom) {
        this.marginBottom = marginBottom;
    }

    public void setVerticalMargin(float margin) {
        this.marginTop = margin;
        this.marginBottom = margin;
    }

    public float totalHeight() {
        return marginTop + getMeasuredHeight() + marginBottom;
    }
}
