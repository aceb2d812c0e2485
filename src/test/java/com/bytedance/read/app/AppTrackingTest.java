/*
 * Checks the app's activity and lifecycle tracking under Robolectric. ActivityStack keeps the top
 * activity and the top started activity, and AppUtils.getContext follows the top activity, falling
 * back to the Application once none is left. AppLifecycleMonitor reports foreground on resume and
 * background only several seconds after the last pause. ToastUtils puts its message in the app's
 * toast layout. The ActivityStack and AppLifecycleMonitor singletons outlive each test's
 * Application, so the tests first reset their private fields by reflection.
 */
package com.bytedance.read.app;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bytedance.read.R;
import com.bytedance.read.util.ToastUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTrackingTest {

    @Test
    public void activitiesAreTrackedAndTheAppTurnsVisibleOnce() throws Exception {
        // MainApplication has registered the tracking callbacks on this test's Application; the
        // stack still holds the screens that earlier tests left open.
        Application app = RuntimeEnvironment.getApplication();
        // Empties both private lists by field name; renaming either field makes this lookup throw.
        for (String name : new String[]{"activities", "startedActivities"}) {
            Field field = ActivityStack.class.getDeclaredField(name);
            field.setAccessible(true);
            ((List<?>) field.get(ActivityStack.getInstance())).clear();
        }
        final List<String> actions = new ArrayList<>();
        // Counts every broadcast of the visibility action across the whole activity sequence.
        AppUtils.registerReceiver2(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        }, "action_app_visible_changed");

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // The activity set up last is on top, and AppUtils.getContext is expected to return that
        // same activity.
        assertSame(second.get(), ActivityStack.getInstance().getTopActivity());
        assertSame(second.get(), AppUtils.getContext());

        second.pause().stop().destroy();
        assertSame(first.get(), ActivityStack.getInstance().getTopActivity());
        assertSame(first.get(), ActivityStack.getInstance().getTopStartedActivity());
        first.pause().stop().destroy();
        // With no started activity left, the context falls back to the Application, and the whole
        // sequence has sent exactly one visibility broadcast.
        assertNull(ActivityStack.getInstance().getTopStartedActivity());
        assertSame(app, AppUtils.getContext());
        assertEquals(1, actions.size());
    }

    @Test
    public void foregroundAndBackgroundFollowResumeAndFiveSecondsAfterPause() throws Exception {
        final List<String> events = new ArrayList<>();
        AppLifecycleMonitor.AppLifecycleListener listener = new AppLifecycleMonitor.AppLifecycleListener() {
            @Override
            public void onEnterForeground() {
                events.add("foreground");
            }

            @Override
            public void onEnterBackground() {
                events.add("background");
            }
        };
        // The singleton outlives the Application (and the state) of an earlier test, to which
        // MainApplication bound it.
        for (String name : new String[]{"application", "inForeground"}) {
            Field field = AppLifecycleMonitor.class.getDeclaredField(name);
            field.setAccessible(true);
            // Clears application and sets inForeground to false; the cast to Object lets the
            // conditional mix a Boolean with null.
            field.set(AppLifecycleMonitor.getInstance(), "inForeground".equals(name) ? (Object) false : null);
        }
        AppLifecycleMonitor.getInstance().init(RuntimeEnvironment.getApplication());
        AppLifecycleMonitor.getInstance().addListener(listener);

        // b resumes right after a pauses, so ten seconds of idling bring one foreground event and
        // no background.
        ActivityController<Activity> a = Robolectric.buildActivity(Activity.class).setup();
        a.pause();
        ActivityController<Activity> b = Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        assertEquals("[foreground]", events.toString());

        b.pause();
        // No background after 4 s, but there is one after 6 s in all, so the delay after the last
        // pause lies between four and six seconds.
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        assertEquals("[foreground]", events.toString());
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals("[foreground, background]", events.toString());
    }

    @Test
    public void toastShowsTheMessageInTheAppLayout() {
        AppUtils.init(RuntimeEnvironment.getApplication());
        ToastUtils.showToast("saved");
        // The message is expected in the tv_toast_message view of the toast's custom layout.
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_message);
        assertEquals("saved", text.getText().toString());
    }
}
