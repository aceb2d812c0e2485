package com.bytedance.read.util;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

import com.bytedance.read.base.utils.DensityUtils;

/**
 * Screen size, dp conversion and window brightness. The status-bar height comes from
 * {@link ScreenUtils2}; base.util.ScreenUtils extends this class.
 */
public class ScreenUtils {

    protected ScreenUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        return DensityUtils.dpToPx(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getStatusBarHeight(Context context) {
        return ScreenUtils2.getStatusBarHeight(context);
    }

    /**
     * The window's brightness on a 0..255 scale; while the window follows the system, the system
     * setting.
     */
    public static int getBrightness(Activity activity) {
        float value = activity.getWindow().getAttributes().screenBrightness;
        if (value >= 0) {
            return Math.round(value * 255);
        }
        return Settings.System.getInt(activity.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 125);
    }

    /** Sets the window's brightness from a 0..255 value (at least 1, so the screen stays lit). */
    public static void setBrightness(int brightness, Activity activity) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = Math.max(1, Math.min(255, brightness)) / 255f;
        activity.getWindow().setAttributes(params);
    }
}
