/*
 * Places a button line at a chapter's end. A click starts a reward video through InspireAdManager,
 * and a valid reward adds a privilege through PrivilegeManager. Rendering moves the button view
 * into the page container by way of ChapterEndBookLine.attach.
 */
package com.bytedance.read.ad;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.read.ad.exciting.video.inspire.InspireAdManager;
import com.bytedance.read.ad.exciting.video.inspire.InspireExtraModel;
import com.bytedance.read.base.utils.DensityUtils;
import com.bytedance.read.reader.model.Line;
import com.bytedance.read.report.ReportHelper;
import com.bytedance.read.user.PrivilegeManager;
import com.bytedance.read.widget.ChapterEndButtonLayout;

/**
 * The chapter-end "watch a video, read without ads" button: a finished reward video grants the
 * no-ad privilege for the configured minutes.
 */
public class ButtonLine extends Line {
    /**
     * The privilege id passed to PrivilegeManager when the reward is granted.
     */
    private static final long NO_AD_PRIVILEGE_ID = 6670010538929427213L;
    private final float height;
    private final ChapterEndButtonLayout buttonLayout;

    public ButtonLine(final Activity activity, final String chapterId, final String chapterRank, String bookId) {
        // A fixed 65dp converted to pixels, which the reader uses as the line's height. At density
        // 3 this is 195.
        height = DensityUtils.dpToPx(activity, 65);
        buttonLayout = new ChapterEndButtonLayout(activity);
        buttonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built at click time, so the ad request carries the activity's page recorder as
                // it is at that moment.
                InspireExtraModel model = new InspireExtraModel(ReportHelper.getPageRecorder(activity), chapterId, chapterRank);
                InspireAdManager.getInstance().showInspireAd(activity, model, "reader", "reader_ad",
                        new InspireAdManager.RewardCallback() {
                            @Override
                            public void onReward(boolean isValid) {
                                // Only a valid reward grants the privilege. An invalid one does
                                // nothing.
                                if (isValid) {
                                    // The duration is getDarkFreeMinutes() times 60, read when the
                                    // reward arrives. For example, 30 minutes passes 1800.
                                    PrivilegeManager.getInstance().addPrivilege(NO_AD_PRIVILEGE_ID,
                                            60 * InspireAdManager.getInstance().getDarkFreeMinutes());
                                }
                            }
                        });
            }
        });
    }

    @Override
    public float getMeasuredHeight() {
        return height;
    }

    @Override
    public View getView() {
        return buttonLayout;
    }

    @Override
    public void render(FrameLayout container, Canvas canvas, Paint paint) {
        // Adds the button to the container only if it is not already there, so repeated renders
        // don't add it again.
        ChapterEndBookLine.attach(this, buttonLayout, container);
    }
}
