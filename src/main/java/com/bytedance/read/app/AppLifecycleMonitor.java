/*
 * Derives the app's foreground and background state from activity resume and pause events and
 * notifies registered listeners on each change. A resume marks the app as foreground and cancels
 * any pending background check. A pause schedules backgroundRunnable five seconds later, and it
 * switches to background only if no resume cancelled it first. Moving from one activity to another
 * therefore produces no events. Nothing is tracked until init receives the Application.
 */
package com.bytedance.read.app;

import android.app.Activity;
import android.app.Application;

import com.bytedance.common.utility.collection.c;
import com.bytedance.common.utility.collection.d;
import com.bytedance.read.base.lifecycle.ActivityLifecycleAdapter;
import com.bytedance.read.base.util.Logger2;

public class AppLifecycleMonitor {

    private final d handler = new d(null);
    private final c<AppLifecycleListener> listeners = new c<>();

    private boolean inForeground = false;
    private Application application;

    public static AppLifecycleMonitor getInstance() {
        return InstanceHolder.instance;
    }

    private AppLifecycleMonitor() {

    }

    public void init(Application app) {
        // Repeat calls return here, so the callbacks are registered only once.
        if (application != null) {
            return;
        }

        application = app;
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
            @Override
            public void onActivityResumed(Activity activity) {
                if (!inForeground) {
                    inForeground = true;
                    Logger2.infoWithTag("AppLifecycleMonitor", "onEnterForeground", new Object[0]);
                    for (AppLifecycleListener listener : listeners) {
                        if (listener != null) {
                            listener.onEnterForeground();
                        }
                    }
                }

                // Cancels a switch scheduled by an earlier pause; for example, A pauses at t=0 and
                // B resumes at t=0.3 s, so no background event fires.
                handler.removeCallbacks(backgroundRunnable);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (inForeground) {
                    // 5000 ms delay; if no activity resumes within that window, listeners are told
                    // the app went to the background.
                    handler.postDelayed(backgroundRunnable, 5_000);
                }
            }
        });
    }

    private final Runnable backgroundRunnable = new Runnable() {
        @Override
        public void run() {
            if (inForeground) {
                inForeground = false;
                Logger2.infoWithTag("AppLifecycleMonitor", "onEnterBackground", new Object[0]);
                for (AppLifecycleListener listener : listeners) {
                    if (listener != null) {
                        listener.onEnterBackground();
                    }
                }
            }
        }
    };

    public boolean isInForeground() {
        return inForeground;
    }

    public void addListener(AppLifecycleListener listener) {
        listeners.a(listener);
    }

    public interface AppLifecycleListener {
        void onEnterForeground();

        void onEnterBackground();
    }

    /**
     * The holder's field is created when getInstance first touches it, giving one lazily built
     * instance.
     */
    private interface InstanceHolder {
        AppLifecycleMonitor instance = new AppLifecycleMonitor();
    }
}
