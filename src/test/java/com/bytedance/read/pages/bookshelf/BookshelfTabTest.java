/*
 * Robolectric tests that open MainFragmentActivity on its bookshelf tab against a StandInServer,
 * then check what the tab shows and how it reacts to taps, edits, returns, sign-in, rewards and a
 * stopped server. setUp sets the trampoline io scheduler, points NetClient at the server and
 * clears the UserManager, ProgressManager and PolarisTask singletons. tearDown winds down any
 * activity a test opened and undoes that setup. Each test seeds the guest's shelf bucket "0"
 * through openShelf before the activity is built. It then reads the grid through cells and lets
 * posted work run with idle, or polls with waitFor while real threads work.
 */
package com.bytedance.read.pages.bookshelf;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.news.common.settings.SettingsManager;
import com.bytedance.read.R;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.local.db.entity.ProgressRecord;
import com.bytedance.read.pages.detail.BookDetailActivity;
import com.bytedance.read.pages.freeadvertising.FreeAdBooksActivity;
import com.bytedance.read.pages.main.MainFragmentActivity;
import com.bytedance.read.polaris.PolarisTask;
import com.bytedance.read.polaris.progress.ProgressDialog2;
import com.bytedance.read.progress.ProgressManager;
import com.bytedance.read.reader.ReaderActivity;
import com.bytedance.read.reader.pager.ChapterPager;
import com.bytedance.read.reader.pager.FramePager;
import com.bytedance.read.server.StandInServer;
import com.bytedance.read.user.PrivilegeManager;
import com.bytedance.read.user.UserManager;
import com.bytedance.ttnet.NetClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import io.reactivex.Scheduler;
import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bookshelf tab of the main screen against the stand-in server's shelf of the guest. Background
 * work runs on the calling thread (see BookshelfManagerTest), so each step is done when it returns.
 * The tab reads the clock of the main looper, so a test can let 30 minutes pass.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.bytedance.read.pages.bookshelf.BookshelfFragment")
public class BookshelfTabTest {
    /**
     * The privilege id passed to PrivilegeManager.addPrivilege to grant free-ad reading time in
     * the banner test.
     */
    private static final long INSPIRES_PRIVILEGE = 6679998866110026510L;
    private final StandInServer server = new StandInServer();
    private ActivityController<MainFragmentActivity> controller;
    private MainFragmentActivity activity;

    /**
     * The base URL from server.start. It is kept for the settings fetch and for restarting the
     * server on the same port.
     */
    private String url;

