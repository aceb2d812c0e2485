package com.bytedance.read.base.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Starting screens from any context; the work is in {@link DensityUtils#startActivity}.
 */
public class ContextUtils {

    public static void startActivity(Context context, Intent intent) {
        DensityUtils.startActivity(context, intent);
    }
}
