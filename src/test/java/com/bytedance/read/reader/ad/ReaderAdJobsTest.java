/*
 * Checks the reader's ad managers on their own, without the reader screen. setUp starts app-wide
 * services, points the HTTP client at a local StandInServer on a free port, clears the front and
 * middle ad manager singletons and reports a connected Wi-Fi network, so each test begins with
 * empty ad caches. A test puts one key into the server's settings document and fetches settings
 * again. Because ads load on other threads and post back, the tests then poll with waitUntil while
 * draining the main looper. Front-ad tests render a Line into the activity's window and move the
 * main looper's clock to check when "next" opens. Middle-line tests poll ReaderMiddleAdHelper one
 * slot at a time and read the manager's private source list by reflection.
 */
package com.bytedance.read.reader.ad;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.news.common.settings.SettingsManager;
import com.bytedance.read.R;
import com.bytedance.read.ad.DataBox;
import com.bytedance.read.ad.pangolin.PangolinAdManager;
import com.bytedance.read.ad.ReaderMiddleAdHelper;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.base.http.HttpConfig;
import com.bytedance.read.base.ssconfig.SsConfigInitializer;
import com.bytedance.read.http.model.BookMiddleRecommendResp;
import com.bytedance.read.local.LocalStorage;
import com.bytedance.read.reader.CatalogManager;
import com.bytedance.read.reader.ReaderTracker;
import com.bytedance.read.reader.ad.front.FrontChapterAdManager;
import com.bytedance.read.reader.ad.front.FrontChapterLine;
import com.bytedance.read.reader.ad.front.FrontChapterPangolinLine;
import com.bytedance.read.reader.ad.middle.MiddleAdManager;
import com.bytedance.read.reader.model.Catalog;
import com.bytedance.read.reader.model.Line;
import com.bytedance.read.server.StandInServer;
import com.bytedance.retrofit2.intercept.Interceptor;
import com.bytedance.ttnet.NetClient;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.ss.android.videoweb.sdk.player.VideoControlView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.functions.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reader's ad pages and lines against the stand-in server (settings and own-served ads) and
 * the ad network stand-ins: chapter-front ad pages with their wait, and mid-chapter lines.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderAdJobsTest {
    /**
     * One server per test instance; start(0) takes any free port, so url holds the real port only
     * after setUp has run start.
     */
    private final StandInServer server = new StandInServer();
    private Application app;
    private String url;
    private ActivityController<Activity> reader;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppUtils.init(app);
        // Gives the application info a native library directory that exists, inside this run's
        // temporary folder.
        app.getApplicationInfo().nativeLibraryDir = RuntimeEnvironment.getTempDirectory().create("lib").toString();
        Fresco.initialize(app);
        url = server.start(0);
        // Set before HttpConfig and the settings initializer run, so requests made from here on go
        // to the local server; tearDown clears it so it does not leak into other tests.
        System.setProperty(NetClient.SERVER_PROPERTY, url);
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        // Minimal provider: fixed app id 1967, no interceptors and no common request parameters.
        HttpConfig.init(new HttpConfig.Provider() {
            @Override
            public Application getApplication() {
                return app;
            }

            @Override
            public int getAppId() {
                return 1967;
            }

            @Override
            public List<Interceptor> getInterceptors() {
                return new ArrayList<>();
            }

            @Override
            public HashMap<String, String> getCommonParams() {
                return new HashMap<>();
            }
        });
        new SsConfigInitializer().initialize(app);
        // Process-wide managers: a fresh one per test, as at the start of the app.
        reset(FrontChapterAdManager.class);
        // reset nulls each manager's static instance field by reflection; the tests then take the
        // managers through getInstance.
        reset(MiddleAdManager.class);
        // setup() takes the activity through create, start and resume. Its activity is the Context
        // for rendered views and the window that showInWindow fills.
        reader = Robolectric.buildActivity(Activity.class).setup();
        // Registers book "1001", the same book id every front-ad test prepares its cache for.
        ReaderTracker.getInstance().register(reader.get(), new CatalogManager("1001", null));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network; the feed test checks its wait on Wi-Fi.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        // Lifecycle is wound down in reverse before the properties are cleared and the server
        // stops.
        reader.pause().stop().destroy();
        System.clearProperty(NetClient.SERVER_PROPERTY);
        System.clearProperty("http.agent");
        server.stop();
    }

    @Test
    public void frontAdPageAtConfiguredChaptersGoesOnToTheChapter() throws Exception {
        // Start index 2 and interval 2 over chapters c1 to c5 give slots at c2 and c4 but none at
        // c3, as the three assertions check.
        settings("reading_front_ad_config", map("ad_chapter_start_index", 2, "ad_chapter_interval", 2));
        FrontChapterAdManager manager = FrontChapterAdManager.getInstance();
        manager.prepareCache("1001", catalogs("1001", 5));
        assertTrue(manager.hasLine("1001", "c2"));
        assertTrue(manager.hasLine("1001", "c4"));
        assertFalse(manager.hasLine("1001", "c3"));

        // The slot exists at once, but its line only arrives once the server's ad has loaded,
        // hence the polling wait.
        Line line = waitForFrontLine(manager, "c2");
        assertEquals(3, line.getStyle());
        assertEquals("章前推荐：本周热门新书", text(line.getView(), R.id.title));
        showInWindow(line);
        // An image ad: no wait, "next" is open at once and goes on to the chapter.
        assertTrue(((FrontChapterLine) line).isInteractive());
        // The receiver must be in place before the click. Local broadcasts are delivered through
        // the main looper, so idle() has to run before the list is counted.
        final List<Intent> changes = listen("chapter_changed");
        line.getView().findViewById(R.id.go_next_chapter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, changes.size());
        assertEquals("c2", changes.get(0).getStringExtra("chapterId"));
        // The broadcast names chapter c2 and asks for its front ad to be skipped, so the reader
        // moves on to the chapter and not back onto the ad.
        assertTrue(changes.get(0).getBooleanExtra("ignore_front_ad", false));
        // Shown once, the slot is given up.
        assertFalse(manager.hasLine("1001", "c2"));
    }

    @Test
    public void frontVideoAdWaitsThreeSecondsEachTimeItIsShown() throws Exception {
        // Start index 1 and interval 1 give every chapter a slot. Taking c1 first uses up the
        // first served ad, the image ad, so c2 gets the video ad.
        settings("reading_front_ad_config", map("ad_chapter_start_index", 1, "ad_chapter_interval", 1));
        FrontChapterAdManager manager = FrontChapterAdManager.getInstance();
        manager.prepareCache("1001", catalogs("1001", 3));
        waitForFrontLine(manager, "c1");
        Line video = waitForFrontLine(manager, "c2");
        assertEquals("章前视频：江南春色", text(video.getView(), R.id.title));
        showInWindow(video);

        // The inline video plays in the ad's frame.
        FrameLayout frame = video.getView().findViewById(R.id.frame_layout);
        // Once shown, the video player view is the first child of the ad's frame.
        assertTrue(frame.getChildAt(0) instanceof VideoControlView);
        assertWaitsEachShowing(video);
    }

    @Test
    public void feedFrontAdPageWaitsOnWifiEachTimeItIsShown() throws Exception {
        // Starts the ad SDK manager with app id 5001, the same id the middle-line test puts into
        // its settings.
        PangolinAdManager.getInstance().init("5001");
        final List<TTFeedAd> ads = new ArrayList<>();
        // Asks for one feed ad for position "9001"; the list is filled on delivery, which comes
        // back asynchronously, so waitUntil polls for it.
        PangolinAdManager.getInstance().loadFeedAds("9001", 1).subscribe(new Consumer<List<TTFeedAd>>() {
            @Override
            public void accept(List<TTFeedAd> loaded) {
                ads.addAll(loaded);
            }
        });
        waitUntil(new Check() {
            @Override
            public boolean ok() {
                return !ads.isEmpty();
            }
        });
        Line feed = new FrontChapterPangolinLine(app, ads.get(0));
        // "CSJ" is the same unique id that middle lines report for these feed ads.
        assertEquals("CSJ", feed.getUniqueId());
        showInWindow(feed);
        assertWaitsEachShowing(feed);
    }

    @Test
    public void noAdSourceConfiguredReadingGoesOnWithoutAdPages() throws Exception {
        // Fetches the server's settings as they stand, without a front-ad config key added.
        SettingsManager.fetchSettings(url + "reading/settings/v1/").blockingAwait();
        FrontChapterAdManager manager = FrontChapterAdManager.getInstance();
        manager.prepareCache("1001", catalogs("1001", 5));
        assertFalse(manager.hasLine("1001", "c1"));
        // Both checks are made: no slot is reserved, and obtaining a line also gives null.
        assertNull(manager.obtainLine("1001", "c1"));
    }

    @Test
    public void middleLinesComeFromTheSourcesInOrderAndRefillTogether() throws Exception {
        settings("reading_ad_ssr_optimize_config", map("antou_request_count", 1, "antou_validate_time", 300));
        // The first openadsdk position id is not a valid one: that box stays empty, the next serves.
        settings("reading_ad", map("csj_app_id", "5001", "csj_pos_ids", Arrays.asList("no-such-slot", "9001"),
                "gdt_app_id", "1101", "gdt_pos_ids", Arrays.asList("7001")));
        // Four sources once the settings apply. In the order asserted below they are own ads, feed
        // ads, the second network's ads and recommended books.
        final MiddleAdManager manager = MiddleAdManager.getInstance();
        waitUntil(new Check() {
            @Override
            public boolean ok() {
                return manager.getSourceCount() == 4;
            }
        });
        ReaderMiddleAdHelper helper = new ReaderMiddleAdHelper();
        // Nothing cached yet: the first slot stays empty and every source is refilled in one batch.
        assertNull(pollOnce(helper));
        final List<DataBox<Line>> sources = sources(manager);
        // Each box must hold something before the eight polls run, so that every slot is served
        // from cache and none is left empty.
        waitUntil(new Check() {
            @Override
            public boolean ok() {
                for (DataBox<Line> source : sources) {
                    if (source.count() == 0) {
                        return false;
                    }
                }
                return true;
            }
        });
        List<String> ids = new ArrayList<>();
        // Eight single-slot polls. The expected list fixes both the source order and how many
        // lines each box gives before the next box is used.
        for (int i = 0; i < 8; i++) {
            ids.add(pollOnce(helper));
        }
        // Own ad, then the feed ads, then Tencent's, then recommended books.
        assertEquals(Arrays.asList("AT", "CSJ", "CSJ", "CSJ", "GDT", "GDT", "GDT", "BOOK_MIDDLE"), ids);
    }

    @Test
    public void booksCachedFromAnEarlierVisitDoNotHoldBackTheAds() throws Exception {
        // A recommended-book entry, parsed from JSON into the response type, that stands for a
        // book cached on an earlier visit.
        BookMiddleRecommendResp cached = new Gson().fromJson("{\"book_id\":\"1002\",\"book_name\":\"书\","
                + "\"title\":\"好书\",\"image\":\"http://i.adservice.example/image/2001.png\","
                + "\"url\":\"//detail?bookId=1002\",\"button\":\"去看看\",\"hint\":\"推荐\"}", BookMiddleRecommendResp.class);
        // Stored before MiddleAdManager is first taken, so the books box can start from this
        // cache.
        LocalStorage.put("key_middle_book_cache", new ArrayList<>(Arrays.asList(cached)), 259200);
        final MiddleAdManager manager = MiddleAdManager.getInstance();
        waitUntil(new Check() {
            @Override
            public boolean ok() {
                // Two sources: own ads and recommended books.
                return manager.getSourceCount() == 2;
            }
        });
        ReaderMiddleAdHelper helper = new ReaderMiddleAdHelper();
        helper.clearAds();
        // Own ads and recommended books only: no ad network is configured.
        final DataBox<Line> own = sources(manager).get(0);
        waitUntil(new Check() {
            @Override
            public boolean ok() {
                return own.count() > 0;
            }
        });
        // Although the books box already had a cached entry, the first slot is still filled by the
        // own ad.
        assertEquals("AT", pollOnce(helper));
    }

    // --- helpers

    private void assertWaitsEachShowing(Line line) {
        // Two rounds: the first showing, and a second one after the page has been hidden and shown
        // again.
        for (int shown = 0; shown < 2; shown++) {
            TextView next = line.getView().findViewById(R.id.go_next_chapter);
            assertFalse(((FrontChapterLine) line).isInteractive());
            assertFalse(next.isEnabled());
            // At 2500 ms into the wait the label starts with the given prefix. Another 1000 ms
            // brings the total to 3500 ms, past the three-second wait, when "next" is enabled and
            // the label reads continue_next_chapter.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
            assertTrue(next.getText().toString().startsWith("1秒后，"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            assertTrue(((FrontChapterLine) line).isInteractive());
            assertTrue(next.isEnabled());
            assertEquals(app.getString(R.string.continue_next_chapter), next.getText().toString());
            // Turned away and back: the page waits again rather than staying shut.
            line.dispatchVisibility(false);
            line.dispatchVisibility(true);
        }
    }

    /**
     * Unlike Runnable, ok() may throw, so checks can use calls that throw checked exceptions.
     */
    private interface Check {
        boolean ok() throws Exception;
    }

    /**
     * Up to 200 rounds of running due main-thread work and then sleeping 25 ms, about five seconds
     * of real time. idle() runs what background threads have posted, and the sleep gives those
     * threads time to finish. If the condition never holds, the test fails.
     */
    private void waitUntil(Check check) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (check.ok()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    private Line waitForFrontLine(final FrontChapterAdManager manager, final String chapterId) throws Exception {
        // A one-element array carries the line out of the anonymous Check, whose captured locals
        // must be effectively final.
        final Line[] line = new Line[1];
        waitUntil(new Check() {
            @Override
            public boolean ok() {
                line[0] = manager.obtainLine("1001", chapterId);
                return line[0] != null;
            }
        });
        return line[0];
    }

    private String pollOnce(ReaderMiddleAdHelper helper) throws Exception {
        // Asks for one wrapper line (330 is passed through as given). Rendering it into a
        // throwaway page is the step after which the wrapper holds a real line, or null when no
        // box had one.
        Line wrapper = helper.createAdLines(1, 330).get(0);
        FrameLayout page = new FrameLayout(reader.get());
        wrapper.render(page, null, null);
        Line real = ((com.bytedance.read.ad.LineViewWrapper) wrapper).getRealLine();
        return real == null ? null : real.getUniqueId();
    }

    @SuppressWarnings("unchecked")
    private static List<DataBox<Line>> sources(MiddleAdManager manager) throws Exception {
        // Reads the manager's private adSources list; its order is the order the tests expect
        // lines to come in.
        Field field = MiddleAdManager.class.getDeclaredField("adSources");
        field.setAccessible(true);
        return (List<DataBox<Line>>) field.get(manager);
    }

    private void showInWindow(Line line) {
        FrameLayout page = new FrameLayout(reader.get());
        // Puts the page into the activity's window so the line's views are attached.
        // dispatchVisibility(true) tells the line it is shown, and idle() runs whatever that
        // posts.
        reader.get().setContentView(page);
        line.render(page, null, null);
        line.dispatchVisibility(true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Intent> listen(String action) {
        final List<Intent> got = new ArrayList<>();
        // The returned list keeps filling as matching broadcasts arrive after this call.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter(action));
        return got;
    }

    @SuppressWarnings("unchecked")
    private void settings(String key, Object value) throws Exception {
        // The server's settings document is a live map: it is changed in place, then fetched
        // again. blockingAwait makes sure the new settings apply before the test goes on.
        Map<String, Object> all = (Map<String, Object>) server.store().data("settings.json");
        all.put(key, value);
        SettingsManager.fetchSettings(url + "reading/settings/v1/").blockingAwait();
    }

    /**
     * Takes alternating key and value arguments; a LinkedHashMap keeps them in the order given. An
     * odd count makes the last key's value lookup run past the array and throw.
     */
    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * Chapter ids run from "c1" to "c" + count, numbered from 1, not 0.
     */
    private static List<Catalog> catalogs(String bookId, int count) {
        List<Catalog> list = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            list.add(new Catalog(bookId, "c" + i));
        }
        return list;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Only works for classes whose singleton is held in a static field named "instance".
     */
    private static void reset(Class<?> singleton) throws Exception {
        Field field = singleton.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }
}