    @Before
    public void setUp() throws Exception {
        // Same trampoline as in BookshelfManagerTest. The reader test later sets the handler back
        // to null to get real io threads.
        RxJavaPlugins.setIoSchedulerHandler(new Function<Scheduler, Scheduler>() {
            @Override
            public Scheduler apply(Scheduler scheduler) {
                return Schedulers.trampoline();
            }
        });
        url = server.start(0);
        System.setProperty(NetClient.SERVER_PROPERTY, url);
        // Singletons of an earlier test hold that test's Application and user.
        for (Class<?> type : new Class<?>[]{UserManager.class, ProgressManager.class, PolarisTask.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @After
    public void tearDown() {
        // controller stays null when a test fails or ends before openShelf. Otherwise the full
        // pause, stop, destroy sequence winds the activity down before the next test.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        RxJavaPlugins.reset();
        System.clearProperty(NetClient.SERVER_PROPERTY);
        server.stop();
    }

    /** Puts the books on the guest's shelf on the server, the last one added last, and opens the tab. */
    private void openShelf(String... bookIds) {
        // The bucket is filled before the activity is built, so the tab's first load already sees
        // these books.
        Map<String, Object> shelf = server.store().bucket("0", "shelf");
        for (String bookId : bookIds) {
            shelf.put(bookId, 1L);
        }
        Application app = RuntimeEnvironment.getApplication();
        // setup drives create, start and resume. The intent built with TAB_BOOKSHELF opens the
        // bookshelf tab.
        controller = Robolectric.buildActivity(MainFragmentActivity.class,
                MainFragmentActivity.createIntent(app, MainFragmentActivity.TAB_BOOKSHELF)).setup();
        activity = controller.get();
        // Runs the UI work the first load posted.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shelf cells shown, in grid order (header views left out). */
    private List<View> cells() {
        // Measuring and laying out at a fixed 1080 by 4000 px makes the RecyclerView bind child
        // views for its items. Only the cells that fit in 4000 px would be listed. Children
        // without a book_name view, such as headers, are skipped.
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.book_name) != null) {
                cells.add(list.getChildAt(i));
            }
        }
        return cells;
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (View cell : cells()) {
            names.add(((TextView) cell.findViewById(R.id.book_name)).getText().toString());
        }
        return names;
    }

    /**
     * The check that waitFor polls; each test implements it as an anonymous class.
     */
    private interface Condition {
        boolean met();
    }

    /**
     * Polls up to 600 times. Each pass advances the main looper's clock by 20 ms and sleeps 20 ms
     * of real time so background threads can progress, about 12 s at most. The final assert fails
     * the test if the condition never held.
     */
    private static void waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.met(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(condition.met());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private ViewGroup bottomBar() {
        return activity.findViewById(R.id.main_bottom_bar_container);
    }

    @Test
    public void shelfShowsTheServersBooksAndATapOpensTheReader() {
        // 1002 is put on the shelf before 1001, yet 1001 (The Lighthouse Keeper) is shown first,
        // so the latest add leads the grid. The second cell is therefore 1002.
        openShelf("1002", "1001");

        // A guest's header: the title, no reading time or sign-in.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bookshelf_title).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.polaris_icons).getVisibility());
        assertEquals(Arrays.asList("The Lighthouse Keeper", "A Garden on the Roof"), names());
        cells().get(1).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1002", started.getStringExtra("bookId"));
    }

    @Test
    public void longPressEditsAndConfirmedDeleteOfAllEmptiesTheShelf() {
        openShelf("1002", "1001");
        // The child count before edit mode is the index where the delete bar appears, and the
        // count it must return to afterwards.
        int barChildren = bottomBar().getChildCount();

        cells().get(0).performLongClick();
        View deleteBar = bottomBar().getChildAt(barChildren);
        TextView delete = deleteBar.findViewById(R.id.delete);
        // The label counts the selected books, and the long-pressed book is selected at once.
        assertEquals("删除(1)", delete.getText().toString());
        // Tapping the only selected book again leaves nothing to delete.
        cells().get(0).performClick();
        assertFalse(deleteBar.isEnabled());
        assertEquals(activity.getString(R.string.delete), delete.getText().toString());

        // select_or_cancel selects every book here, which raises the count to two.
        activity.findViewById(R.id.select_or_cancel).performClick();
        assertEquals("删除(2)", delete.getText().toString());
        // The delete bar only opens a confirm dialog, and only its confirm button deletes. idle
        // then lets the result reach the views.
        deleteBar.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        idle();

        // The server bucket is empty, the empty layout shows and the delete bar has been removed.
        assertTrue(server.store().bucket("0", "shelf").isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(barChildren, bottomBar().getChildCount());
    }

    @Test
    public void backLeavesEditModeBeforeTheScreen() {
        openShelf("1001");
        int barChildren = bottomBar().getChildCount();
        // A long press adds exactly one view, the delete bar, to the bottom bar.
        cells().get(0).performLongClick();
        assertEquals(barChildren + 1, bottomBar().getChildCount());

        // The first back only leaves edit mode and restores the header; the second back finishes
        // the screen.
        activity.onBackPressed();
        assertEquals(barChildren, bottomBar().getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bookshelf_header_layout).getVisibility());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void progressChangeReloadsTheShelfOnReturn() throws Exception {
        openShelf("1001");
        // 1001 has no progress yet, so the cell shows the unread text.
        TextView progress = cells().get(0).findViewById(R.id.book_progress);
        assertEquals(activity.getString(R.string.bookshelf_unread), progress.getText().toString());

        // Paused before the change, so the new progress can only appear through the reload on
        // resume.
        controller.pause();
        final boolean[] changed = {false};
        BroadcastReceiver heard = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                changed[0] = true;
            }
        };
        // This receiver only tells the test that the progress broadcast has gone out. The loop
        // polls up to 100 times, 20 ms apart.
        AppUtils.registerReceiver2(heard, "action_progress_change");
        ProgressManager.getInstance().addOrUpdateProgresses(Collections.singletonList(
                new ProgressRecord("1001", "100102", 1, "0", 0, 0, System.currentTimeMillis(), 0.5f)));
        for (int i = 0; i < 100 && !changed[0]; i++) {
            Thread.sleep(20);
            idle();
        }
        AppUtils.unregisterReceivers(heard);
        controller.resume();
        idle();

        progress = cells().get(0).findViewById(R.id.book_progress);
        assertEquals("已读 50%", progress.getText().toString());

        // That change is used up: the next return within 30 minutes loads nothing.
        server.store().bucket("0", "shelf").put("1002", 1L);
        controller.pause().resume();
        idle();
        assertEquals(Collections.singletonList("The Lighthouse Keeper"), names());
    }

    @Test
    public void signedInReaderSeesTodaysMinutesTheirRewardsAndReachesSignIn() throws Exception {
        SettingsManager.fetchSettings(url + "reading/settings/v1/").blockingAwait();
        assertTrue(UserManager.getInstance().loginWithCode("13800001234", "1234", null).blockingGet().isEmpty());
        // 150 000 ms is two and a half minutes, shown in today_total_read as the 2 whole minutes.
        PolarisTask.getInstance().addReadingTime(150 * 1000L);
        openShelf("1001");

        // Once signed in, the title gives way to the reading-time header.
        assertEquals(View.GONE, activity.findViewById(R.id.bookshelf_title).getVisibility());
        assertEquals("2", text(R.id.today_total_read));
        activity.findViewById(R.id.today_polaris_progress).performClick();
        idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog2 && progress.isShowing());
        // The 1-minute task is reached, the 5-minute one is next.
        assertEquals("今日已赚10金币", ((TextView) progress.findViewById(R.id.polaris_progress_title)).getText().toString());
        assertEquals("再读3分钟可再得30金币", ((TextView) progress.findViewById(R.id.polaris_progress_message)).getText().toString());
        progress.dismiss();

        activity.findViewById(R.id.icon_sign_in).performClick();
        // The sign-in icon starts the main screen through the application and asks for the task
        // tab.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainFragmentActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(MainFragmentActivity.TAB_TASK, started.getStringExtra(MainFragmentActivity.KEY_TAB));
        // The main screen is single: the intent reaches it and turns to the task tab.
        controller.newIntent(started);
        idle();
        assertTrue(activity.findViewById(R.id.main_tab_task).isSelected());
    }

