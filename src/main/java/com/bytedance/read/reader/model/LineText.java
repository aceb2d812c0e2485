package com.bytedance.read.reader.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.FrameLayout;

import com.bytedance.read.reader.ReaderSettings;

/**
 * A line of chapter text. Its height is descent - ascent of its text size; it is drawn at that
 * size in the theme's text colour of the moment it is drawn.
 */
public class LineText extends Line {
    private String text = "";
    private float textSize;
    private float ascent;
    private float descent;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setAscent(float ascent) {
        this.ascent = ascent;
    }

    public void setDescent(float descent) {
        this.descent = descent;
    }

    @Override
    public float getMeasuredHeight() {
        return descent - ascent;
    }

    @Override
    public void render(FrameLayout parentView, Canvas canvas, Paint paint) {
        paint.setTextSize(textSize);
        paint.setColor(ReaderSettings.getInstance().getTextColor());
        canvas.drawText(text, getRectF().left, getRectF().top - ascent, paint);
    }
}
