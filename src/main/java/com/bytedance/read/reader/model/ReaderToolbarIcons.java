package com.bytedance.read.reader.model;

import android.support.annotation.DrawableRes;

/**
 * Drawable ids of the reader menu's top bar for one theme.
 */
public class ReaderToolbarIcons {
    private final int backIcon;
    private final int reportErrorIcon;

    public ReaderToolbarIcons(@DrawableRes int backIcon, @DrawableRes int reportErrorIcon) {
        this.backIcon = backIcon;
        this.reportErrorIcon = reportErrorIcon;
    }

    public int getBackIcon() {
        return backIcon;
    }

    public int getReportErrorIcon() {
        return reportErrorIcon;
    }
}
