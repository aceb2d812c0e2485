package com.bytedance.read.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * Status bar helpers by window; the vendor variants and the height live in {@link ScreenUtils}.
 */
public class StatusBarUtils {

    /** Whether the standard light-status-bar flag exists (API 23+). */
    public static boolean isDarkIconFlagSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isSupported() {
        return isDarkIconFlagSupported();
    }

    /** Dark status bar icons for a light page when light is true. */
    public static void setStatusBarMode(boolean light, Window window) {
        if (!isDarkIconFlagSupported() || window == null) {
            return;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static boolean setTranslucentStatusBar(Activity activity, boolean lightMode) {
        return ScreenUtils.setTransparentStatusBar(activity, lightMode);
    }

    public static int getStatusBarHeight(Context context) {
        return ScreenUtils.getStatusBarHeight(context);
    }
}
