/*
 * Landing page variant with a title bar above the fragment frame. It hides the bar in video mode,
 * and on every onCreate it reports a detail_show event for ads whose type is not "app".
 */
package com.bytedance.read.ad.dark.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.bytedance.read.R;
import com.bytedance.read.ad.dark.report.AdEventReporter;
import com.bytedance.read.widget.titlebar.TitleBar;

public class AdLandingActivity extends AbsDarkAdActivity {

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_ad_layout);
        setupTitleBar();
        sendDetailShowEvent();
    }

    private void setupTitleBar() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        // Video mode hides the bar, but its title and back handler are still set.
        if (isVideoMode()) {
            titleBar.setVisibility(View.GONE);
        }
        titleBar.getTitleView().setText(getAdTitle());
        titleBar.getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishRightOut();
            }
        });
    }

    private void sendDetailShowEvent() {
        // No report without a model or when the type equals "app" in any case, such as "APP".
        boolean shouldReport = adModel != null && !"app".equalsIgnoreCase(adModel.getType());
        if (shouldReport) {
            // show事件
            AdEventReporter.reportAdEvent(adModel.getId(), "landing_ad",
                    "detail_show", "landing_page", adModel.getLogExtra());
        }
    }

    @Override
    protected boolean isVideoMode() {
        // Without a model, or when the model has no video, the page falls back to web mode.
        return adModel != null && adModel.hasVideo();
    }
}
