package com.android.ttcjpaysdk.ttcjpayview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Plain stand-in for the pay SDK's dialog: a Dialog showing the caller's view.
 */
public class TTCJPayCommonDialog extends Dialog {

    public TTCJPayCommonDialog(Context context) {
        super(context);
    }

    public static class TTCJPayCommonDialogBuilder {
        private final Context context;
        private View view;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private DialogInterface.OnCancelListener onCancelListener;

        public TTCJPayCommonDialogBuilder(Context context) {
            this.context = context;
        }

        public TTCJPayCommonDialogBuilder setView(View view) {
            this.view = view;
            return this;
        }

        public TTCJPayCommonDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public TTCJPayCommonDialogBuilder setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return this;
        }

        public TTCJPayCommonDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            this.onCancelListener = listener;
            return this;
        }

        public TTCJPayCommonDialog build() {
            TTCJPayCommonDialog dialog = new TTCJPayCommonDialog(context);
            if (view != null) {
                dialog.setContentView(view);
            }
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setOnCancelListener(onCancelListener);
            return dialog;
        }
    }
}
