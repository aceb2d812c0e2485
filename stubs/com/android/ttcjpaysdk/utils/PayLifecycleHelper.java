package com.android.ttcjpaysdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Stand-in for the pay SDK's lifecycle watcher: tells the checkout when the user presses home,
 * opens recent apps or the screen turns off, from the system's broadcasts.
 */
public class PayLifecycleHelper {

    public interface PayLifecycleListener {
        void onHomePressed();

        void onRecentAppsPressed();

        void onScreenLocked();
    }

    private final Context context;
    private PayLifecycleListener listener;
    private boolean started;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (listener == null) {
                return;
            }
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                listener.onScreenLocked();
            } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                String reason = intent.getStringExtra("reason");
                if ("homekey".equals(reason)) {
                    listener.onHomePressed();
                } else if ("recentapps".equals(reason)) {
                    listener.onRecentAppsPressed();
                }
            }
        }
    };

    public PayLifecycleHelper(Context context) {
        this.context = context;
    }

    public void setListener(PayLifecycleListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (!started) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.registerReceiver(receiver, filter);
            started = true;
        }
    }

    public void stop() {
        if (started) {
            context.unregisterReceiver(receiver);
            started = false;
        }
    }
}
