/*
 * Opens ReaderActivity under Robolectric against a StandInServer per test, then drives it the way
 * a reader does: taps on the pager at fractions of its size, clicks in the menu dialog, and
 * broadcasts. The helpers share one pattern: open waits until the pager holds a ChapterPager or
 * the status view is shown, chapters waits until the current page is no longer loading, and
 * waitFor advances the main looper and sleeps between checks. Results are read from the pager's
 * page data, ProgressManager's cache, ReaderSettings, started intents and the latest dialog.
 */
package com.bytedance.read.reader;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bytedance.read.R;
import com.bytedance.read.pages.bookshelf.BookshelfManager;
import com.bytedance.read.progress.ProgressManager;
import com.bytedance.read.reader.model.SinglePageData;
import com.bytedance.read.reader.pager.ChapterPager;
import com.bytedance.read.reader.pager.FramePager;
import com.bytedance.read.reader.speech.SpeechActivity;
import com.bytedance.read.server.StandInServer;
import com.bytedance.read.user.UserManager;
import com.bytedance.ttnet.NetClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reader screen as the app opens it: a book by its intent, page turning by taps, the saved
 * progress, the error view of an unknown book, the book-end page, and the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderActivityTest {
    /**
     * JUnit makes a new test object per test, so every test starts and stops its own server.
     */
    private final StandInServer server = new StandInServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Set before the reader opens, so the reader's requests go to this test's server.
        System.setProperty(NetClient.SERVER_PROPERTY, server.start(0));
        app = RuntimeEnvironment.getApplication();
        // Singletons of an earlier test hold an earlier Application (ReaderSettings stays: the
        // page loader keeps the page bounds it measured).
        for (Class<?> type : new Class<?>[]{UserManager.class, ProgressManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            // A reset singleton is rebuilt on its next getInstance call for the current
            // Application.
            instance.set(null, null);
        }
        // The first-run guide would take the taps.
        app.getSharedPreferences("first_enter_reader", 0).edit().putBoolean("is_first_enter", false).commit();
    }

    @After
    public void tearDown() {
        System.clearProperty(NetClient.SERVER_PROPERTY);
        server.stop();
    }

    /**
     * A null chapterId is still put as an extra. The method returns in either outcome, so tests of
     * an unknown book reach the status view through it.
     */
    private ReaderActivity open(String bookId, String chapterId) throws Exception {
        Intent intent = new Intent(app, ReaderActivity.class).putExtra("bookId", bookId).putExtra("chapterId", chapterId);
        final ReaderActivity activity = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
        final FramePager pager = activity.findViewById(R.id.frame_pager);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getFrameData() instanceof ChapterPager
                        || activity.findViewById(R.id.reader_status).getVisibility() == View.VISIBLE;
            }
        });
        return activity;
    }

    /**
     * The pager once its current page has its lines (status 3 is a page still loading).
     */
    private static ChapterPager chapters(ReaderActivity activity) throws Exception {
        // An empty status text means no error is shown; a reader stuck on an error fails here
        // rather than waiting on a pager that never loads.
        assertEquals("", ((TextView) activity.findViewById(R.id.reader_status).findViewById(R.id.text)).getText().toString());
        final ChapterPager chapters = (ChapterPager) ((FramePager) activity.findViewById(R.id.frame_pager)).getFrameData();
        // Called again after each tap, so it waits for whichever page is now current.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chapters.getPageStatus() != 3;
            }
        });
        return chapters;
    }

    /**
     * A tap at a point given in thousandths of the pager's size.
     */
    private static void tap(ReaderActivity activity, float xPerMille, float yPerMille) {
        FramePager pager = activity.findViewById(R.id.frame_pager);
        // Worked example: on a 400-pixel-wide pager, 950 gives x = 380, near the right edge, and
        // 500 gives the middle.
        float x = pager.getWidth() * xPerMille / 1000f;
        float y = pager.getHeight() * yPerMille / 1000f;
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // The down and up 20 ms apart at the same point make a tap, not a drag.
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before any idling, and each round adds 20 ms of looper time, so
        // 250 rounds allow 5 s of fake time.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Checked once more so a timeout fails with this message instead of returning quietly.
        assertTrue("condition not reached", condition.call());
    }

    @Test
    public void opensTheBookTurnsPagesAndSavesTheProgress() throws Exception {
        final ReaderActivity activity = open("1004", null);
        final ChapterPager chapters = chapters(activity);
        SinglePageData first = chapters.getCurrentPageData();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chapters.hasNextPage();
            }
        });
        assertEquals("100401", first.getChapterId());
        assertEquals(0, first.getIndex());

        tap(activity, 950, 500);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                SinglePageData page = chapters.getCurrentPageData();
                // Either case counts as a turn: a later page of the first chapter, or a first
                // chapter only one page long that moved on to the next.
                return page.getIndex() > 0 || !"100401".equals(page.getChapterId());
            }
        });
        // Taken after the turn, so the progress check below compares against the page actually
        // shown.
        final SinglePageData second = chapters.getCurrentPageData();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Progress is saved in the background, so the cache is polled until it holds both
                // the chapter and the page index of the page now shown.
                return ProgressManager.getInstance().getCachedProgress("1004") != null
                        && second.getChapterId().equals(ProgressManager.getInstance().getCachedProgress("1004").getChapterId())
                        && ProgressManager.getInstance().getCachedProgress("1004").getPageIndex() == second.getIndex();
            }
        });
        // A tap on the left edge turns back.
        tap(activity, 50, 500);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chapters.getCurrentPageData().getIndex() == 0 && "100401".equals(chapters.getCurrentPageData().getChapterId());
            }
        });
    }

    @Test
    public void unknownBookShowsTheErrorView() throws Exception {
        // open returns here because the status view becomes visible, not because a pager loaded.
        ReaderActivity activity = open("9999", null);
        View status = activity.findViewById(R.id.reader_status);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertFalse(((TextView) status.findViewById(R.id.text)).getText().toString().isEmpty());
    }

    @Test
    public void lastPageOfTheLastChapterLeadsToTheBookEnd() throws Exception {
        ReaderActivity activity = open("1002", "100203");
        final ChapterPager chapters = chapters(activity);
        assertEquals("100203", chapters.getCurrentPageData().getChapterId());
        // At most 30 taps; the loop stops once the pager reports status 4, which this test expects
        // at the book end. Each chapters call also re-checks that no error is shown.
        for (int i = 0; i < 30 && chapters.getPageStatus() != 4; i++) {
            tap(activity, 950, 500);
            chapters(activity);
        }
        // The failure message carries the chapter, page index and hasNextPage of where the taps
        // stopped.
        assertEquals(chapters.getCurrentPageData().getChapterId() + "/" + chapters.getCurrentPageData().getIndex() + " " + chapters.hasNextPage(), 4, chapters.getPageStatus());
    }

    @Test
    public void menuChangesTextSizeOpensListeningAndOffersTheShelfOnLeaving() throws Exception {
        final ReaderActivity activity = open("1001", null);
        chapters(activity);
        tap(activity, 500, 500);
        // Runs the posted work that shows the menu before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        // The message prints whatever dialog was found if it is not the menu.
        assertTrue(String.valueOf(menu), menu instanceof ReaderMenuDialog);
        assertTrue(menu.isShowing());

        // ReaderSettings is not reset between tests, so the size is compared with the one read
        // just before the click, not a fixed value.
        float size = ReaderSettings.getInstance().getParaSize();
        menu.findViewById(R.id.text_size_plus).performClick();
        assertTrue(ReaderSettings.getInstance().getParaSize() > size);

        menu.findViewById(R.id.listen).performClick();
        // Read from the application's started intents; the book id travels under "key.book.id".
        Intent listen = shadowOf(app).getNextStartedActivity();
        assertEquals(SpeechActivity.class.getName(), listen.getComponent().getClassName());
        assertEquals("1001", listen.getStringExtra("key.book.id"));

        // Opening the speech screen closes the menu, so a second centre tap brings it back.
        tap(activity, 500, 500);
        shadowOf(Looper.getMainLooper()).idle();
        menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.back_btn).performClick();
        // The back button replaces the menu with a confirm dialog, which is awaited as the latest
        // dialog.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !(ShadowDialog.getLatestDialog() instanceof ReaderMenuDialog);
            }
        });
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_confirm).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both must hold: the reader finishes, and the book is now on the current user's
                // local shelf.
                return activity.isFinishing() && BookshelfManager.getInstance()
                        .isBookInBookshelfLocal(UserManager.getInstance().getUserId(), "1001").blockingGet();
            }
        });
    }

    @Test
    public void menuSettingsReachTheReader() throws Exception {
        final ReaderActivity activity = open("1004", null);
        chapters(activity);
        tap(activity, 500, 500);
        shadowOf(Looper.getMainLooper()).idle();
        final Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof ReaderMenuDialog);
        ReaderSettings settings = ReaderSettings.getInstance();

        // Text size: past the upper bound the size stays there and only "smaller" is offered.
        for (int i = 0; i < 20; i++) {
            menu.findViewById(R.id.text_size_plus).performClick();
        }
        float largest = settings.getParaSize();
        menu.findViewById(R.id.text_size_plus).performClick();
        assertEquals(largest, settings.getParaSize(), 0f);
        assertFalse(menu.findViewById(R.id.text_size_plus).isEnabled());
        assertTrue(menu.findViewById(R.id.text_size_minus).isEnabled());

        menu.findViewById(R.id.theme_green).performClick();
        // The test pins the stored values: 3 after the green theme and 5 in the day mode. Pressing
        // day mode again brings back 3, so the toggle returns to the theme it left.
        assertEquals(3, settings.getTheme());
        menu.findViewById(R.id.day_mode).performClick();
        assertEquals(5, settings.getTheme());
        menu.findViewById(R.id.day_mode).performClick();
        assertEquals(3, settings.getTheme());
        int turning = settings.getPageTurnType();
        menu.findViewById(R.id.page_turning_mode_up_down).performClick();
        assertEquals(4, settings.getPageTurnType());
        // The settings outlive this reader; the other tests turn pages sideways at the usual size.
        settings.setPageTurnType(turning);
        // Undoes the presses above so the shared settings are not left at the upper bound.
        for (int i = 0; i < 20; i++) {
            menu.findViewById(R.id.text_size_minus).performClick();
        }

        boolean eye = settings.isEyeProtectionOn();
        menu.findViewById(R.id.layout_eye_protection).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The expected visibility depends on the state before the click: off before gives VISIBLE,
        // on before gives INVISIBLE.
        assertEquals(!eye ? View.VISIBLE : View.INVISIBLE, activity.findViewById(R.id.reader_eye_protection_view).getVisibility());

        menu.findViewById(R.id.enter_more_settings).performClick();
        assertEquals(MoreSettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.report_error).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.bytedance.read.error.ErrorReportDialog);
        // Dismissed so the menu is the dialog left open when the broadcast arrives.
        ShadowDialog.getLatestDialog().dismiss();

        // A front-chapter ad line closes the menu by broadcast.
        com.bytedance.read.app.AppUtils.sendLocalBroadcast(new Intent("action_reading_dismiss_reader_dialog"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !menu.isShowing();
            }
        });
    }

    @Test
    public void catalogDrawerFromTheMenuJumpsToAChapter() throws Exception {
        final ReaderActivity activity = open("1005", null);
        final ChapterPager chapters = chapters(activity);
        tap(activity, 500, 500);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.catalog).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The drawer is found on the activity, not the menu dialog.
        final android.support.v4.widget.DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The slide runs on draws, which Robolectric does not make.
                drawer.computeScroll();
                return drawer.isDrawerOpen(android.support.v4.view.GravityCompat.START);
            }
        });

        android.widget.ListView list = activity.findViewById(R.id.catalog_list_view);
        // The row is looked up by chapter id, so the check holds whatever order the adapter lists
        // chapters in.
        int row = ((CatalogAdapter) list.getAdapter()).findPositionByChapterId("100502");
        // No row view is passed; the row index is also given as the item id.
        list.performItemClick(null, row, row);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The page must show the chapter and have finished loading, so a half-loaded jump
                // does not pass.
                return "100502".equals(chapters.getCurrentPageData().getChapterId()) && chapters.getPageStatus() != 3;
            }
        });
    }
}
