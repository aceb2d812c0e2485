/*
 * An immutable set of four drawable resource ids, one for each bottom button of the reader menu,
 * so that one object describes one theme.
 */
package com.bytedance.read.reader.model;

import android.support.annotation.DrawableRes;

/**
 * Drawable ids of the reader menu's bottom buttons for one theme.
 */
public class ReaderMenuIcons {
    private final int catalogIcon;
    private final int listenIcon;
    private final int dayModeIcon;
    private final int settingIcon;

    public ReaderMenuIcons(@DrawableRes int catalogIcon, @DrawableRes int listenIcon, @DrawableRes int dayModeIcon, @DrawableRes int settingIcon) {
        this.catalogIcon = catalogIcon;
        this.listenIcon = listenIcon;
        this.dayModeIcon = dayModeIcon;
        this.settingIcon = settingIcon;
    }

    public int getCatalogIcon() {
        return catalogIcon;
    }

    public int getListenIcon() {
        return listenIcon;
    }

    public int getDayModeIcon() {
        return dayModeIcon;
    }

    public int getSettingIcon() {
        return settingIcon;
    }
}
