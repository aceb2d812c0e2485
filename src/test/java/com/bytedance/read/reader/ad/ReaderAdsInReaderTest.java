/*
 * Drives real ReaderActivity instances against a local StandInServer to check each ad job as a
 * reader sees it. setUp clears the process-wide managers and the chapter-end cache, stores a false
 * first-entry flag and reports Wi-Fi. A test changes the server's settings or stored data and then
 * opens a reader; open waits until the frame pager holds a ChapterPager. turn taps the right edge,
 * waits for a different page that has settled in the expected status, then draws it so the page
 * places its line views. Every controller that open creates is tracked so closeAll can end one
 * visit before the next and tearDown can end the last.
 */
package com.bytedance.read.reader.ad;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.news.common.settings.SettingsManager;
import com.bytedance.read.R;
import com.bytedance.read.ad.ChapterEndBookLine;
import com.bytedance.read.ad.ChapterEndHelper;
import com.bytedance.read.ad.DataBox;
import com.bytedance.read.ad.ChapterEndSmallPicLine;
import com.bytedance.read.ad.LineViewWrapper;
import com.bytedance.read.polaris.PolarisTask;
import com.bytedance.read.polaris.progress.ReadingProgressOverlay;
import com.bytedance.read.progress.ProgressManager;
import com.bytedance.read.reader.ReaderActivity;
import com.bytedance.read.reader.ad.front.FrontChapterAdManager;
import com.bytedance.read.reader.ad.middle.MiddleAdManager;
import com.bytedance.read.reader.model.BookEndLine;
import com.bytedance.read.reader.model.Line;
import com.bytedance.read.reader.model.SinglePageData;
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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reader's ad jobs as a running ReaderActivity shows them: the chapter-front ad page between
 * chapters, the chapter-end line, the mid-chapter ad lines, the book-end recommendations and the
 * reading-time badge with its coins.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderAdsInReaderTest {
    private final StandInServer server = new StandInServer();
    private Application app;
    private String url;
    /**
     * Each controller built by open is added here; closeAll destroys them and empties the list.
     */
    private final List<ActivityController<ReaderActivity>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        url = server.start(0);
        System.setProperty(NetClient.SERVER_PROPERTY, url);
        app = RuntimeEnvironment.getApplication();
        // Process-wide managers of an earlier test hold its state (ReaderSettings stays: the page
        // loader keeps the page bounds it measured).
        for (Class<?> type : new Class<?>[]{UserManager.class, ProgressManager.class, PrivilegeManager.class,
                FrontChapterAdManager.class, MiddleAdManager.class, PolarisTask.class}) {
            reset(type, "instance");
        }
        // ChapterEndHelper keeps its chapter-end box in a static cachedBox field, which would
        // otherwise carry a line over from an earlier test.
        reset(ChapterEndHelper.class, "cachedBox");
        // commit() writes synchronously, so the flag is stored before the first reader starts.
        app.getSharedPreferences("first_enter_reader", 0).edit().putBoolean("is_first_enter", false).commit();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        closeAll();
        System.clearProperty(NetClient.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void frontAdPageBetweenChaptersOpensOnlyOnceInteractive() throws Exception {
        // Start index 2 and interval 1 reserve slots for 100102 and 100103.
        settings("reading_front_ad_config", map("ad_chapter_start_index", 2, "ad_chapter_interval", 1));
        // A first visit reserves the slots; they fill from the own-served ads as they arrive (an
        // image ad, then a video ad) and wait for the next visit.
        chapters(open("1001", "100101"));
        // filledSlot polls until each slot holds a line, so both ads have arrived before the first
        // visit ends.
        assertNotNull(filledSlot("100102"));
        assertNotNull(filledSlot("100103"));
        // Ends the first visit; the second reader of the book finds the filled slots.
        closeAll();
        ReaderActivity activity = open("1001", "100101");
        final ChapterPager chapters = chapters(activity);

        // Status 5 is the status the front-ad page settles in, as the later check that the reader
        // stays there shows.
        turn(activity, chapters, 5);
        assertEquals("章前推荐：本周热门新书", adTitle(chapters));
        // An image ad opens at once; the next turn lands on the chapter's first page.
        assertTrue(chapters.isFrontAdInteractive());
        turn(activity, chapters, 1);
        assertPage(chapters, "100102", 0);

        turn(activity, chapters, 5);
        assertEquals("章前视频：江南春色", adTitle(chapters));
        // The video ad waits three seconds: a tap before that stays on the ad page.
        assertFalse(chapters.isFrontAdInteractive());
        // A tap at 95% of the width and half the height, the same point turn uses.
        tap(activity, 950, 500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(5, chapters.getPageStatus());
        // Added to the 500 ms before, this is 3500 ms, past the three-second wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(chapters.isFrontAdInteractive());
        turn(activity, chapters, 1);
        assertPage(chapters, "100103", 0);
    }

    @Test
    public void noAdPrivilegeOrNoAdSettingsReadStraightOn() throws Exception {
        // No chapter-front settings: no slot, no ad page.
        SettingsManager.fetchSettings(url + "reading/settings/v1/").blockingAwait();
        ReaderActivity activity = open("1001", "100101");
        ChapterPager chapters = chapters(activity);
        turn(activity, chapters, 1);
        assertPage(chapters, "100102", 0);

        // Settings give slots, but the reader holds the no-ad privilege.
        settings("reading_front_ad_config", map("ad_chapter_start_index", 1, "ad_chapter_interval", 1));
        // Saves a no-ad privilege; its arguments are passed through as given.
        PrivilegeManager.getInstance().saveLocalPrivilege("6670010538929427213", 1800, "免广告", 0);
        // The manager is taken afresh after the privilege is saved, and book 1004 has no slots
        // reserved from the first visit.
        reset(FrontChapterAdManager.class, "instance");
        activity = open("1004", "100401");
        chapters = chapters(activity);
        // No line for 100402, even though the settings would give every chapter from the first a
        // slot.
        assertNull(FrontChapterAdManager.getInstance().obtainLine("1004", "100402"));
        turn(activity, chapters, 1);
        assertPage(chapters, "100402", 0);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void emptyAnswersLeaveNoAdPageAndABookEndWithoutBooks() throws Exception {
        // The ad server has no ads and the store no other book to recommend.
        ((List<Object>) server.store().data("ads.json")).clear();
        // Keeps only book 1002 in the store, so there is no other book to recommend.
        server.store().books().retainAll(java.util.Collections.singletonList(server.store().book("1002")));
        settings("reading_front_ad_config", map("ad_chapter_start_index", 1, "ad_chapter_interval", 1));
        ReaderActivity activity = open("1002", "100202");
        ChapterPager chapters = chapters(activity);
        // Status 1 is a text page, so the turn goes straight to 100203's first page with no ad
        // page on the way.
        turn(activity, chapters, 1);
        assertPage(chapters, "100203", 0);
        // The slot stays reserved for a later answer.
        assertTrue(FrontChapterAdManager.getInstance().hasLine("1002", "100203"));
        // Four turns reach the page in status 4, the one holding the BookEndLine.
        turn(activity, chapters, 4);
        BookEndLine end = find(chapters.getCurrentPageData(), BookEndLine.class);
        assertEquals(View.GONE, end.getView().findViewById(R.id.recommend_layout).getVisibility());
    }

    @Test
    public void chapterEndLineOnTheChaptersLastPage() throws Exception {
        settings("reading_chapter_end_ad_v2", map("reading_chapter_end_type", "Recommend"));
        ReaderActivity activity = open("1002", "100201");
        ChapterPager chapters = chapters(activity);
        // The recommended book is asked for as the reader starts and fills the chapter-end slot.
        // Where it came after the page was laid out, a second reader of the book gets it.
        LineViewWrapper end = find(chapters.getCurrentPageData(), LineViewWrapper.class);
        // The line is missing when the answer arrived after layout. The private cachedBox is then
        // polled until it holds a non-empty LineDataBox, and a second reader of the same chapter
        // is opened.
        if (end == null) {
            final Field box = ChapterEndHelper.class.getDeclaredField("cachedBox");
            box.setAccessible(true);
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return box.get(null) != null && !((com.bytedance.read.ad.LineDataBox) box.get(null)).isEmpty();
                }
            });
            end = find(chapters(open("1002", "100201")).getCurrentPageData(), LineViewWrapper.class);
        }
        assertNotNull(end);
        assertTrue(end.getRealLine() instanceof ChapterEndBookLine);
    }

    @Test
    public void chapterEndCardShowsTheBook() throws Exception {
        // With the "Card" type the chapter-end line is a small-picture card whose title is the
        // book the server recommends.
        settings("reading_chapter_end_ad_v2", map("reading_chapter_end_type", "Card"));
        ReaderActivity activity = open("1002", "100202");
        ChapterPager chapters = chapters(activity);
        ChapterEndSmallPicLine card = find(chapters.getCurrentPageData(), ChapterEndSmallPicLine.class);
        assertNotNull(card);
        assertEquals("A Garden on the Roof", ((TextView) card.getView().findViewById(R.id.tv_small_pic_title)).getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void midChapterLinesComeFromTheOwnAdsFirst() throws Exception {
        // Sixty paragraphs make the second chapter long enough to span several pages.
        StringBuilder content = new StringBuilder("<article>");
        for (int i = 1; i <= 60; i++) {
            content.append("<p>").append(i).append(". The wind kept on along the shore and the boats came home late.</p>");
        }
        // Index 1 of the book's chapter list is 100502, the chapter the second reader opens.
        List<Map<String, Object>> chapterList = (List<Map<String, Object>>) server.store().book("1005").get("chapters");
        chapterList.get(1).put("content", content.append("</article>").toString());
        SettingsManager.fetchSettings(url + "reading/settings/v1/").blockingAwait();
        // The sources are set up on the first reader's start; pages laid out later get ad lines.
        chapters(open("1005", "100501"));
        final MiddleAdManager manager = MiddleAdManager.getInstance();
        // Two sources, own ads and recommended books, since these settings configure no ad
        // network.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return manager.getSourceCount() == 2;
            }
        });
        // The first reader is closed once the sources exist; the manager singleton stays for the
        // next reader.
        closeAll();
        // The next reader prefetches the own ads before its pages show.
        ReaderActivity activity = open("1005", "100502");
        ChapterPager chapters = chapters(activity);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return ownAds(manager).count() > 0;
            }
        });
        LineViewWrapper slot = null;
        // Turns at most six pages and stops at the first page that holds a wrapped ad line.
        for (int i = 0; i < 6 && slot == null; i++) {
            turn(activity, chapters, 1);
            slot = find(chapters.getCurrentPageData(), LineViewWrapper.class);
        }
        assertNotNull(slot);
        // One ad slot after every three pages: none before the fourth page.
        assertTrue(chapters.getCurrentPageData().getIndex() >= 3);
        assertEquals("AT", slot.getRealLine().getUniqueId());
    }

    @SuppressWarnings("unchecked")
    private static DataBox<Line> ownAds(MiddleAdManager manager) throws Exception {
        Field field = MiddleAdManager.class.getDeclaredField("adSources");
        field.setAccessible(true);
        return ((List<DataBox<Line>>) field.get(manager)).get(0);
    }

    @Test
    public void bookEndPageShowsRecommendedBooks() throws Exception {
        ReaderActivity activity = open("1002", "100203");
        ChapterPager chapters = chapters(activity);
        turn(activity, chapters, 4);
        BookEndLine end = find(chapters.getCurrentPageData(), BookEndLine.class);
        assertNotNull(end);
        // The other books of the store.
        RecyclerView books = find(end.getView(), RecyclerView.class);
        assertEquals(View.VISIBLE, end.getView().findViewById(R.id.recommend_layout).getVisibility());
        // The adapter lists every recommended book from the store's data.
        assertEquals(11, books.getAdapter().getItemCount());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void readingTimeFillsTheBadgeAndTurnsIntoCoins() throws Exception {
        // Only the per-page cap is changed; the rest of the constant config keeps its server
        // values because the whole map is written back.
        Map<String, Object> constConfig = (Map<String, Object>) settingsData().get("reading_const_config");
        constConfig.put("reader_per_page_max_read_time", 40);
        settings("reading_const_config", constConfig);
        // Logs in by code and blocks until it completes, so the reader opens with a user for the
        // reading task.
        UserManager.getInstance().loginWithCode("13800001234", "1234", null).blockingGet();
        ReaderActivity activity = open("1003", "100301");
        ChapterPager chapters = chapters(activity);
        assertEquals("10币", badgeText());
        // Two pages with 35 seconds of looper time each give 70 seconds, which is what the later
        // check of at least 60000 ms of reading time expects to see counted.
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(35));
            turn(activity, chapters, 1);
        }
        // The coins show up as a toast, which can arrive after the turn, so it is polled for.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "获取10金币".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(PolarisTask.getInstance().getReadingTime() >= 60000);
        // The badge now counts towards the next task.
        assertEquals("30币", badgeText());
    }

    // --- helpers

    private void closeAll() {
        for (ActivityController<ReaderActivity> controller : opened) {
            // Winds each reader down through pause, stop and destroy.
            controller.pause().stop().destroy();
        }
        opened.clear();
    }

    private ReaderActivity open(String bookId, String chapterId) throws Exception {
        Intent intent = new Intent(app, ReaderActivity.class).putExtra("bookId", bookId).putExtra("chapterId", chapterId);
        // Starts the reader on the given book and chapter through the intent extras, then runs it
        // through create, start and resume.
        ActivityController<ReaderActivity> controller = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
        opened.add(controller);
        final ReaderActivity activity = controller.get();
        final FramePager pager = activity.findViewById(R.id.frame_pager);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The pager shows a ChapterPager only once the book's content has loaded.
                return pager.getFrameData() instanceof ChapterPager;
            }
        });
        return activity;
    }

    private static ChapterPager chapters(ReaderActivity activity) throws Exception {
        // Waits until the chapter pager has left status 3 before the test uses its pages.
        final ChapterPager chapters = (ChapterPager) ((FramePager) activity.findViewById(R.id.frame_pager)).getFrameData();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chapters.getPageStatus() != 3;
            }
        });
        return chapters;
    }

    /**
     * A tap on the right edge, then the wait for a settled page of the given status (1 a text page).
     */
    private static void turn(ReaderActivity activity, final ChapterPager chapters, final int status) throws Exception {
        // The earlier page object is kept so the wait can tell, by identity, that the page really
        // changed rather than only matching the status.
        final SinglePageData before = chapters.getCurrentPageData();
        tap(activity, 950, 500);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chapters.getCurrentPageData() != before && chapters.getPageStatus() == status;
            }
        });
        draw(chapters);
    }

    /**
     * The frame a device draws after a turn: the page puts its lines' views in place.
     */
    private static void draw(ChapterPager chapters) {
        View page = chapters.getCurrentView();
        // Math.max keeps the bitmap at least 1×1, because createBitmap throws for a width or
        // height of zero before layout has sized the page.
        page.draw(new Canvas(Bitmap.createBitmap(Math.max(1, page.getWidth()), Math.max(1, page.getHeight()), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(ReaderActivity activity, float xPerMille, float yPerMille) {
        FramePager pager = activity.findViewById(R.id.frame_pager);
        float x = pager.getWidth() * xPerMille / 1000f;
        float y = pager.getHeight() * yPerMille / 1000f;
        // A down event at time 0 and an up event at 20 ms on the same point make a short tap.
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void assertPage(ChapterPager chapters, String chapterId, int index) {
        SinglePageData page = chapters.getCurrentPageData();
        // Chapter and index are compared as one string, so a failure shows both values.
        assertEquals(chapterId + "/" + index, page.getChapterId() + "/" + page.getIndex());
    }

    private static String adTitle(ChapterPager chapters) {
        // On the front-ad page the ad is the page's first line.
        Line line = chapters.getCurrentPageData().getLineList().get(0);
        return ((TextView) line.getView().findViewById(R.id.title)).getText().toString();
    }

    private static Line filledSlot(final String chapterId) throws Exception {
        final Line[] line = new Line[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                line[0] = FrontChapterAdManager.getInstance().obtainLine("1001", chapterId);
                return line[0] != null;
            }
        });
        return line[0];
    }

    /**
     * Returns the page's first line of the given type, or null when none matches.
     */
    private static <T extends Line> T find(SinglePageData page, Class<T> type) {
        for (Line line : page.getLineList()) {
            if (type.isInstance(line)) {
                return type.cast(line);
            }
        }
        return null;
    }

    /**
     * Depth-first search that returns the first match in pre-order, the root itself included, or
     * null.
     */
    private static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String badgeText() throws Exception {
        // Runs posted main-thread work first so the badge shows the latest update, then reads the
        // overlay's private awardText view.
        shadowOf(Looper.getMainLooper()).idle();
        Field field = ReadingProgressOverlay.class.getDeclaredField("awardText");
        field.setAccessible(true);
        return ((TextView) field.get(ReadingProgressOverlay.getInstance())).getText().toString();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 250 rounds, each moving the main looper's clock on by 20 ms and sleeping 20 ms of
        // real time, about five seconds of each. The final assertion checks the condition once
        // more and fails the test if it still does not hold.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue("condition not reached", condition.call());
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> settingsData() throws Exception {
        return (Map<String, Object>) server.store().data("settings.json");
    }

    private void settings(String key, Object value) throws Exception {
        // Changes the live settings document on the server and blocks until the app has fetched it
        // again.
        settingsData().put(key, value);
        SettingsManager.fetchSettings(url + "reading/settings/v1/").blockingAwait();
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * Nulls any static field by name, whether a singleton instance or a cache such as cachedBox.
     */
    private static void reset(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
