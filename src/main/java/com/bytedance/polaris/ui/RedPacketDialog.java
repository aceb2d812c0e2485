package com.bytedance.polaris.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.bytedance.polaris.R;
import com.bytedance.polaris.dialog.PolarisDialogManager;

/**
 * The big red packet: its amount, an open button and a close button. Backing out of it counts as
 * closing, so the pop-up queue moves on.
 */
public class RedPacketDialog extends Dialog {
    private final TextView amountText;

    public RedPacketDialog(Activity activity) {
        super(activity, R.style.PolarisDialog_Fullscreen);
        setContentView(R.layout.polaris_dialog_red_packet);
        amountText = (TextView) findViewById(R.id.tv_red_packet_amount);
        setCanceledOnTouchOutside(false);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                PolarisDialogManager.getInstance().dismissCurrent(true);
            }
        });
    }

    public void setAmount(String amount) {
        amountText.setText(amount);
    }

    public void setOpenListener(View.OnClickListener listener) {
        findViewById(R.id.btn_red_packet_open).setOnClickListener(listener);
    }

    public void setCloseListener(View.OnClickListener listener) {
        findViewById(R.id.iv_red_packet_close).setOnClickListener(listener);
    }
}
