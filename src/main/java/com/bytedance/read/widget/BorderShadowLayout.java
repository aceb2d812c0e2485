package com.bytedance.read.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * White rounded card with a soft shadow around it; its children sit inside the card.
 */
public class BorderShadowLayout extends FrameLayout {

    private final Paint cardPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF cardRect = new RectF();
    private int cornerRadius;
    private int offsetY;
    private int shadowRadius;

    public BorderShadowLayout(Context context) {
        this(context, null);
    }

    public BorderShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        // Shadow layers on shapes are drawn only in software.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        cardPaint.setColor(Color.WHITE);
    }

    /**
     * Card with the given corner radius and a black shadow of the given blur and strength (0..1).
     */
    public void setShadow(int cornerRadius, int shadowRadius, float alpha) {
        setShadow(cornerRadius, 0, shadowRadius, Color.BLACK, alpha);
    }

    /**
     * Card with the given corner radius, shadow shifted down by offsetY, blurred by shadowRadius,
     * in the colour's hue at the given strength (0..1).
     */
    public void setShadow(int cornerRadius, int offsetY, int shadowRadius, int color, float alpha) {
        this.cornerRadius = cornerRadius;
        this.offsetY = offsetY;
        this.shadowRadius = shadowRadius;
        int shadowColor = Color.argb((int) (alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
        cardPaint.setShadowLayer(shadowRadius, 0, offsetY, shadowColor);
        setPadding(shadowRadius, shadowRadius, shadowRadius, shadowRadius + offsetY);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        cardRect.set(shadowRadius, shadowRadius, getWidth() - shadowRadius, getHeight() - shadowRadius - offsetY);
        canvas.drawRoundRect(cardRect, cornerRadius, cornerRadius, cardPaint);
        super.onDraw(canvas);
    }
}
