// Stand-in for Tencent's ad SDK (opening-screen ad): shows a plain view built from the request.
// Ad networks are not rebuilt: no server is asked and nothing is tracked.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

/**
 * Loads and shows at once into adContainer. A request is valid when the app id is not empty and the
 * position id is a string of digits; otherwise onNoAD gets ERROR_INVALID_REQUEST. A shown ad ticks
 * each second for COUNTDOWN_MS and is then dismissed; a click on skipContainer dismisses it at once.
 * A non-positive fetchDelay leaves no time to fetch the ad, which is then a no-ad too.
 * Callbacks run on the main looper.
 */
public class SplashAD {
    public static final int ERROR_INVALID_REQUEST = 4001;
    public static final int ERROR_TIMEOUT = 4011;
    static final long COUNTDOWN_MS = 5000;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final SplashADListener listener;
    private long leftMillis = COUNTDOWN_MS;
    private boolean dismissed;

    public SplashAD(final Activity activity, final ViewGroup adContainer, final View skipContainer, final String appId,
                    final String posId, SplashADListener listener, final int fetchDelay) {
        this.listener = listener;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (appId == null || appId.isEmpty() || posId == null || !posId.matches("[0-9]+")) {
                    SplashAD.this.listener.onNoAD(new AdError(ERROR_INVALID_REQUEST,
                            "invalid request: app id " + appId + ", pos id " + posId));
                } else if (fetchDelay <= 0) {
                    SplashAD.this.listener.onNoAD(new AdError(ERROR_TIMEOUT, "fetch timed out"));
                } else {
                    show(activity, adContainer, skipContainer, posId);
                }
            }
        });
    }

    private void show(Activity activity, ViewGroup adContainer, View skipContainer, String posId) {
        TextView view = new TextView(activity);
        view.setText("Ad " + posId);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(Color.LTGRAY);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!dismissed) {
                    listener.onADClicked();
                }
            }
        });
        if (skipContainer != null) {
            skipContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        adContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onADPresent();
        listener.onADExposure();
        tick();
    }

    private void tick() {
        if (dismissed) {
            return;
        }
        if (leftMillis <= 0) {
            dismiss();
            return;
        }
        listener.onADTick(leftMillis);
        leftMillis -= 1000;
        MAIN.postDelayed(new Runnable() {
            @Override
            public void run() {
                tick();
            }
        }, 1000);
    }

    private void dismiss() {
        if (!dismissed) {
            dismissed = true;
            listener.onADDismissed();
        }
    }
}
