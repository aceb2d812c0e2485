package com.bytedance.polaris.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * The short toast that tells the user what a task earned.
 */
public class RewardToast {
    public static void show(Context context, String text) {
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }
}
