/*
 * Holds rounding, elevation, outline, border and background settings for a host view that it
 * reaches only through a weak reference, and applies them to that view. The radius and side
 * setters all lead into applyStyle, which stores the values and, on API 21 and later, sets the
 * view's elevation, installs a ViewOutlineProvider and turns clipping to that outline on or off.
 * drawBorders and drawBackground paint borders, a stroke and, below API 21, a fill-colored corner
 * mask onto a canvas passed in by the caller. The clamp methods rewrite measure specs against
 * stored size limits.
 */
package com.bytedance.read.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import java.lang.ref.WeakReference;

public class RoundLayoutHelper implements IQMUILayout {

    private Context context;
    private int radius;//圆角半径
    /**
     * Per-corner radii in Path.addRoundRect order (x,y pairs for top-left, top-right,
     * bottom-right, bottom-left); null means every corner uses radius.
     */
    private float[] radii;
    /**
     * 1 to 4 round only the bottom, left, top or right pair of corners; 0 or any other value
     * rounds all four corners.
     */
    private int roundSide;//圆角方向
    private boolean drawOverShadow;
    private Paint paint;//绘制圆角矩形背景的画笔
    /**
     * DST_OUT erases the destination wherever the paint draws; drawBackground uses it to cut the
     * rounded shape out of a fill layer.
     */
    private PorterDuffXfermode xfermode;
    private Paint borderPaint;//边界绘制画笔
    private RectF rect;//绘制的矩形
    private int maxWidth = 0;//最大宽度
    private int maxHeight = 0;//最大高度
    private int minWidth = 0;//最小宽度
    private int minHeight = 0;//最小高度
    /**
     * Held weakly so this helper does not keep the view alive; methods that read it return without
     * effect once the view has been collected.
     */
    private WeakReference<View> viewRef;
    /**
     * A border width of 0 turns that edge off; an alpha of 255 leaves the border color's own alpha
     * in place.
     */
    private int topBorderWidth = 0, topBorderColor, topBorderStartInset = 0, topBorderEndInset = 0, topBorderAlpha = 255;
    private int bottomBorderWidth = 0, bottomBorderColor, bottomBorderStartInset = 0, bottomBorderEndInset = 0, bottomBorderAlpha = 255;
    private int leftBorderWidth = 0, leftBorderColor, leftBorderStartInset = 0, leftBorderEndInset = 0, leftBorderAlpha = 255;
    private int rightBorderWidth = 0, rightBorderColor, rightBorderStartInset = 0, rightBorderEndInset = 0, rightBorderAlpha = 255;
    private int elevation = 0;//阴影/elevation
    private int shadowColor = Color.BLACK;
    private float shadowAlpha;
    private boolean includePadding = false;
    private int outlineInsetLeft = 0, outlineInsetRight = 0, outlineInsetTop = 0, outlineInsetBottom = 0;
    private Path path;
    private int strokeWidth = 1;
    private int fillColor = Color.TRANSPARENT;
    private int strokeColor = Color.TRANSPARENT;

    /**
     * Applying radius 0 here installs the first outline provider with elevation 0 and clipping
     * off; roundSide and shadowAlpha still hold their defaults of 0.
     */
    public RoundLayoutHelper(Context context, AttributeSet attrs, int defStyle, View view) {
        this.path = new Path();
        this.drawOverShadow = true;
        this.context = context;
        viewRef = new WeakReference(view);
        this.paint = new Paint();
        this.paint.setAntiAlias(true);// 抗锯齿
        this.xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        this.rect = new RectF();
        this.applyRadiusSide(0, this.roundSide, 0, this.shadowAlpha);
    }

    /**
     * Takes effect only on API 21+ with the view still present; otherwise the flag stays
     * unchanged. Invalidating the outline reruns getOutline, whose unrounded branch then also
     * insets by the view's padding.
     */
    public void setIncludePadding(boolean includePadding) {
        View view = this.viewRef.get();
        if (supportsOutline()) {
            if (view != null) {
                this.includePadding = includePadding;
                view.invalidateOutline();
            }
        }
    }

    public int getElevation() {
        return this.elevation;
    }

    public float getShadowAlpha() {
        return this.shadowAlpha;
    }

    public int getShadowColor() {
        return this.shadowColor;
    }

