/*
 * Static helpers for the player. formatTime turns milliseconds into a minutes:seconds string.
 * setImmersiveMode sets a view's system UI flags, chosen by the API level that is read once into
 * SDK_VERSION.
 */
package com.ss.android.videoweb.sdk.util;

import android.os.Build;
import android.view.View;

public class VideoUtils {
    private static final int SDK_VERSION = Build.VERSION.SDK_INT;

    /**
     * Formats a elapsed time in milliseconds to a String.
     * The format will always includes minutes and seconds, eg.: 10:45.
     * @param millis milliseconds to format
     * @return a String representing elapsed time
     */
    public static String formatTime(long millis) {
        StringBuilder sb = new StringBuilder();

        // Minutes come from the full value before the hour wrap on the next line. For 3725000 ms
        // that is 62 minutes; the remainder of 125000 leaves 5 seconds, giving "62:05". Negative
        // input falls into the padding branches and gives "00:00".
        long minute = millis / 60000;
        millis %= 60 * 60 * 1000;
        long seconds = millis % 60000 / 1000;
        // Below 10, minutes and seconds are padded to two digits, so 0 becomes "00".
        if (minute >= 10) {
            sb.append(minute);
        } else if (minute > 0) {
            sb.append(0);
            sb.append(minute);
        } else {
            sb.append(0);
            sb.append(0);
        }
        sb.append(":");
        if (seconds >= 10) {
            sb.append(seconds);
        } else if (seconds > 0) {
            sb.append(0);
            sb.append(seconds);
        } else {
            sb.append(0);
            sb.append(0);
        }
        return sb.toString();
    }

    public static void setImmersiveMode(View decorView, boolean show) {
        if (decorView == null) {
            return;
        }
        // true clears every flag, which brings the bars back. false hides both bars in immersive
        // mode from KitKat on, uses fullscreen plus low profile from Jelly Bean, and uses only low
        // profile on older levels.
        if (show) {
            decorView.setSystemUiVisibility(0);
        } else {
            if (SDK_VERSION >= Build.VERSION_CODES.KITKAT) {
                decorView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE);

            } else if (SDK_VERSION >= Build.VERSION_CODES.JELLY_BEAN) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE);

            } else {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }
        }
    }
}
