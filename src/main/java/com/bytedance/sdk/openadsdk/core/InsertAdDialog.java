/*
 * Dialog the user cannot dismiss by themselves: the back key is swallowed, and once created the
 * dialog is made non-cancelable, so neither back presses nor outside touches close it.
 */
package com.bytedance.sdk.openadsdk.core;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;

public class InsertAdDialog extends Dialog {
    public InsertAdDialog(@NonNull Context context) {
        super(context);
    }

    public InsertAdDialog(@NonNull Context context, @StyleRes int theme) {
        super(context, theme);
    }

    protected InsertAdDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void onBackPressed() {//prohibit dialog to be closed by back key
        return;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs in onCreate, after every constructor, so it overrides the cancelable flag
        // passed to the three-argument constructor.
        setCancelable(false);
    }
}