    public void setDrawOverShadow(boolean drawOverShadow) {
        this.drawOverShadow = drawOverShadow;
        this.applyElevation();
    }

    public void setElevation(int elevation) {
        if (this.elevation != elevation) {
            this.elevation = elevation;
            this.applyElevation();
        }
    }

    public void setShadowAlpha(float shadowAlpha) {
        if (this.shadowAlpha != shadowAlpha) {
            this.shadowAlpha = shadowAlpha;
            this.applyElevation();
        }
    }

    public void setShadowColor(int shadowColor) {
        if (this.shadowColor != shadowColor) {
            this.shadowColor = shadowColor;
            this.onShadowColorChanged(this.shadowColor);
        }
    }

    /**
     * Pushes the stored elevation to the view and invalidates the outline so getOutline runs again
     * with the current shadow alpha; no effect before API 21 or once the view is gone.
     */
    private void applyElevation() {
        if (supportsOutline()) {
            View view = this.viewRef.get();
            if (view != null) {
                if (this.elevation == 0) {
                    view.setElevation(0.0F);
                } else {
                    view.setElevation((float) this.elevation);
                }
                view.invalidateOutline();
            }
        }
    }

    private void onShadowColorChanged(int shadowColor) {
    }

    /**
     * An unchanged side does nothing; otherwise applyRadiusSide stores the new side and reapplies
     * the current radius and elevation.
     */
    public void setRoundSide(int roundSide) {
        if (this.roundSide != roundSide) {
            this.applyRadiusSide(this.radius, roundSide, this.elevation, this.shadowAlpha);
        }
    }

    public int getRoundSide() {
        return this.roundSide;
    }

    public void setRadius(int radius) {
        if (this.radius != radius) {
            this.applyRadius(radius, this.elevation, this.shadowAlpha);
        }
    }

    public int getRadius() {
        return this.radius;
    }

    public void applyRadius(int radius, int elevation, float shadowAlpha) {
        this.applyRadiusSide(radius, this.roundSide, elevation, shadowAlpha);
    }

    public void applyRadiusSide(int radius, int side, int elevation, float shadowAlpha) {
        this.applyStyle(radius, side, elevation, this.shadowColor, shadowAlpha);
    }

