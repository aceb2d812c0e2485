/*
 * Exercises several start-up paths under Robolectric with a StandInServer. These are label
 * selection leading to the main screen, tab switching on MainFragmentActivity, the task tab, the
 * push-daemon service's foreground notification, and impression flushing on memory callbacks.
 * setUp points the network client at the server and clears the UserManager singleton, so label and
 * gender state start empty each test. Helpers open the label screen via ReaderNavigator and wait
 * for its labels to load. They also wait for the next started activity and find a label checkbox
 * by its text. Waits poll the main looper with short real sleeps.
 */
package com.bytedance.read.pages.main;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.read.R;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.base.impression.ImpressionManager;
import com.bytedance.read.pages.interest.LabelSelectionActivity;
import com.bytedance.read.polaris.PolarisTaskFragment;
import com.bytedance.read.push.daemon.PushDaemonService;
import com.bytedance.read.report.PageRecorder;
import com.bytedance.read.server.StandInServer;
import com.bytedance.read.user.UserManager;
import com.bytedance.read.util.ReaderNavigator;
import com.bytedance.ttnet.NetClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start jobs that build so far: label selection to the main screen, the main screen's tabs,
 * the task tab, the push-daemon notification and the Application's low-memory flush.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    private final StandInServer server = new StandInServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        System.setProperty(NetClient.SERVER_PROPERTY, server.start(0));
        // The singleton of an earlier test holds an earlier Application.
        Field instance = UserManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Null receiver because the field is static; the value is cleared to null.
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        System.clearProperty(NetClient.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void firstStartChoosesLabelsThenOpensMainScreen() throws Exception {
        LabelSelectionActivity labels = openLabelSelection();
        assertFalse(UserManager.getInstance().hasSetLabels());
        ((CheckBox) findText(labels, "Adventure")).setChecked(true);
        ((RadioButton) labels.findViewById(R.id.interest_boy)).setChecked(true);
        labels.findViewById(R.id.interest_confirm).performClick();

        // Confirmation finishes asynchronously, so the started intent is polled rather than read
        // right away.
        Intent main = waitForStartedActivity();
        assertEquals(MainFragmentActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(labels.isFinishing());
        assertTrue(UserManager.getInstance().hasSetLabels());
        // The single checked label "Adventure" is stored as id 21, and the interest_boy choice as
        // gender 1.
        assertEquals(Collections.singletonList(21), UserManager.getInstance().getLabelIds());
        assertEquals(1, UserManager.getInstance().getGender());

        MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class, main).setup().get();
        // A main screen opened from label selection starts on the bookshelf tab.
        assertTrue(activity.findViewById(R.id.main_tab_bookshelf).isSelected());
    }

    @Test
    public void confirmingWithNoLabelAsksForOneAndStays() throws Exception {
        LabelSelectionActivity labels = openLabelSelection();
        labels.findViewById(R.id.interest_confirm).performClick();
        // Running queued main-thread work lets the click's toast be shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        Toast toast = ShadowToast.getLatestToast();
        assertEquals(app.getString(R.string.interest_choose_hint),
                ((TextView) toast.getView().findViewById(R.id.tv_toast_message)).getText().toString());
        assertFalse(labels.isFinishing());
        // A null next activity confirms no screen was opened.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(UserManager.getInstance().hasSetLabels());
    }

    @Test
    public void mainScreenSwitchesTabsByNameBroadcastAndRoute() {
        // The controller is kept so a later intent can be delivered to this same activity
        // instance.
        ActivityController<MainFragmentActivity> controller = Robolectric.buildActivity(MainFragmentActivity.class,
                MainFragmentActivity.createIntent(app, MainFragmentActivity.TAB_MINE)).setup();
        MainFragmentActivity activity = controller.get();
        assertTrue(activity.findViewById(R.id.main_tab_mine).isSelected());

        // A second reader sends the user back to the bookshelf tab.
        AppUtils.sendLocalBroadcast(new Intent("main_tab_changed").putExtra("tabName", "bookshelf"));
        // Idling delivers the local broadcast to the activity's receiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.main_tab_bookshelf).isSelected());
        assertFalse(activity.findViewById(R.id.main_tab_mine).isSelected());

        // The book end's "more books" opens the main screen (singleTask) on the book mall.
        ReaderNavigator.openBookMall(activity, null);
        // newIntent hands the started intent to the existing instance instead of building a new
        // one.
        controller.newIntent(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.findViewById(R.id.main_tab_bookmall).isSelected());

        activity.findViewById(R.id.main_tab_category).performClick();
        assertTrue(activity.findViewById(R.id.main_tab_category).isSelected());
    }

    @Test
    public void taskTabShowsTheRewardsTaskPage() {
        MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class,
                MainFragmentActivity.createIntent(app, MainFragmentActivity.TAB_TASK)).setup().get();
        // Idling lets any posted fragment work finish before the tag lookup.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment task = activity.getSupportFragmentManager().findFragmentByTag(MainFragmentActivity.TAB_TASK);
        assertTrue(task instanceof PolarisTaskFragment);
        assertTrue(task.isVisible());
    }

    @Test
    public void pushDaemonNotificationOpensMainScreenOnBookshelf() {
        PushDaemonService service = Robolectric.buildService(PushDaemonService.class).create().get();
        // A non-null last foreground notification shows the service went to the foreground during
        // create().
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        PendingIntent pending = notification.contentIntent;
        assertTrue(shadowOf(pending).isActivityIntent());
        // The content intent must open an activity and be immutable.
        assertTrue(shadowOf(pending).isImmutable());

        // The saved intent is what the notification would launch; building the main screen from it
        // must land on the bookshelf tab.
        Intent intent = shadowOf(pending).getSavedIntent();
        MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class, intent).setup().get();
        assertTrue(activity.findViewById(R.id.main_tab_bookshelf).isSelected());
    }

    @Test
    public void lowMemoryFlushesPendingImpressions() {
        ImpressionManager.getInstance().record("book 1001", 1500);
        // Clearing the log first means only lines written by the flush are counted.
        ShadowLog.clear();
        app.onLowMemory();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AppLog");
        // Exactly one AppLog line for one pending impression, prefixed "impression " and naming
        // the recorded key.
        assertEquals(1, logs.size());
        assertTrue(logs.get(0).msg.startsWith("impression ") && logs.get(0).msg.contains("book 1001"));
        // Any trim level flushes too.
        ImpressionManager.getInstance().record("book 1002", 800);
        app.onTrimMemory(Application.TRIM_MEMORY_UI_HIDDEN);
        // The total is 2, not 3, so the first impression was not logged again by the second flush.
        assertEquals(2, ShadowLog.getLogsForTag("AppLog").size());
    }

    private LabelSelectionActivity openLabelSelection() throws Exception {
        // As the splash opens it for a user without labels.
        ReaderNavigator.openLabelSelection(app, true, new PageRecorder("enter", "app", "start", null));
        Intent intent = shadowOf(app).getNextStartedActivity();
        final LabelSelectionActivity activity = Robolectric.buildActivity(LabelSelectionActivity.class, intent).setup().get();
        final LinearLayout container = activity.findViewById(R.id.interest_labels);
        // Labels arrive from the server asynchronously. This allows up to 200 rounds of 20 ms,
        // about four seconds, for the first checkbox to appear.
        for (int i = 0; i < 200 && container.getChildCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(container.getChildCount() > 0);
        return activity;
    }

    private Intent waitForStartedActivity() throws Exception {
        // Idles before each check so posted navigation runs; about four seconds in all. The intent
        // is consumed as it is returned.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(20);
        }
        // Thrown directly so a missing navigation fails the test with a clear message.
        throw new AssertionError("no screen opened");
    }

    private static View findText(Activity activity, String text) {
        LinearLayout container = activity.findViewById(R.id.interest_labels);
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            // Only CheckBox children are compared, and contentEquals compares the label's text
            // without converting it to a String first.
            if (child instanceof CheckBox && text.contentEquals(((CheckBox) child).getText())) {
                return child;
            }
        }
        // Reached when no checkbox carries the text.
        throw new AssertionError("no label " + text);
    }
}
