/*
 * Static app-wide helpers built around the Application passed to init. init stores it and
 * registers lifecycle callbacks that feed ActivityStack and keep the foreground and
 * mainFragmentActive flags current. The broadcast helpers send and register through
 * LocalBroadcastManager, so receivers only see intents sent inside this process. init must run
 * first: getApplication and canResolveIntent throw without it, and the other helpers read the
 * stored field directly.
 */
package com.bytedance.read.app;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.bytedance.read.base.lifecycle.ActivityLifecycleAdapter;
import com.bytedance.read.pages.main.MainFragmentActivity;
import com.ss.android.downloadlib.g;

public class AppUtils {
    private static volatile Application application;
    private static boolean foreground;
    /**
     * Set when a MainFragmentActivity is created and cleared when one is destroyed.
     */
    private static boolean mainFragmentActive;

    public static void init(Application application) {
        AppUtils.application = application;
        registerLifecycleCallbacks();
    }

    @NonNull
    public synchronized static Application getApplication() {
        // Fails fast when called before init has stored the Application.
        if (application == null) {
            throw new IllegalStateException(" App has not been initialized !");
        }
        return application;
    }

    public static boolean isForeground() {
        return foreground;
    }

    public static boolean isMainFragmentActive() {
        return mainFragmentActive;
    }

    public static void sendDownloadStat() {
        g.a(application).b().a(2);
    }

    private static void registerLifecycleCallbacks() {
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                super.onActivityCreated(activity, savedInstanceState);
                // Records every created activity; for a ReaderActivity this can finish earlier
                // reader pages and switch the main tab.
                ActivityStack.getInstance().addActivity(activity);
                if (activity.getClass() == MainFragmentActivity.class) {
                    mainFragmentActive = true;
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                super.onActivityStarted(activity);
                // foreground is true while ActivityStack's started list holds an activity.
                foreground = true;
                ActivityStack.getInstance().addStartedActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                super.onActivityPaused(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                super.onActivityStopped(activity);
                ActivityStack.getInstance().removeStartedActivity(activity);
                // Recomputed from the started list after removal, so stopping one of two started
                // activities leaves foreground true.
                foreground = ActivityStack.getInstance().getTopStartedActivity() != null;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                super.onActivityDestroyed(activity);
                ActivityStack.getInstance().removeActivity(activity);
                if (activity.getClass() == MainFragmentActivity.class) {
                    mainFragmentActive = false;
                }
            }
        });
    }

    @NonNull
    public static Context getContext() {
        // Prefers the newest tracked activity and falls back to the Application when none is
        // tracked.
        Context context = ActivityStack.getInstance().getTopActivity();
        return context != null ? context : application;
    }

    public static void sendLocalBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
    }

    public static void registerReceiver2(BroadcastReceiver receiver, String... actions) {
        if (receiver == null || actions == null || actions.length == 0) {
            return;
        }

        IntentFilter filter = new IntentFilter();
        // Null or empty actions are skipped; if all are skipped, the receiver is still registered
        // with an empty filter and receives nothing.
        for (String action : actions) {
            if (!TextUtils.isEmpty(action)) {
                filter.addAction(action);
            }
        }
        registerLocalReceiver(receiver, filter);
    }

    public static void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (receiver == null || filter == null) {
            return;
        }

        LocalBroadcastManager.getInstance(application).registerReceiver(receiver, filter);
    }

    public static void unregisterReceivers(BroadcastReceiver... receivers) {
        if (receivers == null || receivers.length == 0) {
            return;
        }

        for (BroadcastReceiver receiver : receivers) {
            // Null entries are skipped one by one, so the remaining receivers are still
            // unregistered.
            if (receiver != null) {
                LocalBroadcastManager.getInstance(application).unregisterReceiver(receiver);
            }
        }
    }

    public static boolean canResolveIntent(Intent intent) {
        // A null intent gives false; otherwise the result is true only when some activity can
        // handle the intent.
        return intent != null && intent.resolveActivity(getApplication().getPackageManager()) != null;
    }
}
