/*
 * Inflates the layout itself so its root view can be kept and returned by getContentLayout, then
 * pins the window to the bottom edge at full width and content height.
 */
package com.bytedance.read.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.bytedance.read.R;

/**
 * Dialog that slides up from the bottom of the screen, full width, holding a picker layout.
 */
public class PickerDialog extends Dialog {

    private View contentLayout;

    public PickerDialog(Context context) {
        super(context, R.style.DialogTheme);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with no parent, so the root's own layout attributes are not applied;
        // getContentLayout returns null until this has run.
        contentLayout = LayoutInflater.from(getContext()).inflate(layoutResID, null);
        super.setContentView(contentLayout);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public View getContentLayout() {
        return contentLayout;
    }
}
