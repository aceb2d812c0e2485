package com.ss.android.common.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the maker's common library ToastUtils: a short system toast.
 */
public class ToastUtils {

    public static void showToast(Context context, int textRes) {
        Toast.makeText(context, textRes, Toast.LENGTH_SHORT).show();
    }
}
