/*
 * Form variant drawn with a dialog layout. It always runs in web mode and prefers the form URL. It
 * reports "othershow" when the view is built and "form_cancel" when the user leaves through the
 * close view or the back key.
 */
package com.bytedance.read.ad.dark.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.bytedance.read.R;
import com.bytedance.read.ad.dark.report.AdEventReporter;

public class AdSubmitDialogActivity extends AbsDarkAdActivity {

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.dialog_reader_ad_dark_form);
        // Called from initView, so it fires once per onCreate and before the fragment is
        // committed.
        reportOtherShow();
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdEventReporter.reportAdEvent(adModel.getId(), "novel_ad",
                        "form_cancel",
                        "form", adModel.getLogExtra());
                finish();
            }
        });
    }

    private void reportOtherShow() {
        AdEventReporter.reportAdEvent(adModel.getId(), "novel_ad",
                "othershow", "form", adModel.getLogExtra());
    }


    @Override
    public void onBackPressed() {
        // super runs first and finishes the activity, then the cancel event is sent; a tap on the
        // close view reports the same event.
        super.onBackPressed();
        AdEventReporter.reportAdEvent(adModel.getId(), "novel_ad",
                "form_cancel",
                "form", adModel.getLogExtra());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean isVideoMode() {
        return false;
    }

    @Override
    protected boolean useFormUrl() {
        return true;
    }
}
