package com.bytedance.read.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.bytedance.read.R;

/**
 * Small modal dialog with a spinner and a message, shown while work runs.
 */
public class LoadingDialog extends Dialog {

    private final TextView messageView;

    public LoadingDialog(Context context) {
        super(context, R.style.DialogTheme);
        setContentView(R.layout.widget_loading_dialog);
        setCanceledOnTouchOutside(false);
        messageView = findViewById(R.id.tv_loading_message);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
