/*
 * Shows one confirm dialog per expiry. Its confirm button starts a reward video whose reward adds
 * privilege time. Both buttons report the click for the chapter that was current when the dialog
 * was built. Closing the dialog in any way stops the player. When the privilege is granted, an
 * open dialog is dismissed, and the current chapter is prepared again only if an expiry was seen
 * since the last grant.
 */
package com.bytedance.read.reader.speech.tts;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.bytedance.read.R;
import com.bytedance.read.ad.exciting.video.inspire.InspireAdManager;
import com.bytedance.read.ad.exciting.video.inspire.InspireExtraModel;
import com.bytedance.read.base.ssconfig.ReadingSettings;
import com.bytedance.read.base.ssconfig.model.VideoPrivilegeModel;
import com.bytedance.read.reader.model.Catalog;
import com.bytedance.read.reader.speech.core.SpeechDataManager;
import com.bytedance.read.report.ReportHelper;
import com.bytedance.read.user.PrivilegeManager;
import com.bytedance.read.widget.ConfirmDialogBuilder;

/**
 * The audio screen's listening-privilege prompt: when the privilege has run out it offers a reward
 * video that grants listening minutes; once granted, the chapter is prepared again.
 */
public class TtsController {
    private final Activity activity;
    private Dialog dialog;
    /**
     * Set on every expiry and cleared on the next grant. A grant with no expiry before it only
     * closes the dialog.
     */
    private boolean expired;

    public TtsController(Activity activity) {
        this.activity = activity;
    }

    public void onPrivilegeExpired() {
        expired = true;
        // An expiry while the prompt is still open only sets the flag, so prompts do not stack.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        final Catalog catalog = SpeechDataManager.getInstance().getCurrentCatalog();
        // Captured now, so both clicks report this chapter even if playback has moved on.
        final String chapterId = catalog == null ? "" : catalog.getChapterId();
        dialog = new ConfirmDialogBuilder(activity)
                .setTitle("看视频可免费听书" + InspireAdManager.getInstance().getTtsFreeMinutes() + "分钟")
                .setConfirmButtonRes(R.string.watch_video, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InspireExtraModel model = new InspireExtraModel(ReportHelper.getPageRecorder((Object) activity), chapterId,
                                String.valueOf(SpeechDataManager.getInstance().getCatalogIndex() + 1));
                        InspireAdManager.getInstance().showInspireAd(activity, model, "audio", "tts", new InspireAdManager.RewardCallback() {
                            @Override
                            public void onReward(boolean isValid) {
                                VideoPrivilegeModel privilege = ReadingSettings.getVideoPrivilegeConfig();
                                // Without a configured model, the fallback VideoPrivilegeModel(5,
                                // 5) supplies the free time. The amount added is 60 times its
                                // getFreeTtsTime() value.
                                if (privilege == null) {
                                    privilege = new VideoPrivilegeModel(5, 5);
                                }
                                PrivilegeManager.getInstance().addPrivilege(Long.parseLong("6670010539353051907"), 60 * privilege.getFreeTtsTime());
                            }
                        });
                        SpeechDataManager.getInstance().reportAdClick("ad", chapterId, activity);
                    }
                })
                .setCancelButtonRes(R.string.refuse_watch_video, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SpeechDataManager.getInstance().reportAdClick("later", chapterId, activity);
                    }
                }).show();
        // Registered after show(). It runs for every dismissal, including the one done in
        // onPrivilegeGranted.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                SpeechDataManager.getInstance().stopPlayer();
            }
        });
    }

    public void onPrivilegeGranted() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (expired) {
            expired = false;
            SpeechDataManager.getInstance().prepareCurrent();
        }
    }
}
