/*
 * Base activity that logs each lifecycle callback with the local class name and tracks page stay
 * time with a timer: it is reset in onCreate, started in onResume and stopped in onStop. It also
 * pins the font scale to 1.0 whenever resources are read. When h.b rejects the launch intent,
 * getIntent stores the intent returned by h.a via setIntent, so later calls get that one. Page
 * records come from ReportHelper, whatever extra is passed.
 */
package com.bytedance.read.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.bytedance.read.ad.openingscreenAD.SplashAdManager;
import com.bytedance.read.base.log.Logger2;
import com.bytedance.read.base.transition.ActivityAnimType;
import com.bytedance.read.report.PageRecordable;
import com.bytedance.read.report.PageRecorder;
import com.bytedance.read.report.PageTimer;
import com.bytedance.read.report.ReportHelper;
import com.bytedance.read.util.StatusBarUtils;
import com.bytedance.router.h;

/**
 * 框架Activity的基类
 */

public abstract class AbsActivity extends AppCompatActivity implements PageRecordable {

    /**
     * Timer shared by the lifecycle callbacks; getPageStayTime only reflects the reset, start and
     * stop calls made in onCreate, onResume and onStop.
     */
    private PageTimer pageTimer = new PageTimer();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset happens once per creation, before any onResume starts the timer, so a recreated
        // activity does not carry time over from an earlier instance.
        pageTimer.reset();
        SplashAdManager.onActivityCreate();
        Logger2.debug(" --- %s onCreate ---", getLocalClassName());
        // The status bar mode is only changed on devices where StatusBarUtils reports support;
        // elsewhere the window is left untouched.
        if (StatusBarUtils.isSupported()) {
            StatusBarUtils.setStatusBarMode(true, getWindow());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger2.debug(" --- %s onStart ---", getLocalClassName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Started on every resume and paired with the stop in onStop, not onPause, so time spent
        // paused but still visible is counted.
        pageTimer.start();
        Logger2.debug(" --- %s onResume ---", getLocalClassName());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger2.debug(" --- %s onNewIntent ---", getLocalClassName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger2.debug(" --- %s onPause ---", getLocalClassName());
    }

    @Override
    protected void onStop() {
        super.onStop();
        pageTimer.stop();
        Logger2.debug(" --- %s onStop ---", getLocalClassName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger2.debug(" --- %s onDestroy ---", getLocalClassName());
    }

    /**
     * Returns whatever the timer has accumulated between its start and stop calls.
     */
    public long getPageStayTime() {
        return pageTimer.getStayTime();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    // 去除字体字号设置
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            // Only a scale other than 1.0 triggers an update, so repeated calls skip
            // updateConfiguration. For example, a system setting of 1.3 is rewritten to 1.0, and
            // text then ignores the user's font size choice.
            if (configuration != null && configuration.fontScale != 1.0f) {
                configuration.fontScale = 1.0f;
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        }
        return resources;
    }

    /**
     * 以默认的动画关闭
     */
    public void finishRightOut() {
        ActivityAnimType.RIGHT_OUT_LEFT_IN.finish(this);
    }

    @Override
    public Intent getIntent() {
        Intent intent = super.getIntent();
        // A null intent is returned unchanged. Otherwise the replacement is stored with setIntent,
        // so later calls and framework code read the same object.
        if (intent != null && !h.b(intent)) {
            intent = h.a(intent);
            setIntent(intent);
        }
        return intent;
    }

    @Override
    @Nullable
    public PageRecorder getPageRecorder(@Nullable Object extra) {
        // The extra argument is ignored; the recorder depends only on this activity.
        return ReportHelper.getPageRecorder(this);
    }

    public PageRecorder getPageRecorder() {
        return getPageRecorder(null);
    }

    public Activity getActivity() {
        return this;
    }
}
