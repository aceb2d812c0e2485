/*
 * Decides where the app goes at launch and can show a splash ad first. onCreate sends a user
 * without labels either straight into a configured book through tryOpenReader or to label
 * selection with a permission request. Other users get a splash ad when the settings allow one;
 * otherwise they go to the main page at once. An ad ends through the skip button, the ad
 * callbacks, a local countdown or a delayed handler message, and all of these meet in
 * finishSplash, whose flag opens the main page once. reportFillRate sends each ad outcome to the
 * monitor as a numeric status.
 */
package com.bytedance.read.pages.splash;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.bytedance.apm.agent.instrumentation.ActivityInstrumentation;
import com.bytedance.apm.agent.instrumentation.ClickInstrumentation;
import com.bytedance.apm.agent.instrumentation.PageInstrumentation;
import com.bytedance.article.common.monitor.exception.ExceptionReporter;
import com.bytedance.framwork.core.monitor.MonitorManager;
import com.bytedance.read.R;
import com.bytedance.read.ad.openingscreenAD.SplashAdLoader;
import com.bytedance.read.app.AppInfo;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.base.AbsActivity;
import com.bytedance.read.base.log.Logger2;
import com.bytedance.read.base.ssconfig.ReadingSettings;
import com.bytedance.read.base.ssconfig.model.ReadingSplashAd;
import com.bytedance.read.local.LocalStorage;
import com.bytedance.read.pages.main.MainFragmentActivity;
import com.bytedance.read.pages.record.ReadRecordManager;
import com.bytedance.read.progress.ProgressManager;
import com.bytedance.read.reader.ReaderActivity;
import com.bytedance.read.reader.ReaderSettings;
import com.bytedance.read.reader.speech.floatview.FloatViewManager;
import com.bytedance.read.reader.util.JsonUtils;
import com.bytedance.read.report.EventReporter;
import com.bytedance.read.report.PageRecorder;
import com.bytedance.read.report.ReportHelper;
import com.bytedance.read.user.UserManager;
import com.bytedance.read.util.PropertiesLoader;
import com.bytedance.read.util.ReaderNavigator;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SplashActivity extends AbsActivity {

    /**
     * Holds the activity weakly so a pending delayed message does not keep a closed activity
     * alive. Message 0 leaves the splash for the main page only if the activity still exists.
     */
    private static class FinishHandler extends Handler {
        private WeakReference<SplashActivity> activityRef;

        public FinishHandler(SplashActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0 && activityRef.get() != null) {
                activityRef.get().finishSplash();
            }
        }
    }

    /**
     * Passed unchanged to the CSJ loader; nothing else here reads it.
     */
    private final int splashMode = 1;
    /**
     * Set only by startCountdown after a CSJ ad shows. The skip button and onDestroy cancel it, so
     * it cannot call finishSplash later.
     */
    private CountDownTimer countDownTimer;
    private FrameLayout adContainer;
    private Button skipButton;
    private ReadingSplashAd adConfig;
    /**
     * Set by finishSplash before it opens the main page, which turns every later exit call into a
     * no-op.
     */
    private boolean splashFinished;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        PageInstrumentation.onAction("com.bytedance.read.pages.splash.SplashActivity", "onCreate");
        ActivityInstrumentation.onTrace("com.bytedance.read.pages.splash.SplashActivity", "onCreate", true);
        super.onCreate(savedInstanceState);
        // started again while the existing task was only brought to the front
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            ActivityInstrumentation.onTrace("com.bytedance.read.pages.splash.SplashActivity", "onCreate", false);
            return;
        }
        UserManager.getInstance().refreshUserInfo();
        UserManager.getInstance().markUserActive();
        // Without labels this activity never sets a layout: it opens either the reader or label
        // selection and finishes in the same pass.
        if (!UserManager.getInstance().hasSetLabels()) {
            // tryOpenReader returns true once it has started activities, so label selection and
            // the permission request run only when no configured book was opened.
            if (!tryOpenReader()) {
                ReaderNavigator.openLabelSelection(this, true, createEnterRecorder());
                List<String> permissions = new ArrayList<>(2);
                permissions.add(Manifest.permission.READ_PHONE_STATE);
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                askPermissions(permissions);
            }
            finish();
        } else {
            adConfig = ReadingSettings.getReadingSplashAd();
            // No config, a disabled config or the brand no-ad setting skips the ad, goes to the
            // main page and reports status 0.
            if (adConfig == null || !adConfig.enabled || ReaderSettings.getInstance().isNoAdForBrand()) {
                finishSplash();
                reportFillRate(0);
            } else {
                setContentView(R.layout.activity_splash);
                adContainer = (FrameLayout) findViewById(R.id.ad_container);
                skipButton = (Button) findViewById(R.id.ad_btn_skip);
                // setupAd reads adContainer and skipButton, so both views must be found before it
                // runs.
                setupAd();
                skipButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClickInstrumentation.onClick(v);
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        finishSplash();
                    }
                });
            }
        }
        // Preloading runs on every path that reaches this point, including those that already
        // called finish, because finish only schedules the close.
        ReadRecordManager.getInstance().preload();
        ProgressManager.getInstance().preload();
        ActivityInstrumentation.onTrace("com.bytedance.read.pages.splash.SplashActivity", "onCreate", false);
    }


    @Override
    protected void onResume() {
        PageInstrumentation.onAction("com.bytedance.read.pages.splash.SplashActivity", "onResume");
        ActivityInstrumentation.onTrace("com.bytedance.read.pages.splash.SplashActivity", "onResume", true);
        // The floating view is hidden whenever the splash comes to the front.
        FloatViewManager.getInstance().setVisible(false);
        super.onResume();
        ActivityInstrumentation.onTrace("com.bytedance.read.pages.splash.SplashActivity", "onResume", false);
    }

    private void askPermissions(List<String> permissions) {
        // Runtime permission requests exist only from API 23 (M); on older versions permissions
        // are granted at install, so nothing is asked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        // Walks backwards so that removing an already granted permission by index does not shift
        // the entries still to be checked.
        for (int i = permissions.size() - 1; i >= 0; i--) {
            if (ContextCompat.checkSelfPermission(this, permissions.get(i)) == PackageManager.PERMISSION_GRANTED) {
                permissions.remove(i);
            }
        }
        // Requests only the permissions still missing, with request code 1, and records in
        // ReaderSettings that a request was made.
        if (permissions.size() != 0) {
            ActivityCompat.requestPermissions(this,
                    permissions.toArray(new String[0]), 1);
            ReaderSettings.getInstance().setPermissionRequested(true);
        }

    }

    private void setupAd() {
        String channel = adConfig.channel;
        String channelPlaceId = adConfig.appId;
        String codeId = adConfig.posId;
        // The configured timeout is multiplied by 1000 for the loaders and the handler; for
        // example, 5 gives 5000 ms.
        int countdownTime = adConfig.timeout * 1000;
        Logger2.debug("===" + adConfig.toString());
        // Only "GDT" and "CSJ" load an ad. Any other channel reports status 0 and leaves only the
        // timeout below to leave the screen.
        if ("GDT".equals(channel)) {
            // The GDT loader receives the container, the skip button and the countdown itself, and
            // its end of display arrives through onADDismissed.
            SplashAdLoader.loadGdtAd(this, adContainer, skipButton, channelPlaceId, codeId, createGdtListener(), countdownTime);
        } else if ("CSJ".equals(channel)) {
            // The CSJ loader receives no views; its ad view is added to adContainer in
            // onSplashAdLoad.
            SplashAdLoader.loadCsjAd(this, splashMode, channelPlaceId, codeId, createCsjListener(), countdownTime);
        } else {
            reportFillRate(0);
        }

        //finish设置超时关闭
        FinishHandler finishHandler = new FinishHandler(this);
        Message msg = finishHandler.obtainMessage(0);
        // Leaves the splash countdown plus 5 s after setup, whatever the ad callbacks do; for
        // example, a countdown of 3 gives 8000 ms.
        finishHandler.sendMessageDelayed(msg, countdownTime + 5000);
    }

    private void setSkipButtonVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        if (visible) {
            skipButton.setVisibility(View.VISIBLE);
        } else {
            skipButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Status values sent here: 0 when no ad is tried, 1 when a CSJ ad loads, 2 when a GDT ad is
     * presented, -1 on a CSJ error or timeout, and -2 when GDT has no ad.
     */
    private void reportFillRate(int stage) {
        // Any failure to build the JSON or send the event is only printed, so reporting cannot
        // interrupt the splash flow.
        try {
            MonitorManager.monitorEvent("splash_ad_fill_rate", new JSONObject().put("status", stage), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private TTAdNative.SplashAdListener createCsjListener() {
        return new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int i, String s) {
                Logger2.debug("=== load CSJ SplashADFailed: %s ===", s);
                setSkipButtonVisible(false);
                finishSplash();
                reportFillRate(-1);
            }

            @Override
            public void onTimeout() {
                Logger2.debug("=== load CSJ SplashADTimeout ===");
                setSkipButtonVisible(false);
                finishSplash();
                reportFillRate(-1);
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                // The ad view is attached only while the activity is neither finishing nor
                // destroyed; otherwise the load is only logged.
                if (ttSplashAd != null && !isFinishing() && !isDestroyed()) {
                    reportFillRate(1);
                    View splashView = ttSplashAd.getSplashView();
                    // The SDK's own countdown is switched off; onAdShow starts a local 5000 ms
                    // countdown instead, and that countdown ends the splash in onFinish.
                    ttSplashAd.setNotAllowSdkCountdown();
                    adContainer.addView(splashView);
                    setSkipButtonVisible(true);
                    ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int i) {
                            Logger2.debug("=== CSJ splashAD click ===");
                            EventReporter.report("click", new PageRecorder("enter", "ad", "main", createEnterRecorder()).addParam("parent_type", "ad").addParam("string", "CSJ"));
                        }

                        @Override
                        public void onAdShow(View view, int i) {
                            Logger2.debug("=== CSJ splashAD show ===");
                            EventReporter.report("show", new PageRecorder("enter", "ad", "main", createEnterRecorder()).addParam("parent_type", "ad").addParam("string", "CSJ"));
                            startCountdown(5000);
                        }

                        @Override
                        public void onAdSkip() {
                            // Skip and time-over only log. The splash is left through the skip
                            // button, the local countdown or the handler timeout.
                            Logger2.debug("=== CSJ splashAD skip ===");
                        }

                        @Override
                        public void onAdTimeOver() {
                            Logger2.debug("===  CSJ splashAD time over ===");
                        }
                    });
                    return;
                }
                Logger2.error("开屏广告因为Activity状态异常，无法展示，isFinishing = %s, isDestroyed = %s", isFinishing(), isDestroyed());
            }
        };
    }

    private void startCountdown(int millis) {
        // Ticks each second only for logging. The remaining time is divided by 1000 and truncated,
        // so 4999 ms logs 4.
        countDownTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Logger2.debug("=== CSJ splashAD until: %d finish ===", (int) (millisUntilFinished / 1000.0f));
            }

            @Override
            public void onFinish() {
                Logger2.debug("=== CSJ splashAD finish ===");
                finishSplash();
            }
        };
        countDownTimer.start();
    }

    private SplashADListener createGdtListener() {
        return new SplashADListener() {
            @Override
            public void onADDismissed() {
                Logger2.debug("=== GDT splashAD dimissed ===");
                // Dismissal leaves the splash. GDT uses no local countdown because the countdown
                // time was handed to its loader.
                finishSplash();
            }

            @Override
            public void onNoAD(AdError adError) {
                Logger2.debug("=== load GDT splashAD failed: code=%s, errorMsg=%s", adError.getErrorCode(), adError.getErrorMsg());
                setSkipButtonVisible(false);
                finishSplash();
                reportFillRate(-2);
            }

            @Override
            public void onADPresent() {
                Logger2.debug("=== GDT splashAD present ===");
                EventReporter.report("show", new PageRecorder("enter", "ad", "main", createEnterRecorder()).addParam("parent_type", "ad").addParam("string", "GDT"));
                setSkipButtonVisible(true);
                // Status 2 is reported when the ad is presented, whereas the CSJ path reports 1
                // when the ad loads.
                reportFillRate(2);
            }

            @Override
            public void onADClicked() {
                Logger2.debug("=== GDT splashAD click ===");
                EventReporter.report("click", new PageRecorder("enter", "ad", "main", createEnterRecorder()).addParam("parent_type", "ad").addParam("string", "GDT"));
            }

            @Override
            public void onADTick(long millisUntilFinished) {
                Logger2.debug("=== GDT splashAD until: %d finish ===", (int) (millisUntilFinished / 1000.0f));
            }

            @Override
            public void onADExposure() {
                Logger2.debug("=== GDT splashAD exposure ===");
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home are consumed, so these keys cannot close the splash.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the ad views and cancelling the countdown stops the countdown's onFinish from
        // running after destroy. The handler message holds the activity only weakly.
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private boolean tryOpenReader() {
        // The channel string is the key into the per-channel book map read below.
        String channel = AppInfo.getInstance(AppUtils.getContext()).d();
        Map<String, String> idInfo = null;
        try {
            // The map_book_id property holds JSON that maps channels to book property strings. A
            // parse failure is printed and leaves idInfo null, which makes this method return
            // false.
            idInfo = JsonUtils.fromJson(PropertiesLoader.getProperty("channel_book_config.properties", "map_book_id"), HashMap.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing channel entry, a value that parses to null or a model with a null field all
        // return false, so the caller falls back to label selection.
        BookPropertyModel bookProperty = idInfo != null ? PropertiesLoader.parseBookProperty(idInfo.get(channel)) : null;
        if (bookProperty == null || !bookProperty.isValid()) {
            return false;
        }
        Intent readerIntent = createReaderIntent(bookProperty.bookId);
        // Null means the one-time jump was already used, as recorded in preferences, so later
        // launches go to label selection instead.
        if (readerIntent == null) {
            return false;
        }
        // The interest sets the gender: "male" gives 1 and anything else 0. The request runs on io
        // and only its outcome is logged, so the reader opens without waiting for it.
        UserManager.getInstance().updateGender("male".equals(bookProperty.bookInterest) ? 1 : 0).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new io.reactivex.functions.Action() {
            @Override
            public void run() throws Exception {
                Logger2.info("投放包直接跳转到阅读器，自动设置兴趣偏好，请求成功");
            }
        }, new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger2.info("投放包直接跳转到阅读器，自动设置兴趣偏好，请求失败，失败信息：%1s", throwable.getMessage());
            }
        });
        try {
            // The main page is placed under the reader, so leaving the reader returns to it. If
            // the pair fails to start, the error is reported and the main page alone is started.
            startActivities(new Intent[]{ createMainIntent(), readerIntent});
        } catch (Exception e) {
            ExceptionReporter.report(e);
            startActivity(createMainIntent());
            Logger2.error("启动进入阅读器出现异常，尝试进入主页，error = %s", Log.getStackTraceString(e));
        }
        // Returns true after the fallback as well, since an activity was started either way.
        return true;
    }

    @NonNull
    private Intent createMainIntent() {
        Intent intent = new Intent(this, MainFragmentActivity.class);
        intent.putExtra(ReportHelper.KEY_ENTER_FROM, createEnterRecorder());
        intent.putExtra(MainFragmentActivity.KEY_DEFAULT_TAB, 0);
        return intent;
    }

    @Nullable
    private Intent createReaderIntent(String bookId) {
        Logger2.info(" 默认直接跳进阅读器的BookId是 = %s", bookId);
        SharedPreferences sp = LocalStorage.getPreferences(this, "splash_enter_reader_config");
        // The is_disposed flag is written before the intent is returned, so even a launch that
        // later fails uses up the one allowed jump.
        if (sp.getBoolean("is_disposed", false)) {
            return null;
        }
        sp.edit().putBoolean("is_disposed", true).apply();
        Intent intent = new Intent(this, ReaderActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra(ReportHelper.KEY_ENTER_FROM, createEnterRecorder());
        return intent;
    }

    private void finishSplash() {
        // Every exit through here opens the main page before finishing, once: skip, ad callbacks
        // and the timeout can all arrive.
        if (splashFinished) {
            return;
        }
        splashFinished = true;
        ReaderNavigator.openMain(getActivity(), createEnterRecorder());
        finish();
    }

    private PageRecorder createEnterRecorder() {
        // A new recorder with no parent is built for each report and intent.
        return new PageRecorder("enter", "app", "start", null);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityInstrumentation.onTrace("com.bytedance.read.pages.splash.SplashActivity", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
