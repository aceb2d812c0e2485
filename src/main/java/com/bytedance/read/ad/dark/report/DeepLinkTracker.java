/*
 * Decides whether opening an ad's deep link took the user out of the app, using a 5-second timer
 * on the main looper and lifecycle callbacks for the activity passed to start. start records the
 * activity, the ad and the start time, then arms message 100. If the tracked activity stops while
 * that message is pending, the ad id goes into clickedAdIds. A resume of that activity within 5
 * seconds without such a stop reports click_open_app_cancel and opens the landing page. Otherwise
 * the timeout reports deeplink_success or deeplink_failed. Only one ad is tracked at a time.
 */
package com.bytedance.read.ad.dark.report;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.bytedance.read.ad.dark.AdActionHelper;
import com.bytedance.read.ad.dark.model.AdModel;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.base.lifecycle.ActivityLifecycleAdapter;

import java.lang.ref.WeakReference;
import java.util.HashSet;

public class DeepLinkTracker {

    public static DeepLinkTracker getInstance() {
        return INSTANCE;
    }

    /**
     * Created when the class loads, and the constructor registers lifecycle callbacks on the
     * application. AppUtils.getApplication must therefore already return the application by first
     * use.
     */
    private static final DeepLinkTracker INSTANCE = new DeepLinkTracker();

    /**
     * Ids whose tracked activity stopped while the timer ran. reset removes the current ad's id.
     */
    private final HashSet<Long> clickedAdIds = new HashSet<>();

    private WeakReference<Activity> activityRef;

    private AdModel adModel;

    private long startTime;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                onDeeplinkTimeout();
            }
        }
    };

    private DeepLinkTracker() {
        ActivityLifecycleAdapter adapter = new ActivityLifecycleAdapter() {
            @Override
            public void onActivityResumed(Activity activity) {
                super.onActivityResumed(activity);
                if (isTrackedActivity(activity)) {
                    onActivityResumedCheck();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                super.onActivityStopped(activity);
                if (handler.hasMessages(100) && adModel != null && isTrackedActivity(activity)) {
                    // 计时期间当前页面退出(或被最小化)，将此广告标记为成功打开APP
                    clickedAdIds.add(adModel.getId());
                }
            }
        };
        AppUtils.getApplication().registerActivityLifecycleCallbacks(adapter);
    }

    private boolean isTrackedActivity(Activity activity) {
        return activityRef != null && activityRef.get() == activity;
    }

    public void start(Activity activity, AdModel adModel) {
        if (activity == null || adModel == null) {
            return;
        }
        activityRef = new WeakReference<>(activity);
        this.adModel = adModel;
        startTime = SystemClock.elapsedRealtime();
        if (handler.hasMessages(100)) {
            handler.removeMessages(100);
        }
        // A second start within 5 seconds replaces the ad and restarts the full 5 seconds, and the
        // earlier ad gets no report.
        handler.sendEmptyMessageDelayed(100, 5000);
    }

    /**
     * Example: start at 0 ms, the tracked activity stops at 800 ms (id added), the message fires
     * at 5000 ms and deeplink_success is sent; had it never stopped, deeplink_failed would be
     * sent. The null check matters because reset does not remove a pending message. A message left
     * over after a cancel therefore arrives with adModel null and does nothing.
     */
    private void onDeeplinkTimeout() {
        final AdModel adModel = this.adModel;
        if (adModel == null) {
            return;
        }
        if (clickedAdIds.contains(adModel.getId())) {
            AdEventReporter.reportAdEvent(adModel.getId(), "novel_ad", "deeplink_success", adModel.refer, adModel.getLogExtra());
        } else {
            AdEventReporter.reportAdEvent(adModel.getId(), "novel_ad", "deeplink_failed", adModel.refer, adModel.getLogExtra());
        }
        reset();
    }

    /**
     * Example: start at 0 ms, and the user returns at 2000 ms without the activity having stopped.
     * Since 2000 < 5000 and the id is absent, cancel is reported and the landing page opens. A
     * resume at 6000 ms does nothing here.
     */
    private void onActivityResumedCheck() {
        final AdModel adModel = this.adModel;
        if (adModel == null) {
            return;
        }
        long time = SystemClock.elapsedRealtime();
        if (time - startTime < 5000) {
            // 处理 DeepLink 5秒内返回当前APP的逻辑
            // A return after the app opened is left to the timeout message, which reports the
            // success.
            if (!clickedAdIds.contains(adModel.getId())) {
                AdEventReporter.reportAdEvent(adModel.getId(), "novel_ad", "click_open_app_cancel", adModel.refer, adModel.getLogExtra());
                AdActionHelper.openLanding(AppUtils.getContext(), adModel);
                reset();
            }
        }
    }

    /**
     * activityRef is cleared rather than set to null, so isTrackedActivity returns false for any
     * activity until the next start.
     */
    private void reset() {
        if (adModel != null) {
            clickedAdIds.remove(adModel.getId());
            adModel = null;
            startTime = 0;
        }
        activityRef.clear();
    }
}
