/*
 * Reserves a fixed-height line on a reader page and fills it lazily with a line taken from a
 * LineSource. The first call to getRealLine, reached through getView, render or onVisible, pulls
 * at most once. On each access the pulled line is given this wrapper's rect, and it receives the
 * render, visibility and recycle calls.
 */
package com.bytedance.read.ad;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.read.reader.model.Line;

/**
 * A fixed-height inline slot of a reader page (style 2). The line it shows is pulled from its
 * LineSource the first time the slot is rendered or shown; view, visibility and recycling are
 * handed on to that line.
 */
public class LineViewWrapper extends Line {
    private final LineSource source;
    private final float height;
    private Line realLine;
    /**
     * Stays true after onRecycle, so a recycled wrapper never pulls again and shows nothing from
     * then on.
     */
    private boolean pulled;

    public LineViewWrapper(LineSource source, float height) {
        this.source = source;
        this.height = height;
        setStyle(2);
    }

    @Nullable
    public Line getRealLine() {
        if (!pulled) {
            pulled = true;
            // A null source or a null answer is remembered as well, so the slot then stays empty
            // without asking again.
            realLine = source == null ? null : source.nextLine();
        }
        if (realLine != null) {
            // Copies the wrapper's layout rect on every access, so the inner line follows any move
            // of the slot.
            realLine.getRectF().set(getRectF());
        }
        return realLine;
    }

    @Override
    public float getMeasuredHeight() {
        // The reserved height does not depend on the inner line, so the page layout is the same
        // whether or not a line arrived.
        return height;
    }

    @Override
    public View getView() {
        Line line = getRealLine();
        return line == null ? null : line.getView();
    }

    @Override
    public void render(FrameLayout parentView, Canvas canvas, Paint paint) {
        Line line = getRealLine();
        if (line != null) {
            line.render(parentView, canvas, paint);
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        Line line = getRealLine();
        if (line != null) {
            line.dispatchVisibility(true);
        }
    }

    @Override
    public void onInVisible() {
        super.onInVisible();
        // Reads the field rather than calling getRealLine, so hiding the slot never triggers a
        // pull.
        if (realLine != null) {
            realLine.dispatchVisibility(false);
        }
    }

    @Override
    public void onRecycle() {
        super.onRecycle();
        if (realLine != null) {
            realLine.onRecycle();
            realLine = null;
        }
    }

    @NonNull
    @Override
    public String getUniqueId() {
        // Empty until a line has been pulled, and empty again after recycling.
        return realLine == null ? "" : realLine.getUniqueId();
    }
}
