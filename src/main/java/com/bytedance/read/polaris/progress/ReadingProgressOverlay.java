/*
 * Renders a small reading-reward widget (a progress bar and a coin label) off screen into a
 * bitmap, and draws that bitmap into the top-right corner of a reader canvas. init inflates the
 * view, applies the reader's theme colours, computes the sizes, starts a first progress
 * calculation and listens for local theme-change broadcasts. updateProgress posts computeProgress
 * to the UI thread, which finds the task interval the reading time falls in, updates the bar and
 * label, and re-renders the bitmap. drawProgress only copies the cached bitmap. detach drops the
 * views and the bitmap and unregisters the receiver, so init must run again before anything is
 * drawn.
 */
package com.bytedance.read.polaris.progress;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bytedance.common.utility.DimensionUtils;
import com.bytedance.news.common.settings.SettingsManager;
import com.bytedance.read.R;
import com.bytedance.read.base.utils.Logger2;
import com.bytedance.read.base.utils.ThreadUtils;
import com.bytedance.read.polaris.IPolarisSetting;
import com.bytedance.read.polaris.PolarisSetting;
import com.bytedance.read.polaris.PolarisTask;
import com.bytedance.read.reader.ReaderSettings;
import com.bytedance.read.user.UserManager;
import com.bytedance.read.util.ViewUtils;

public class ReadingProgressOverlay {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile ReadingProgressOverlay instance;

    public static ReadingProgressOverlay getInstance() {
        if (instance == null) {
            synchronized (ReadingProgressOverlay.class) {
                if (instance == null) {
                    instance = new ReadingProgressOverlay();
                }
            }
        }
        return instance;
    }

    private View progressView;
    private TextView awardText;
    private ProgressBar progressBar;
    /**
     * Cached rendering of progressView. renderBitmap replaces it after each progress or theme
     * update, and drawProgress reads it.
     */
    private Bitmap bitmap;
    private int bitmapWidth;
    private int bitmapHeight;
    private int topMargin;

    private ReadingProgressOverlay() {
    }

    public void init(Context context) {
        // Inflated without a parent. In this class the view is used only as the source of the
        // bitmap.
        progressView = LayoutInflater.from(context).inflate(R.layout.view_polaris_reading_progress, null);
        progressBar = (ProgressBar) progressView.findViewById(R.id.polaris_reading_progress_bar);
        progressBar.setProgressDrawable(ReaderSettings.getInstance().getProgressDrawable());
        awardText = (TextView) progressView.findViewById(R.id.polaris_reading_progress_award);
        awardText.setTextColor(ReaderSettings.getInstance().getTextColor());
        bitmapWidth = (int) DimensionUtils.dip2Px(context, 60);
        bitmapHeight = (int) DimensionUtils.dip2Px(context, 15);
        topMargin = (int) DimensionUtils.dip2Px(context, 18);
        // refreshProgress posts the work to the UI thread, so the first bitmap may not exist yet
        // when init returns.
        refreshProgress();
        LocalBroadcastManager.getInstance(context).registerReceiver(themeReceiver, new IntentFilter("reader_theme_changed"));
    }

    private void renderBitmap() {
        bitmap = ViewUtils.viewToBitmap(progressView, bitmapWidth, bitmapHeight);
    }

    private BroadcastReceiver themeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("reader_theme_changed".equals(intent.getAction())) {
                Logger2.d("change theme: %s", ReaderSettings.getInstance().getCurrentThemeName());
                updateTheme();
            }
        }
    };

    public void drawProgress(Canvas canvas, Paint paint, Rect screenRect) {
        // Nothing is drawn before the first render, after detach, or while the user is logged out.
        if (bitmap == null || !UserManager.getInstance().isLoggedIn()) {
            return;
        }

        try {
            paint.setStyle(Paint.Style.FILL);
            Rect rect = new Rect();
            // Right-aligned to screenRect.right but placed topMargin from the canvas top. Example
            // at density 3 with right = 1080: the width is 180, so the rect spans 900..1080
            // horizontally and 54..99 vertically.
            rect.left = screenRect.right - bitmapWidth;
            rect.top = topMargin;
            rect.right = rect.left + bitmapWidth;
            rect.bottom = rect.top + bitmapHeight;
            // A null source rect draws the whole bitmap, scaled into rect.
            canvas.drawBitmap(bitmap, null, rect, paint);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void refreshProgress() {
        Long time = PolarisTask.getInstance().getReadingTime();
        updateProgress(time);
    }

    public void updateProgress(final long readingTime) {
        // Posted because computeProgress changes views; the reading time is captured as a final
        // parameter.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                computeProgress(readingTime);
            }
        });
    }

    private void computeProgress(long readingTime) {
        // After detach the views are null, so late updates are ignored.
        if (progressView == null) return;
        if (readingTime < 0) {
            readingTime = 0;
        }

        IPolarisSetting polarisSetting = SettingsManager.obtain(IPolarisSetting.class);
        PolarisSetting setting = polarisSetting.getPolarisSetting();
        if (setting == null || setting.readingTasks == null) {
            return;
        }

        // Reading time is in milliseconds, held as an int for the bar.
        int progress = (int) readingTime;
        int min = 0;
        int max = 0;
        int award = 0;

        // Walks the tasks in list order. min ends as the threshold of the last task already
        // reached, and max as the first one not yet reached. Example: tasks at 5, 10 and 30
        // minutes with 720000 ms read gives min 600000 and max 1800000, so the bar shows 120000 of
        // 1200000. If every task is reached, max and award stay 0.
        for (PolarisSetting.ReadingTask task : setting.readingTasks) {
            if (task.minutes * 60000 > readingTime) {
                max = task.minutes * 60000;
                award = task.coinNum;
                break;
            }
            min = task.minutes * 60000;
        }

        updateProgressBar(min, max, progress, award);
        return;
    }

    private void updateTheme() {
        if (awardText != null) {
            awardText.setTextColor(ReaderSettings.getInstance().getTextColor());
        }
        if (progressBar != null) {
            progressBar.setProgressDrawable(ReaderSettings.getInstance().getProgressDrawable());
            // The bitmap is re-rendered so the cached image picks up both colour changes.
            renderBitmap();
        }
    }

    private void updateProgressBar(int min, int max, int progress, int award) {
        Logger2.info("min: %d, max: %d, progress: %d", min, max, progress);
        if (progressBar != null && awardText != null) {
            // The award number followed by the coin character.
            awardText.setText(String.format("%d币", award));
            // The bar range is relative to the current interval, so it fills from one milestone to
            // the next.
            progressBar.setMax(max - min);
            progressBar.setProgress(progress - min);
            renderBitmap();
        }
    }

    public void detach(Context context) {
        // With these nulled, computeProgress and updateTheme do nothing and drawProgress draws
        // nothing until init runs again.
        progressView = null;
        progressBar = null;
        awardText = null;
        bitmap = null;
        LocalBroadcastManager.getInstance(context).unregisterReceiver(themeReceiver);
    }
}
