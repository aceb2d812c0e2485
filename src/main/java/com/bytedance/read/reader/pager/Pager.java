package com.bytedance.read.reader.pager;

import android.app.Activity;
import android.view.View;

import com.bytedance.read.base.Recyclable;

/**
 * The data side of a FramePager: three page views (previous, current, next) and how to move
 * between them.
 */
public abstract class Pager implements Recyclable {
    /**
     * Status of a normal page; subclasses report others (2 no page, 3 loading, 4 book end, 5 ad).
     */
    public static final int STATUS_NORMAL = 1;

    private final Activity activity;

    public Pager(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * The frame is shown again or its theme changed.
     */
    public void onVisible() {
    }

    public abstract View getCurrentView();

    public abstract View getNextView();

    public abstract View getPreviousView();

    public abstract boolean hasPreviousPage();

    public abstract boolean hasNextPage();

    public int getPageStatus() {
        return STATUS_NORMAL;
    }

    /**
     * Moves one page on; the returned pager is the one to show.
     */
    public abstract Pager flipToNext();

    public abstract Pager flipToPrevious();

    /**
     * Called by FramePager after each turn and whenever it shows this pager.
     */
    public void notifyPageChanged() {
    }

    @Override
    public void onRecycle() {
    }
}
