/*
 * Draws a red pill with centered white text as a drawable whose intrinsic width follows the text;
 * setText swaps the text and asks the host to redraw.
 */
package com.bytedance.read.reader.speech;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Seek bar thumb of the audio screen: a pill with the text "position/duration" on it.
 */
class TimeLabel extends Drawable {
    static final int THUMB_OFFSET = 0;

    /**
     * Sizes below are in dp scaled by the system density: with density 2, a text measuring 60 px
     * gives an intrinsic width of 60 + 32 = 92 px and a height of 36 px.
     */
    private final float density = Resources.getSystem().getDisplayMetrics().density;
    private final Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text;

    TimeLabel(String text) {
        background.setColor(0xFFF85959);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(10 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        this.text = text;
    }

    void setText(String text) {
        this.text = text;
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) (textPaint.measureText(text) + 16 * density);
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) (18 * density);
    }

    @Override
    public void draw(Canvas canvas) {
        RectF bounds = new RectF(getBounds());
        // A corner radius of half the height makes both ends fully round.
        canvas.drawRoundRect(bounds, bounds.height() / 2, bounds.height() / 2, background);
        // ascent is negative and descent positive, so this centers the glyphs vertically: with
        // ascent -20 and descent 5 the baseline sits 7.5 px below the center.
        float baseline = bounds.centerY() - (textPaint.ascent() + textPaint.descent()) / 2;
        canvas.drawText(text, bounds.centerX(), baseline, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        background.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        background.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
