/*
 * Keeps two ordered lists of activities in one shared instance: created activities not yet
 * reported destroyed, and activities currently started. AppUtils' lifecycle callbacks feed both
 * lists, so the last entry of each is the newest. Adding a ReaderActivity can finish an earlier
 * reader and the pages opened before it, then broadcast a switch to the bookshelf tab. Growing the
 * started list from empty to one sends a visibility broadcast.
 */
package com.bytedance.read.app;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.bytedance.read.base.util.Logger2;
import com.bytedance.read.base.util.ThreadUtils;
import com.bytedance.read.pages.main.MainFragmentActivity;
import com.bytedance.read.reader.ReaderActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ActivityStack {

    private static final ActivityStack instance = new ActivityStack();

    /**
     * Activities in creation order; getTopActivity returns the last one.
     */
    private final List<Activity> activities = Collections.synchronizedList(new ArrayList<Activity>());
    /**
     * Activities between onStart and onStop; its first entry marks the app as visible.
     */
    private final List<Activity> startedActivities = Collections.synchronizedList(new ArrayList<Activity>());


    public static synchronized ActivityStack getInstance() {
        return instance;
    }

    private ActivityStack() {
    }

    public void addActivity(Activity activity) {
        if (activity == null) {
            return;
        }

        // Added before the scan so that finishPreviousActivities can recognise the new reader by
        // identity.
        activities.add(activity);
        finishPreviousActivities(activity);
        // The sweep runs on another thread, so destroyed entries may still be present right after
        // this returns.
        removeDestroyedActivities();
    }

    public void addStartedActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        startedActivities.add(activity);
        // Fires only when the list goes from empty to one entry; a start while others are already
        // started sends nothing.
        if (startedActivities.size() == 1) {
            Intent intent = new Intent("action_app_visible_changed");
            AppUtils.sendLocalBroadcast(intent);
        }
    }


    /**
     * When another reader is opened, finishes the pages stacked between the main page and the first reader.
     */
    private void finishPreviousActivities(Activity activity) {
        Class<?> clazz = activity.getClass();
        // The class must match exactly, so a subclass of ReaderActivity does not trigger the
        // cleanup.
        if (ReaderActivity.class != clazz) {
            return;
        }
        Logger2.info("检测到用户打开阅读器了");
        ArrayList<Activity> readerActivities = null;
        // Iterating a synchronizedList requires holding the list's own lock by hand.
        synchronized (activities) {
        // Example: adding Reader2 to [Main, Detail, Reader1, Other, Reader2] opens a list at Main,
        // collects Detail, adds Reader1 and stops, so Detail and Reader1 are finished while Other
        // stays.
        for (Activity a : activities) {
            Class<?> c = a.getClass();
            if (c == ReaderActivity.class) {
                if (readerActivities != null) {
                    // The first reader found is the new one, so there is no earlier reader and
                    // nothing is finished.
                    if (a == activity) {
                        readerActivities.clear();
                    } else {
                        readerActivities.add(a);
                    }
                }

                break;
            } else if (c == MainFragmentActivity.class) {
                // Each main page restarts the collection, so only pages after the last main page
                // before the first reader count; with no main page before it, the list stays null.
                readerActivities = new ArrayList<>();
            } else {
                if (readerActivities != null) {
                    readerActivities.add(a);
                }
            }
        }
        }

        if (readerActivities != null && !readerActivities.isEmpty()) {

            Logger2.info("检测到用户打开了第二个阅读器，准备清理主页和第一个阅读器的之前的页面");

            // Runs outside the lock; each remove call is still synchronized by the wrapper list.
            for (Activity a : readerActivities) {
                a.finish();
                activities.remove(a);
            }

            Intent intent = new Intent(MainFragmentActivity.ACTION_TAB_CHANGED);
            intent.putExtra(MainFragmentActivity.KEY_TAB_NAME, MainFragmentActivity.TAB_BOOKSHELF);
            AppUtils.sendLocalBroadcast(intent);
        }
    }

    public void removeActivity(Activity activity) {
        if (activity == null) {
            return;
        }

        activities.remove(activity);
    }

    public void removeStartedActivity(Activity activity) {
        if (activity == null) {
            return;
        }

        startedActivities.remove(activity);
    }

    @Nullable
    public Activity getTopActivity() {
        synchronized (activities) {
        return activities.isEmpty() ? null
                : activities.get(activities.size() - 1);
        }
    }

    @Nullable
    public Activity getTopStartedActivity() {
        return startedActivities.isEmpty() ? null
                : startedActivities.get(startedActivities.size() - 1);
    }

    private void removeDestroyedActivities() {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (activities) {
                Iterator<Activity> it = activities.iterator();
                while (it.hasNext()) {
                    Activity activity = it.next();
                    if (activity.isDestroyed()) {
                        it.remove();
                    }
                }
                }
            }
        });
    }

    public void exitApp() {
        Logger2.info("退出应用");
        synchronized (activities) {
        // This only finishes the activities; each entry leaves the list later, when AppUtils
        // passes its destroy to removeActivity.
        for (Activity activity : activities) {
            activity.finish();
        }
        }
    }
}
