/*
 * Shows the invite-guide picture, read from the config's local file. Leaving it by the close
 * button or by back cancels the dialog, and the cancel listener then tells PolarisDialogManager to
 * dismiss the current pop-up. Clicks on the picture go to whatever listener the caller passes to
 * setData.
 */
package com.bytedance.polaris.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.bytedance.polaris.R;
import com.bytedance.polaris.dialog.PolarisDialogManager;
import com.bytedance.polaris.model.PopUpConfig;

/**
 * The invite-guide pop-up: the downloaded picture, which takes the click, and a close button.
 */
public class InviteGuideDialog extends Dialog {

    public InviteGuideDialog(Activity activity) {
        super(activity, R.style.PolarisDialog_Fullscreen);
        setContentView(R.layout.polaris_dialog_invite_guide);
        // Taps outside do nothing, so the close button, back, and the caller's image listener are
        // the only ways out.
        setCanceledOnTouchOutside(false);
        findViewById(R.id.iv_invite_guide_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                PolarisDialogManager.getInstance().dismissCurrent(true);
            }
        });
    }

    public void setData(PopUpConfig config, View.OnClickListener listener) {
        ImageView image = (ImageView) findViewById(R.id.iv_invite_guide_image);
        // decodeFile returns null for a missing or unreadable file, which leaves the image empty
        // instead of failing.
        image.setImageBitmap(BitmapFactory.decodeFile(config.localPath));
        // A picture click only runs the caller's listener and does not dismiss the dialog here.
        image.setOnClickListener(listener);
    }
}
