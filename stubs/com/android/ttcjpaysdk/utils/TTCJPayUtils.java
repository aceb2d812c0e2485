package com.android.ttcjpaysdk.utils;

import android.content.Context;
import android.os.SystemClock;
import android.widget.Toast;

/**
 * Stand-in for the pay SDK's helpers: toast, dp to px, and a guard against double taps.
 */
public class TTCJPayUtils {

    private static final long CLICK_INTERVAL_MS = 500;
    private static long lastClickTime = -CLICK_INTERVAL_MS;

    /** The plain SDK has one toast style; toastStyle is not told apart. */
    public static void showToast(Context context, String msg, int toastStyle) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static int dipToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** False for a tap within 500 ms of the last accepted one. */
    public static synchronized boolean isClickValid() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < CLICK_INTERVAL_MS) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
