/*
 * Shows a short toast centred on screen, built from an inflated custom layout whose text view
 * carries the message, using the application context.
 */
package com.bytedance.read.util;

import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.read.R;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.base.log.Logger2;

public class ToastUtils {

    public static void showToast(String msg) {
        if (Looper.myLooper() == null) {
            // 没有looper的线程无法弹toast，直接返回
            Logger2.warn("没有looper的线程无法弹出toast, thread = %s", Thread.currentThread());
            return;
        }
        View viewToast = LayoutInflater.from(AppUtils.getApplication()).inflate(R.layout.layout_text_toast, null);
        TextView tvMessage = (TextView) viewToast.findViewById(R.id.tv_toast_message);
        tvMessage.setText(msg);
        // Each call creates a new Toast, so quick successive calls queue several toasts instead of
        // updating one.
        Toast toast = new Toast(AppUtils.getApplication());
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(viewToast);
        toast.show();
    }
}
