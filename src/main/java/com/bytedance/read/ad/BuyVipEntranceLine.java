/*
 * A reader line item shown at the end of a chapter, offering a VIP purchase button of fixed
 * height. A click records the entry source and opens a purchase dialog; while that dialog is open,
 * a pay-result action hides the button if the user has become VIP. render attaches the button to
 * the page container once, at the line's position, and hides it on every pass for users who are
 * already VIP.
 */
package com.bytedance.read.ad;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.apm.agent.instrumentation.ClickInstrumentation;
import com.bytedance.common.utility.UiUtils;
import com.bytedance.read.R;
import com.bytedance.read.pay.PurchaseDialog;
import com.bytedance.read.base.ActionReceiver;
import com.bytedance.read.base.log.Logger;
import com.bytedance.read.base.ssconfig.AppConfig;
import com.bytedance.read.reader.model.Line;
import com.bytedance.read.user.UserManager2;
import com.bytedance.read.widget.ChapterEndButtonLayout;

public class BuyVipEntranceLine extends Line {

    /**
     * A fixed pixel height taken from 74dp; on a density-3.0 screen that is about 222 px, and
     * layout reads it through getMeasuredHeight.
     */
    private final float height;
    private final ChapterEndButtonLayout chapterEndButtonLayout;
    private final String chapterId;
    private final String chapterRank;
    private final Activity activity;
    private final String bookId;

    public BuyVipEntranceLine(Activity activity, String chapterId, String chapterRank, String bookId) {
        super();
        height = UiUtils.dipToPx(activity, 74f);
        chapterEndButtonLayout = new ChapterEndButtonLayout(activity);
        // The entry source "reader_item_end" is recorded before the dialog opens, and the dialog
        // gets the same source string.
        chapterEndButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                UserManager2.getInstance().recordVipEntrance("reader_item_end");
                openBuyDialog(activity);
            }
        });
        TextView textView = (TextView) chapterEndButtonLayout.findViewById(R.id.tv_watch_video_text);
        // The label changes only when a VIP config exists; otherwise the layout's default text
        // stays.
        if (AppConfig.getVipConfig() != null) {
            textView.setText(activity.getResources().getString(R.string.buy_vip_tip));
        }
        this.chapterId = chapterId;
        this.chapterRank = chapterRank;
        this.activity = activity;
        this.bookId = bookId;

    }

    /**
     * Each open makes its own receiver and unregisters it when that dialog is dismissed, so the
     * receiver lives exactly as long as its dialog.
     */
    private void openBuyDialog(final Activity activity) {
        PurchaseDialog purchaseDialog = new PurchaseDialog(activity, "reader_item_end");
        final ActionReceiver actionReceiver = new ActionReceiver("action_reading_hybrid_pay_result") {
            @Override
            public void onReceiveAction(@NonNull Context context, @NonNull Intent intent, @NonNull String s) {
                switch (s) {
                    case "action_reading_hybrid_pay_result":
                        // A cancelled or failed payment leaves the user non-VIP, so the button
                        // stays visible.
                        if (UserManager2.getInstance().isVip()) {
                            chapterEndButtonLayout.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        purchaseDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                actionReceiver.unregister();
            }
        });
        purchaseDialog.show();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        Logger.info("章末购买会员入口展示");
    }

    @Override
    public void onInVisible() {
        super.onInVisible();
        Logger.info("章末购买会员入口被隐藏");
    }

    @Override
    public float getMeasuredHeight() {
        return height;
    }

    @Override
    public View getView() {
        return chapterEndButtonLayout;
    }

    /**
     * The view is added only when it is not already a child of this container, which stops it
     * being added again on every render pass.
     */
    @Override
    public void render(FrameLayout container, Canvas canvas, Paint paint) {
        View view = getView();
        if (view == null) {
            return;
        }
        if (view.getParent() != container) {
            FrameLayout.LayoutParams lp;
            // Existing FrameLayout params are reused as they are, old topMargin included; new ones
            // are placed at the line's top plus its top margin, e.g. 1200 + 30 gives a topMargin
            // of 1230.
            if (view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                lp = (FrameLayout.LayoutParams) view.getLayoutParams();
            } else {
                lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                lp.topMargin = (int) (getRectF().top + getMarginTop());
            }
            container.addView(view, lp);
        }
        // Checked on every render, so a user who became VIP elsewhere stops seeing the button the
        // next time the line is drawn.
        if (UserManager2.getInstance().isVip()) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRecycle() {
        super.onRecycle();
    }


}
