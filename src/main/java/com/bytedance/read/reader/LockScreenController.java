/*
 * Keeps the activity's screen on while a countdown runs, and calls the listener when the countdown
 * finishes. startLockScreen restarts the countdown from its full length, and stopLockScreen
 * cancels it and clears the keep-screen-on flag. The length in seconds comes from ReaderSettings
 * and is held in a static field that all instances share.
 */
package com.bytedance.read.reader;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.WindowManager;

import com.bytedance.read.base.log.Logger2;

public class LockScreenController {

    private TimeoutListener listener;
    private Activity activity;
    private CountDownTimer countDownTimer;
    /**
     * Static, so when one controller refreshes it, timers built later by any controller use the
     * new length.
     */
    private static int lockScreenSeconds = ReaderSettings.getInstance().getLockScreenTime();

    public LockScreenController(Activity activity, TimeoutListener listener) {
        this.activity = activity;
        this.listener = listener;
        // onTick does nothing and only onFinish acts; for example, 30 seconds gives a 30000 ms
        // countdown.
        countDownTimer = new CountDownTimer(1000L * lockScreenSeconds, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                LockScreenController.this.listener.onTimeout();
            }
        };
    }

    public void startLockScreen() {
        if (countDownTimer != null) {
            // Cancelling first means each call restarts the full countdown.
            stopLockScreen();
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            Logger2.debug("start countdown");
            countDownTimer.start();
        }
    }

    public void stopLockScreen() {
        if (countDownTimer != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            countDownTimer.cancel();
        }
    }

    /**
     * 刷新锁屏的逻辑，会执行 stopLockScreen 逻辑。
     */
    public void refreshLockTime() {
        // Stops the running countdown and rebuilds it with the new length but does not start it,
        // so startLockScreen has to be called again.
        lockScreenSeconds = ReaderSettings.getInstance().getLockScreenTime();
        Logger2.debug("update " + activity.getLocalClassName() + "'s lock screen time to " + lockScreenSeconds);
        if (countDownTimer != null) {
            stopLockScreen();
            countDownTimer = new CountDownTimer(1000L * lockScreenSeconds, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    LockScreenController.this.listener.onTimeout();
                }
            };
        }
    }

    public interface TimeoutListener {
        void onTimeout();
    }
}