    /**
     * Stores every style value, then on API 21+ sets elevation, a fresh outline provider and
     * clipping, and finally invalidates so the next draw uses them. If the view has been
     * collected, nothing is stored at all.
     */
    public void applyStyle(final int radius, int side, int elevation, int shadowColor, float shadowAlpha) {
        View view = this.viewRef.get();
        if (view != null) {
            this.radius = radius;
            this.roundSide = side;
            if (this.radius > 0) {

                // Example with radius 12 and side 1: radii becomes {0,0,0,0,12,12,12,12}, curving
                // only bottom-right and bottom-left; side 2 curves the left pair, 3 the top pair
                // and 4 the right pair.
                if (side == 1) {
                    this.radii = new float[]{0, 0, 0, 0, radius, radius, radius, radius};
                } else if (side == 2) {
                    this.radii = new float[]{radius, radius, 0, 0, 0, 0, radius, radius};
                } else if (side == 3) {
                    this.radii = new float[]{radius, radius, radius, radius, 0, 0, 0, 0};
                } else if (side == 4) {
                    this.radii = new float[]{0, 0, radius, radius, radius, radius, 0, 0};
                } else {
                    this.radii = null;
                }
            }

            this.elevation = elevation;
            this.shadowAlpha = shadowAlpha;
            this.shadowColor = shadowColor;
            if (supportsOutline()) {
                // A view with isRounded true gets elevation 0, so it casts no shadow from its
                // outline, which getOutline stretches past one edge.
                if (elevation != 0 && !this.isRounded()) {
                    view.setElevation((float) elevation);
                } else {
                    view.setElevation(0.0F);
                }

                this.onShadowColorChanged(shadowColor);
                // The provider reads the helper's fields when it is called, so later changes only
                // need invalidateOutline to take effect.
                view.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    @TargetApi(21)
                    public void getOutline(View view, Outline outline) {
                        int viewRight = view.getWidth();
                        int viewBottom = view.getHeight();
                        int left = 0;
                        int top = 0;
                        // Nothing is set on the outline while the view has zero width or height.
                        if (viewRight != 0 && viewBottom != 0) {
                            if (RoundLayoutHelper.this.isRounded()) {
                                // For one-sided rounding the round rect is pushed out by radius
                                // past the edge that must stay square, so the corners on that edge
                                // fall outside the view and are clipped away. Example: side 4,
                                // radius 12 on a 100x40 view gives (-12, 0, 100, 40), leaving only
                                // the right corners curved.
                                if (RoundLayoutHelper.this.roundSide == 4) {
                                    left = 0 - RoundLayoutHelper.this.radius;
                                } else if (RoundLayoutHelper.this.roundSide == 1) {
                                    top = 0 - RoundLayoutHelper.this.radius;
                                } else if (RoundLayoutHelper.this.roundSide == 2) {
                                    viewRight += RoundLayoutHelper.this.radius;
                                } else if (RoundLayoutHelper.this.roundSide == 3) {
                                    viewBottom += RoundLayoutHelper.this.radius;
                                }
                                outline.setRoundRect(left, top, viewRight, viewBottom, (float) RoundLayoutHelper.this.radius);
                            } else {
                                // Otherwise the outline is shrunk by the outline insets and, if
                                // includePadding is set, by the padding; each Math.max keeps the
                                // bottom or right edge at least one pixel past the top or left.
                                top = RoundLayoutHelper.this.outlineInsetTop;
                                viewBottom = Math.max(top + 1, viewBottom - RoundLayoutHelper.this.outlineInsetBottom);
                                left = RoundLayoutHelper.this.outlineInsetLeft;
                                viewRight -= RoundLayoutHelper.this.outlineInsetRight;
                                if (RoundLayoutHelper.this.includePadding) {
                                    left += view.getPaddingLeft();
                                    top += view.getPaddingTop();
                                    viewRight = Math.max(left + 1, viewRight - view.getPaddingRight());
                                    viewBottom = Math.max(top + 1, viewBottom - view.getPaddingBottom());
                                }

                                float alpha = RoundLayoutHelper.this.shadowAlpha;
                                // Shadow alpha applies only while an elevation is set; with
                                // elevation 0 the outline stays fully opaque.
                                outline.setAlpha(RoundLayoutHelper.this.elevation == 0 ? 1.0F : alpha);
                                // In this branch a positive radius means roundSide is 0, so all
                                // four corners are rounded.
                                if (RoundLayoutHelper.this.radius <= 0) {
                                    outline.setRect(left, top, viewRight, viewBottom);
                                } else {
                                    outline.setRoundRect(left, top, viewRight, viewBottom, (float) RoundLayoutHelper.this.radius);
                                }
                            }

                        }
                    }
                });
                // Any positive radius crops the view's drawing to the outline, including the
                // stretched one-sided shapes.
                view.setClipToOutline(radius > 0);
            }
            view.invalidate();
        }
    }

    /**
     * True only for one-sided rounding, meaning a positive radius with a non-zero roundSide; a
     * radius with side 0 rounds every corner yet returns false.
     */
    public boolean isRounded() {
        return this.radius > 0 && this.roundSide != 0;
    }

    public void setTopBorderAlpha(int alpha) {
        this.topBorderAlpha = alpha;
    }

    public void setBottomBorderAlpha(int alpha) {
        this.bottomBorderAlpha = alpha;
    }

    public void setLeftBorderAlpha(int alpha) {
        this.leftBorderAlpha = alpha;
    }

    public void setRightBorderAlpha(int alpha) {
        this.rightBorderAlpha = alpha;
    }

    /**
     * Elevation, outline providers and setClipToOutline need API 21; below it only the canvas
     * drawing applies.
     */
    public static boolean supportsOutline() {
        return Build.VERSION.SDK_INT >= 21;
    }

    /**
     * 1073741824 is MeasureSpec.EXACTLY. If the spec is not exact and the desired width is below
     * minWidth, it becomes EXACTLY minWidth: with minWidth 100, desired 80 and AT_MOST 300 this
     * yields EXACTLY 100. An exact spec is returned unchanged.
     */
    public int clampMinWidth(int widthMeasureSpec, int desiredWidth) {
        if (View.MeasureSpec.getMode(widthMeasureSpec) != 1073741824 && desiredWidth < this.minWidth) {
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(this.minWidth, 1073741824);
        }

        return widthMeasureSpec;
    }

    public int clampMinHeight(int heightMeasureSpec, int desiredHeight) {
        if (View.MeasureSpec.getMode(heightMeasureSpec) != 1073741824 && desiredHeight < this.minHeight) {
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(this.minHeight, 1073741824);
        }

        return heightMeasureSpec;
    }

    /**
     * -2147483648 is MeasureSpec.AT_MOST. With a positive maxWidth, a larger spec size is cut
     * down: AT_MOST 500 with maxWidth 200 becomes AT_MOST 200, and any other mode with size 500
     * becomes EXACTLY 200. A maxWidth of 0 turns the clamp off.
     */
    public int clampMaxWidth(int widthMeasureSpec) {
        if (this.maxWidth > 0) {
            if (View.MeasureSpec.getSize(widthMeasureSpec) > this.maxWidth) {
                if (View.MeasureSpec.getMode(widthMeasureSpec) == -2147483648) {
                    widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(this.maxWidth, -2147483648);
                } else {
                    widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(this.maxWidth, 1073741824);
                }
            }
        }

        return widthMeasureSpec;
    }

    public int clampMaxHeight(int heightMeasureSpec) {
        if (this.maxHeight > 0) {
            if (View.MeasureSpec.getSize(heightMeasureSpec) > this.maxHeight) {
                if (View.MeasureSpec.getMode(heightMeasureSpec) == -2147483648) {
                    heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(this.maxWidth, -2147483648);
                } else {
                    heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(this.maxWidth, 1073741824);
                }
            }
        }

        return heightMeasureSpec;
    }

    public void setStrokeColor(@ColorInt int borderColor) {
        this.strokeColor = borderColor;
    }

    public void setStrokeWidth(int borderWidth) {
        this.strokeWidth = borderWidth;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        View view = this.viewRef.get();
        if (view != null) {
            view.invalidate();
        }
    }

    /**
     * Draws each edge with a positive width as one line. The Paint is created on first need and
     * then reused, with width and color reset for each edge.
     */
    public void drawBorders(Canvas canvas, int viewWidth, int viewHeight) {
        if (this.borderPaint == null && (this.topBorderWidth > 0 || this.bottomBorderWidth > 0 || this.leftBorderWidth > 0 || this.rightBorderWidth > 0)) {
            this.borderPaint = new Paint();
        }

        float center;
        if (this.topBorderWidth > 0) {
            this.borderPaint.setStrokeWidth((float) this.topBorderWidth);
            this.borderPaint.setColor(this.topBorderColor);
            // setColor has just taken alpha from the color, so this overrides it only when a
            // border alpha below 255 was set.
            if (this.topBorderAlpha < 255) {
                this.borderPaint.setAlpha(this.topBorderAlpha);
            }

            // Centering a line at half the stroke width keeps the whole stroke inside the top
            // edge: width 4 draws at y = 2 and covers 0 to 4.
            center = (float) ((double) ((float) this.topBorderWidth) * 1.0D / 2.0D);
            canvas.drawLine((float) this.topBorderStartInset, center, (float) (viewWidth - this.topBorderEndInset), center, this.borderPaint);
        }

        if (this.bottomBorderWidth > 0) {
            this.borderPaint.setStrokeWidth((float) this.bottomBorderWidth);
            this.borderPaint.setColor(this.bottomBorderColor);
            if (this.bottomBorderAlpha < 255) {
                this.borderPaint.setAlpha(this.bottomBorderAlpha);
            }

            // Mirrors the top edge from the bottom, floored to a whole pixel: height 100 and width
            // 3 give floor(98.5) = 98.
            center = (float) Math.floor((double) ((float) viewHeight - (float) this.bottomBorderWidth * 1.0F / 2.0F));
            canvas.drawLine((float) this.bottomBorderStartInset, center, (float) (viewWidth - this.bottomBorderEndInset), center, this.borderPaint);
        }

        if (this.leftBorderWidth > 0) {
            this.borderPaint.setStrokeWidth((float) this.leftBorderWidth);
            this.borderPaint.setColor(this.leftBorderColor);
            if (this.leftBorderAlpha < 255) {
                this.borderPaint.setAlpha(this.leftBorderAlpha);
            }

            center = 0.0F;
            canvas.drawLine(0.0F, (float) this.leftBorderStartInset, center, (float) (viewHeight - this.leftBorderEndInset), this.borderPaint);
        }

        if (this.rightBorderWidth > 0) {
            this.borderPaint.setStrokeWidth((float) this.rightBorderWidth);
            this.borderPaint.setColor(this.rightBorderColor);
            if (this.rightBorderAlpha < 255) {
                this.borderPaint.setAlpha(this.rightBorderAlpha);
            }

            center = (float) viewWidth;
            canvas.drawLine(center, (float) this.rightBorderStartInset, center, (float) (viewHeight - this.rightBorderEndInset), this.borderPaint);
        }

    }

    public void drawBackground(Canvas canvas) {
        View view = this.viewRef.get();
        if (view != null) {

            int width = canvas.getWidth();
            int height = canvas.getHeight();
            // Runs only when strokeColor is non-zero, or when radius and fillColor are both
            // non-zero, because && binds tighter than ||. It is skipped while drawOverShadow is
            // set and an elevation shows on API 21+.
            if (this.strokeColor != 0 || this.radius != 0 && this.fillColor != 0) {
                if (!this.drawOverShadow || !supportsOutline() || this.elevation == 0) {
                    if (this.includePadding) {
                        // The rectangle is inset one pixel, plus the padding when includePadding
                        // is set, so a one-pixel stroke centred on it stays on the canvas; a
                        // 100x50 canvas gives (1, 1, 99, 49).
                        this.rect.set((float) (view.getPaddingLeft() + 1), (float) (view.getPaddingTop() + 1), (float) (width - 1 - view.getPaddingRight()), (float) (height - 1 - view.getPaddingBottom()));
                    } else {
                        this.rect.set(1.0F, 1.0F, (float) (width - 1), (float) (height - 1));
                    }

                    // A radius, together with either outline support or a fill color, draws the
                    // rounded shape; otherwise a plain rectangle is stroked.
                    if (this.radius != 0 && (supportsOutline() || this.fillColor != 0)) {
                        int sc;
                        // Below API 21 there is no outline clipping, so rounding is faked. An
                        // offscreen layer is flooded with fillColor, and DST_OUT erases the
                        // rounded shape from it. This leaves fillColor only outside the curve, and
                        // restoring the layer paints those corners over the view.
                        if (!supportsOutline()) {
                            sc = canvas.saveLayer(0.0F, 0.0F, width, height, null, Canvas.ALL_SAVE_FLAG);
                            canvas.drawColor(this.fillColor);
                            this.paint.setColor(this.fillColor);
                            this.paint.setStyle(Paint.Style.FILL);
                            this.paint.setXfermode(this.xfermode);
                            if (this.radii == null) {
                                canvas.drawRoundRect(this.rect, (float) this.radius, (float) this.radius, this.paint);
                            } else {
                                this.drawRoundedPath(canvas, this.rect, this.radii, this.paint);
                            }

                            // The shared paint must lose the xfermode before the stroke below,
                            // which draws normally.
                            this.paint.setXfermode(null);
                            canvas.restoreToCount(sc);
                        }

                        // The stroke follows the same shape: radii for one-sided rounding, the
                        // single radius otherwise.
                        this.paint.setColor(this.strokeColor);
                        this.paint.setStrokeWidth((float) this.strokeWidth);
                        this.paint.setStyle(Paint.Style.STROKE);
                        if (this.radii == null) {
                            canvas.drawRoundRect(this.rect, (float) this.radius, (float) this.radius, this.paint);
                        } else {
                            this.drawRoundedPath(canvas, this.rect, this.radii, this.paint);
                        }
                    } else {
                        // Without a radius, a plain rectangle is stroked with the stroke color
                        // and width.
                        this.paint.setColor(this.strokeColor);
                        this.paint.setStrokeWidth((float) this.strokeWidth);
                        this.paint.setStyle(Paint.Style.STROKE);
                        canvas.drawRect(this.rect, this.paint);
                    }

                }
            }
        }
    }

    /**
     * Path.addRoundRect accepts the eight per-corner radii, which drawRoundRect does not.
     */
    private void drawRoundedPath(Canvas canvas, RectF rect, float[] radii, Paint paint) {
        this.path.reset();
        this.path.addRoundRect(rect, radii, Path.Direction.CW);
        canvas.drawPath(this.path, paint);
    }

}
