/*
 * A RelativeLayout that shows its children only inside a shape and optionally outlines that shape
 * with a stroke. The shape is either a rounded rectangle with separate corner radii or a circle
 * fitted to the padded area, and touches outside it do not reach the children. onSizeChanged
 * rebuilds the clip path and touch region from the size and padding. dispatchDraw and
 * onInterceptTouchEvent rely on them, so both expect a size change to have happened first.
 */
package com.bytedance.read.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.bytedance.read.R;

public class RoundRelativeLayout extends RelativeLayout {

    private Path clipPath;

    private RectF contentRect;

    private Region touchRegion;

    private RectF canvasRect;

    private Paint paint;

    private Region pathBounds;

    private int strokeWidth;

    private int strokeColor;

    /**
     * Eight values in Path.addRoundRect order: x,y pairs for top-left, top-right, bottom-right and
     * bottom-left.
     */
    private float[] cornerRadii = new float[8];

    private boolean circle = false;

    private int offset = 10;

    private PorterDuffXfermode dstInXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

    private PorterDuffXfermode srcOverXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);

    public RoundRelativeLayout(Context context) {
        this(context, null);
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by index, so the numbers must match the attribute order of the
        // RCRelativeLayout styleable. Each corner falls back to the shared radius, and an
        // exception during reading is swallowed, leaving the remaining defaults.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RCRelativeLayout);
        int cornerTopLeft = 0;
        int cornerTopRight = 0;
        int cornerBottomRight = 0;
        int cornerBottomLeft = 0;
        try {
            circle = a.getBoolean(0, false);
            this.strokeColor = a.getColor(6, -1);
            this.strokeWidth = a.getDimensionPixelSize(7, 0);
            int radius = a.getDimensionPixelSize(1, 0);
            cornerTopLeft = a.getDimensionPixelSize(4, radius);
            cornerTopRight = a.getDimensionPixelSize(5, radius);
            cornerBottomLeft = a.getDimensionPixelSize(2, radius);
            cornerBottomRight = a.getDimensionPixelSize(3, radius);
        } catch (Exception ignore) {
        }
        a.recycle();
        cornerRadii[0] = cornerRadii[1] = cornerTopLeft;
        cornerRadii[2] = cornerRadii[3] = cornerTopRight;
        cornerRadii[4] = cornerRadii[5] = cornerBottomRight;
        cornerRadii[6] = cornerRadii[7] = cornerBottomLeft;
        pathBounds = new Region();
        clipPath = new Path();
        contentRect = new RectF();
        touchRegion = new Region();
        canvasRect = new RectF();
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        contentRect.left = getPaddingLeft();
        contentRect.top = getPaddingTop();
        contentRect.right = w - getPaddingRight();
        contentRect.bottom = h - getPaddingBottom();
        clipPath.reset();
        if (circle) {
            // The circle takes half the shorter padded side but is centred on the whole view: a
            // 200x100 view with no padding gets radius 50 at (100, 50).
            float radius = contentRect.width() >= contentRect.height() ?
                    contentRect.height() / 2 : contentRect.width() / 2;
            PointF center = new PointF(w / 2, h / 2);
            clipPath.addCircle(center.x, center.y, radius, Path.Direction.CW);
            clipPath.moveTo(-offset, -offset);
            clipPath.moveTo(w + offset, h + offset);
        } else {
            clipPath.addRoundRect(contentRect, cornerRadii, Path.Direction.CW);
        }
        // Clipping the path to the padded rectangle makes contains() below true only inside the
        // shape.
        pathBounds.set((int) contentRect.left, (int) contentRect.top, (int) contentRect.right, (int) contentRect.bottom);
        touchRegion.setPath(clipPath, pathBounds);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvasRect.set(0, 0, canvas.getWidth(), canvas.getHeight());
        // Children render into an offscreen layer, so the DST_IN pass below masks only them and
        // not what lies behind this view.
        canvas.saveLayer(canvasRect, null, Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);
        if (strokeWidth > 0) {
            paint.setXfermode(srcOverXfermode);
            // The stroke is centred on the path at double width; the mask then removes the outer
            // half, leaving strokeWidth visible inside the shape.
            paint.setStrokeWidth(strokeWidth * 2);
            paint.setColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(clipPath, paint);
        }
        // DST_IN keeps layer pixels only where the filled path is drawn, cutting away everything
        // outside the shape.
        paint.setXfermode(dstInXfermode);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(clipPath, paint);
        canvas.restore();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true intercepts touches outside the shape, so children never receive them.
        if (!touchRegion.contains((int) event.getX(), (int) event.getY())) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

}
