/*
 * Checks LockScreenController against a plain Robolectric activity: it sets the window's
 * keep-screen-on flag, counts down the lock time read from ReaderSettings, and reports expiry
 * through its TimeoutListener. The test drives time with the main looper's fake clock and reads
 * the flag straight from the window attributes.
 */
package com.bytedance.read.reader;

import android.app.Activity;
import android.os.Looper;
import android.view.WindowManager;

import com.bytedance.read.app.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The keep-screen-on timer: the screen stays on while the reader is touched and for the chosen
 * lock time after the last touch.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenControllerTest {
    /**
     * Counts listener calls; JUnit makes a new test object per test, so it starts at zero.
     */
    private int timeouts;

    @Before
    public void setUp() throws Exception {
        AppUtils.init(RuntimeEnvironment.getApplication());
        Field instance = ReaderSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // ReaderSettings is cleared after AppUtils.init, so the next getInstance is built for this
        // test's Application and not an earlier one.
        instance.set(null, null);
    }

    @Test
    public void screenStaysOnUntilTheLockTimeAfterTheLastTouch() {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = screen.get();
        LockScreenController controller = new LockScreenController(activity, new LockScreenController.TimeoutListener() {
            @Override
            public void onTimeout() {
                timeouts++;
            }
        });
        ReaderSettings.getInstance().setLockScreenTime(60);
        // Must follow setLockScreenTime, so the controller reads the 60 seconds before the
        // countdown starts.
        controller.refreshLockTime();

        controller.startLockScreen();
        assertTrue(isKeptOn(activity));
        shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.SECONDS);
        // A touch restarts the countdown.
        controller.startLockScreen();
        // Worked timing: 50 s, then a restart, then 50 s more is 100 s since the first start but
        // only 50 s since the restart, so no timeout yet. Adding 11 s makes 61 s since the
        // restart, past 60, so exactly one timeout.
        shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.SECONDS);
        assertEquals(0, timeouts);
        shadowOf(Looper.getMainLooper()).idleFor(11, TimeUnit.SECONDS);
        assertEquals(1, timeouts);

        controller.stopLockScreen();
        // Stopping clears the flag again.
        assertTrue(!isKeptOn(activity));
        screen.pause().stop().destroy();
    }

    private static boolean isKeptOn(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }
}
