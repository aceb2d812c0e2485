/*
 * Shows the reading-reward milestones from the Polaris setting's reading tasks, with a title and
 * message saying how many coins have been earned and what comes next. onCreate binds the views and
 * registers the dialog as its own show listener, and every time the dialog appears, onShow turns
 * the reading time into whole minutes and rebuilds the content through updateMilestones.
 * Milestones are laid out three to a row, with a connector image between neighbours in the same
 * row. The views are bound in onCreate, so updateMilestones relies on onCreate having run before
 * the first show.
 */
package com.bytedance.read.polaris.progress;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.apm.agent.instrumentation.ClickInstrumentation;
import com.bytedance.common.utility.DimensionUtils;
import com.bytedance.news.common.settings.SettingsManager;
import com.bytedance.read.R;
import com.bytedance.read.polaris.IPolarisSetting;
import com.bytedance.read.polaris.PolarisSetting;
import com.bytedance.read.polaris.PolarisTask;

public class ProgressDialog2 extends Dialog implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener {

    private ViewGroup milestonesContainer;
    private TextView titleView;
    private TextView messageView;

    public ProgressDialog2(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_polaris_progress);
        // The content is built on each show rather than here, so reopening the dialog reflects the
        // latest reading time.
        setOnShowListener(this);
        setOnDismissListener(this);
        findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                dismiss();
            }
        });

        milestonesContainer = (ViewGroup) findViewById(R.id.polaris_progress_milestones);
        titleView = (TextView) findViewById(R.id.polaris_progress_title);
        messageView = (TextView) findViewById(R.id.polaris_progress_message);
    }

    /**
     * readingMinutes is in whole minutes and is compared directly with task.minutes.
     */
    private void updateMilestones(long readingMinutes) {
        // Old rows are cleared first so repeated shows don't stack up. This happens before the
        // settings check, so with no tasks the container ends up empty while the title and message
        // keep their earlier text.
        milestonesContainer.removeAllViews();

        IPolarisSetting polarisSetting = SettingsManager.obtain(IPolarisSetting.class);
        PolarisSetting setting = polarisSetting.getPolarisSetting();
        if (setting == null || setting.readingTasks == null || setting.readingTasks.size() == 0) {
            return;
        }

        Context context = getContext();
        Resources res = context.getResources();
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout group = null;
        int index = 0;
        boolean last = false;
        int currentAwardSum = 0;
        // Minutes left until the first unfinished task. Zero means none has been found, because an
        // unfinished task always has more minutes than have been read, so a found value is at
        // least 1.
        int nextTime = 0;
        int nextAwardNum = 0;

        for (PolarisSetting.ReadingTask task : setting.readingTasks) {
            // Example: tasks at 5, 10 and 30 minutes with 12 minutes read. The first two are
            // finished and their coins are summed. nextTime becomes 30 - 12 = 18, and nextAwardNum
            // becomes the third task's coins.
            boolean finished = task.minutes <= readingMinutes;
            if (finished) {
                currentAwardSum += task.coinNum;
            } else if (nextTime == 0) {
                nextTime = task.minutes - (int)readingMinutes;
                nextAwardNum = task.coinNum;
            }

            // Indices 0, 3, 6 and so on start a new horizontal row, and every other task first
            // gets a connector image. For example, seven tasks give rows of 3, 3 and 1, with
            // connectors only inside rows.
            if (index % 3 == 0) {
                group = new LinearLayout(context);
                group.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                // -1 is MATCH_PARENT for both width and height.
                LinearLayout.LayoutParams groupParams = new LinearLayout.LayoutParams(-1, -1);
                groupParams.bottomMargin = (int) DimensionUtils.dip2Px(context, 26);

                int sideMargin = (int) DimensionUtils.dip2Px(context, 25);
                groupParams.leftMargin = sideMargin;
                groupParams.rightMargin = sideMargin;
                milestonesContainer.addView(group, groupParams);
            } else {
                ImageView lineView = new ImageView(context);
                // The connector shows the finished image when the task to its left was finished,
                // since last still holds the previous task's state.
                lineView.setImageResource(last ? R.mipmap.gold_finished_add : R.mipmap.gold_unfinish_add);
                lineView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // The -2 (WRAP_CONTENT) values are overwritten just below with a fixed 15dp
                // square.
                LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(-2, -2);
                int margin = (int) DimensionUtils.dip2Px(context, 10);
                int size = (int) DimensionUtils.dip2Px(context, 15);

                lineParams.width = size;
                lineParams.height = size;
                lineParams.leftMargin = margin;
                lineParams.rightMargin = margin;
                lineParams.topMargin = (int) DimensionUtils.dip2Px(context, 18);
                group.addView(lineView, lineParams);
            }

            // Inflated with attachToRoot false so the item gets LinearLayout params from group,
            // then added explicitly.
            View item = inflater.inflate(finished ? R.layout.item_polaris_progress_finished : R.layout.item_polaris_progress_unfinish, group, false);
            ((TextView) item.findViewById(R.id.polaris_progress_value)).setText(String.valueOf(task.coinNum));
            ((TextView) item.findViewById(R.id.polaris_progress_minutes)).setText(String.valueOf(task.minutes));
            group.addView(item);

            last = finished;
            index++;
        }

        String title;
        String message;
        // No coins earned yet, so the start message uses the next goal. This branch is also taken
        // when every finished task had zero coins.
        if (currentAwardSum == 0) {
            title = res.getString(R.string.polaris_progress_title_zero);
            message = res.getString(R.string.polaris_progress_message_start, nextTime, nextAwardNum);
        } else {
            title = res.getString(R.string.polaris_progress_title_nonzero, currentAwardSum);
            // A nonzero nextTime means at least one task is still unfinished; otherwise all are
            // done.
            if (nextTime != 0) {
                message = res.getString(R.string.polaris_progress_message_doing, nextTime, nextAwardNum);
            } else {
                message = res.getString(R.string.polaris_progress_message_finish);
            }
        }
        titleView.setText(title);
        messageView.setText(message);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        Window win = getWindow();
        if (win != null) {
            // Clears the window's own background so only the layout's background is visible.
            win.setBackgroundDrawable(null);
        }

        long time = PolarisTask.getInstance().getReadingTime();
        // The reading time is treated as milliseconds and truncated to whole minutes; for example,
        // 119999 ms gives 1.
        long minutes = time / 60000;
        updateMilestones(minutes);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }
}
