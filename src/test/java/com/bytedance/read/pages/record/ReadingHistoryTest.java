/*
 * Drives the mine tab and the reading history screen under Robolectric against a local server that
 * is started for each test. setUp routes RxJava io work onto the trampoline scheduler so that
 * chains run on the calling thread. It also points NetClient at the server's URL through a system
 * property and clears the UserManager singleton by reflection; tearDown undoes the first two and
 * stops the server. Each test builds its activity, idles the main looper so that posted work
 * lands, then clicks views and reads the next started intent from the shadow.
 */
package com.bytedance.read.pages.record;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bytedance.read.R;
import com.bytedance.read.local.db.DBManager;
import com.bytedance.read.local.db.entity.BookRecord;
import com.bytedance.read.local.db.entity.ProgressRecord;
import com.bytedance.read.pages.interest.LabelSelectionActivity;
import com.bytedance.read.pages.main.MainFragmentActivity;
import com.bytedance.read.reader.ReaderActivity;
import com.bytedance.read.server.StandInServer;
import com.bytedance.read.user.UserManager;
import com.bytedance.read.widget.titlebar.TitleBar;
import com.bytedance.ttnet.NetClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Scheduler;
import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mine tab's history and preference rows, and the reading history screen they lead to. */
@RunWith(RobolectricTestRunner.class)
public class ReadingHistoryTest {
    private final StandInServer server = new StandInServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // With trampoline as the io scheduler, io-bound chains finish synchronously, so their
        // results are in place by the time the looper is idled; RxJavaPlugins.reset in tearDown
        // removes the hook for later tests.
        RxJavaPlugins.setIoSchedulerHandler(new Function<Scheduler, Scheduler>() {
            @Override
            public Scheduler apply(Scheduler scheduler) {
                return Schedulers.trampoline();
            }
        });
        System.setProperty(NetClient.SERVER_PROPERTY, server.start(0));
        // Nulling the private static field makes the next getInstance build a fresh UserManager
        // for this test's Application rather than reuse one from an earlier test.
        Field instance = UserManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        System.clearProperty(NetClient.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void mineRowsOpenTheHistoryAndTheLabelSelection() {
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class,
                MainFragmentActivity.createIntent(app, MainFragmentActivity.TAB_MINE)).setup().get();
        // Idling runs the work posted during setup, so the mine tab's rows exist before they are
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();

        main.findViewById(R.id.cl_reading_record).performClick();
        // getNextStartedActivity removes intents in the order they were started, so the second
        // assertion sees only the intent from the second click.
        assertEquals(ReadingHistoryActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.cl_reading_preferences).performClick();
        assertEquals(LabelSelectionActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void historyShowsRecordsWithTheirProgressOpensABookAndClears() {
        // Two history records for user "0", with times 100 and 200; only book 1001 also gets a
        // progress record, with 0.35 as its last value.
        DBManager.insertBookRecords("0",
                new BookRecord("1002", "A Garden on the Roof", "", "Chapter 1", 100L),
                new BookRecord("1001", "The Lighthouse Keeper", "", "Chapter 2", 200L));
        DBManager.getProgressDao("0").insertOrReplaceBookRecords(
                new ProgressRecord("1001", "100102", 1, "0", 0, 0, 200L, 0.35f));

        ReadingHistoryActivity activity = Robolectric.buildActivity(ReadingHistoryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.reading_history_list);
        // A RecyclerView has no child rows until it is measured and laid out; the fixed 1080 by
        // 1920 size leaves room for both rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tv_book_name)).getText() + " / "
                    + ((TextView) row.findViewById(R.id.tv_book_progress)).getText());
        }
        // Rows come back in the reverse of insertion order: 1001 (time 200) before 1002 (time
        // 100). The row with a progress record shows its 0.35 as 35 percent, and the row without
        // one shows its chapter name.
        assertEquals(Arrays.asList("The Lighthouse Keeper / 已读35%", "A Garden on the Roof / Chapter 1"), rows);

        // Child 1 is the row for book 1002, so the reader intent must carry that bookId.
        list.getChildAt(1).performClick();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("1002", reader.getStringExtra("bookId"));

        ((TitleBar) activity.findViewById(R.id.reading_history_title_bar)).getRightView().performClick();
        // Idling after the title bar's right-view click lets the clearing finish; then the adapter
        // is empty, the empty view shows, and ReadRecordManager holds no records.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.reading_history_empty).getVisibility());
        assertTrue(ReadRecordManager.getInstance().getBookRecords().isEmpty());
    }
}