    @Test
    public void bannerRecommendsABookGivesWayToTheFreeAdCountdownAndComesBack() throws Exception {
        openShelf("1001");
        final TextView recommended = activity.findViewById(R.id.tv_push_book_title);
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return recommended != null && recommended.isShown();
            }
        });
        // The first book of the server that is not on the shelf.
        assertEquals("A Garden on the Roof", recommended.getText().toString());
        activity.findViewById(R.id.layout_push_book).performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1002", detail.getStringExtra("bookId"));

        // A reward grants nine seconds of free-ad reading: the banner counts them down instead,
        // and a tap opens the free-ad books.
        PrivilegeManager.getInstance().addPrivilege(INSPIRES_PRIVILEGE, 9);
        final TextView info = activity.findViewById(R.id.tv_push_info);
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return info.isShown() && info.getText().toString().startsWith("免广告阅读剩余 00 : 00 : 0");
            }
        });
        assertFalse(recommended.isShown());
        activity.findViewById(R.id.layout_push_info).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FreeAdBooksActivity.class.getName(), started.getComponent().getClassName());

        // When the time is up the recommendation comes back.
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return recommended.isShown();
            }
        });

        // With every book on the shelf there is nothing to recommend: the operations message shows.
        for (Map<String, Object> book : server.store().books()) {
            server.store().bucket("0", "shelf").put(String.valueOf(book.get("book_id")), 1L);
        }
        controller.pause().resume();
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return info.isShown() && "Welcome".equals(info.getText().toString());
            }
        });
        assertFalse(recommended.isShown());
    }

    @Test
    public void shelfIsLoadedAgainOnlyAfterThirtyMinutes() throws Exception {
        openShelf("1001");
        server.store().bucket("0", "shelf").put("1002", 1L);

        // This return is within 30 minutes, so nothing is loaded and 1002 stays hidden.
        controller.pause().resume();
        idle();
        assertEquals(Collections.singletonList("The Lighthouse Keeper"), names());

        controller.pause();
        // idleFor moves the main looper's clock 31 minutes on while the activity is paused. That
        // passes the 30-minute limit, so the next resume loads again and shows 1002 first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        controller.resume();
        idle();
        assertEquals(Arrays.asList("A Garden on the Roof", "The Lighthouse Keeper"), names());

        // A reload that fails keeps the books shown, without a word.
        server.stop();
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        controller.resume();
        idle();
        assertEquals(Arrays.asList("A Garden on the Roof", "The Lighthouse Keeper"), names());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void withoutTheServerAnEmptyShelfSaysSoAndShowsNoBanner() {
        // The server is down before the activity opens, so the first load fails, shows the failure
        // toast and leaves the empty layout.
        server.stop();
        openShelf();

        assertEquals("获取书架失败，请检查网络", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.tv_toast_message)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(activity.getString(R.string.empty_bookshelf), text(R.id.text));
        assertFalse(activity.findViewById(R.id.tv_push_book_title) != null
                && activity.findViewById(R.id.tv_push_book_title).isShown());
    }

    @Test
    public void readerMenuAddsTheBookToTheShelfShownAndThenLeadsToIt() throws Exception {
        openShelf();
        // The reader loads its pages on background threads.
        RxJavaPlugins.setIoSchedulerHandler(null);
        final Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the reader built next already reads false for
        // is_first_enter.
        app.getSharedPreferences("first_enter_reader", 0).edit().putBoolean("is_first_enter", false).commit();
        ActivityController<ReaderActivity> reader = Robolectric.buildActivity(ReaderActivity.class,
                new Intent(app, ReaderActivity.class).putExtra("bookId", "1003")).setup();
        final FramePager pager = reader.get().findViewById(R.id.frame_pager);
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return pager.getFrameData() instanceof ChapterPager && ((ChapterPager) pager.getFrameData()).getPageStatus() != 3;
            }
        });
        // A tap in the middle opens the menu.
        float x = pager.getWidth() / 2f;
        float y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        final TextView add = ShadowDialog.getLatestDialog().findViewById(R.id.add_bookshelf);
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return app.getString(R.string.add_bookshelf).equals(add.getText().toString());
            }
        });

        // Without the server the add fails and says so; the button still offers it.
        server.stop();
        add.performClick();
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return ShadowToast.getLatestToast() != null && "添加书架失败".equals(((TextView) ShadowToast
                        .getLatestToast().getView().findViewById(R.id.tv_toast_message)).getText().toString());
            }
        });
        // After the failure the button still offers the add, and nothing was stored locally.
        assertEquals(app.getString(R.string.add_bookshelf), add.getText().toString());
        assertFalse(BookshelfManager.getInstance().hasLocalBook("0", "1003"));

        // Restarting on the first port keeps the URL in NetClient's property valid.
        server.start(Uri.parse(url).getPort());
        add.performClick();
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return app.getString(R.string.look_bookshelf).equals(add.getText().toString());
            }
        });
        assertTrue(server.store().bucket("0", "shelf").containsKey("1003"));
        assertTrue(BookshelfManager.getInstance().hasLocalBook("0", "1003"));
        // The shelf tab, still open behind the reader, now lists the added book 1003.
        assertEquals(Collections.singletonList("The Clockmaker's Apprentice"), names());

        // Once the book is added, the same button leads to the main screen's bookshelf tab.
        add.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainFragmentActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(MainFragmentActivity.TAB_BOOKSHELF, started.getStringExtra(MainFragmentActivity.KEY_TAB));
        reader.pause().stop().destroy();
    }
}
