/*
 * Checks page-stay timing and reporting under Robolectric's main looper, using virtual time. A
 * FragmentActivity starts with a PageRecorder in its enter_from extra, and a minimal AbsFragment
 * is attached to it. Virtual time is then advanced between pause and stop. The recorder is read
 * back through ReportHelper from both the activity and the fragment's root view. Finally a
 * StayPageRecorder is sent through EventReporter, and the last AppLog entry is parsed as JSON.
 */
package com.bytedance.read.report;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.read.base.AbsFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PageStayTest {

    /**
     * An empty FrameLayout as content is enough for AbsFragment to have a root view and track stay
     * time.
     */
    public static class MineFragment extends AbsFragment {
        @Override
        public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                      @Nullable Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }
    }

    @Test
    public void stayTimeRunsFromResumeToStopAndIsReportedWithTheEnteringPage() throws Exception {
        PageRecorder entry = new PageRecorder("bookshelf", "tab", "mine", null);
        Intent intent = new Intent().putExtra("enter_from", entry);
        ActivityController<FragmentActivity> controller =
                Robolectric.buildActivity(FragmentActivity.class, intent).setup();
        MineFragment fragment = new MineFragment();
        // commitNow attaches the fragment synchronously, so it is resumed along with the activity
        // before any time advances.
        controller.get().getSupportFragmentManager().beginTransaction().add(fragment, "mine").commitNow();

        // Virtual time runs 3 s resumed, 1 s paused, then 5 s after stop. The expected 4000 ms =
        // 3000 + 1000, so the count runs until stop rather than pause and ignores the 5 s after
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        controller.stop();
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertEquals(4000, fragment.getPageStayTime());

        PageRecorder parent = ReportHelper.getPageRecorder(controller.get());
        assertEquals("bookshelf", parent.getPage());
        // The fragment's root view resolves to the same recorder object as its activity, so the
        // fragment reports the activity's entering page.
        assertSame(parent, ReportHelper.getPageRecorder(fragment.getRootView()));
        ShadowLog.clear();
        EventReporter.report("stay", new StayPageRecorder("mine", fragment.getPageStayTime(), parent));

        String line = null;
        // Keeps the last AppLog entry, which after clear() is this report. Its text is "stay "
        // followed by JSON, hence substring(5).
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppLog")) {
            line = item.msg;
        }
        assertTrue(line, line.startsWith("stay "));
        JSONObject params = new JSONObject(line.substring(5));
        assertEquals("mine", params.getString("page"));
        assertEquals(4000, params.getLong("stay_time"));
        assertEquals("bookshelf", params.getString("enter_from"));
    }
}
