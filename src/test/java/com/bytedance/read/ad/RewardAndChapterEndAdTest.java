/*
 * Runs reward-video, chapter-end and ad-browser flows against a StandInServer. setUp starts the
 * server, points NetClient at it and clears the static singletons by reflection. It then sets up
 * HTTP, accounts, settings and the video manager, and opens a plain host activity. settings writes
 * one key into the server's settings data and refetches it, so the app reads the new value.
 * waitUntil polls while draining the main looper. tearDown destroys the opened activities, clears
 * the properties and stops the server.
 */
package com.bytedance.read.ad;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bytedance.news.common.settings.SettingsManager;
import com.bytedance.read.R;
import com.bytedance.read.ad.exciting.video.AdBrowserActivity;
import com.bytedance.read.ad.exciting.video.ExcitingVideoManager;
import com.bytedance.read.ad.exciting.video.WebUrlHandler;
import com.bytedance.read.ad.exciting.video.inspire.InspireAdManager;
import com.bytedance.read.ad.exciting.video.inspire.InspireExtraModel;
import com.bytedance.read.app.AppConfig;
import com.bytedance.read.app.AppInfo;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.base.AccountDependencies;
import com.bytedance.read.base.http.HttpConfig;
import com.bytedance.read.base.ssconfig.ReadingSettings;
import com.bytedance.read.base.ssconfig.SsConfigInitializer;
import com.bytedance.read.http.HttpHeaderInterceptor;
import com.bytedance.read.reader.model.Line;
import com.bytedance.read.server.StandInServer;
import com.bytedance.read.user.PrivilegeManager;
import com.bytedance.read.user.UserManager;
import com.bytedance.retrofit2.intercept.Interceptor;
import com.bytedance.ttnet.NetClient;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.ss.android.account.c_2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reward videos for each entry, the chapter-end slot by its configured type and the in-app ad
 * browser, against the stand-in server and the ad SDK stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardAndChapterEndAdTest {
    private final StandInServer server = new StandInServer();
    /**
     * Every controller built through open, kept so tearDown can destroy those still alive.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private Application app;
    private String url;
    /**
     * The host activity, opened last in setUp, after all initialization.
     */
    private Activity reader;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppUtils.init(app);
        app.getApplicationInfo().nativeLibraryDir = RuntimeEnvironment.getTempDirectory().create("lib").toString();
        Fresco.initialize(app);
        url = server.start(0);
        // Set before the HTTP and settings setup below, so their requests go to the local server.
        System.setProperty(NetClient.SERVER_PROPERTY, url);
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        // Process-wide managers: fresh ones per test, as at the start of the app.
        for (Class<?> type : new Class<?>[]{UserManager.class, PrivilegeManager.class, InspireAdManager.class}) {
            reset(type, "instance");
        }
        // ChapterEndHelper's static cachedBox is cleared too, so each chapter-end test starts
        // without a box left by another test.
        reset(ChapterEndHelper.class, "cachedBox");
        // One interceptor, HttpHeaderInterceptor, and no common parameters.
        HttpConfig.init(new HttpConfig.Provider() {
            @Override
            public Application getApplication() {
                return app;
            }

            @Override
            public int getAppId() {
                return AppConfig.getAppId();
            }

            @Override
            public List<Interceptor> getInterceptors() {
                List<Interceptor> interceptors = new ArrayList<>();
                interceptors.add(new HttpHeaderInterceptor());
                return interceptors;
            }

            @Override
            public HashMap<String, String> getCommonParams() {
                return new HashMap<>();
            }
        });
        c_2.a(new AccountDependencies());
        new SsConfigInitializer().initialize(app);
        ExcitingVideoManager.getInstance().init(new AppInfo(app));
        reader = open(Activity.class, null);
    }

    @After
    public void tearDown() {
        // Skips activities that are already destroyed, such as ones finished during a test.
        for (ActivityController<?> controller : opened) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        // Clears both properties so later tests in the process do not inherit this server's
        // address.
        System.clearProperty(NetClient.SERVER_PROPERTY);
        System.clearProperty("http.agent");
        server.stop();
    }

    @Test
    public void rewardVideoForEachEntryAndTheGrantedDialogAfterIt() throws Exception {
        // blockingGet waits for the login to complete before the reward flow starts.
        UserManager.getInstance().loginWithCode("13800001234", "1234", null).blockingGet();
        // Reward settings: the ad order, the two validity times and the slot ids keyed by entry.
        settings("reading_jili_video_config", map("androidBuadAppid", "5001", "manisValidTime", 1800,
                "darkValidTime", 600, "AdOrder", Arrays.asList("Dark", "Manis"),
                "adIdDict", map("readerAd", "901", "tts", "902", "coin", "903")));
        InspireAdManager inspire = InspireAdManager.getInstance();
        inspire.preloadReward("1001", reader, "reader_ad");
        // Listening time and coins: each finished video is a valid reward.
        for (String[] entry : new String[][]{{"audio", "tts"}, {"redpackage", "coin"}}) {
            // null means no callback yet. waitUntil loops until onReward fills it.
            final Boolean[] reward = new Boolean[1];
            inspire.showInspireAd(reader, new InspireExtraModel(null, "c1", "1"), entry[0], entry[1],
                    new InspireAdManager.RewardCallback() {
                        @Override
                        public void onReward(boolean isValid) {
                            reward[0] = isValid;
                        }
                    });
            waitUntil(new Check() {
                @Override
                public boolean ok() {
                    return reward[0] != null;
                }
            });
            // The message is the slot key, so a failure names the entry that got no valid reward.
            assertTrue(entry[1], reward[0]);
        }

        // Reading without ads: the chapter-end button's video grants the privilege, then a dialog says so.
        assertTrue(inspire.canShowEntry(String.valueOf(6670010538929427213L), "1001"));
        // A chapter-end button line for chapter "c1" of book "1001". Clicking its view starts the
        // reward video.
        Line button = new ChapterEndHelper(reader, "1001").createButtonLine("c1", "1", "1001");
        button.getView().performClick();
        waitUntil(new Check() {
            @Override
            public boolean ok() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // The no-ad privilege is checked only after the dialog is showing.
        assertTrue(PrivilegeManager.getInstance().getNoAdPrivilege().available());
        String title = text(ShadowDialog.getLatestDialog(), R.id.dialog_title);
        assertEquals(app.getString(R.string.got_privilege, "免广告", "30分钟"), title);
    }

    // The chapter-end slot by its configured type (settings hold for the life of the process).

    @Test
    public void chapterEndCardTypeGivesTheSmallPictureCardOnly() throws Exception {
        settings("reading_chapter_end_ad_v2", map("reading_chapter_end_type", "Card"));
        ChapterEndHelper helper = new ChapterEndHelper(reader, "1001");
        helper.prefetch();
        // For the Card type, prefetch gives no line, and the card comes only from
        // createSmallPicLine.
        assertNull(helper.nextLine());
        assertNotNull(helper.createSmallPicLine("下一本好书", "http://i.adservice.example/image/2001.png",
                ReadingSettings.getChapterEndConfig()));
    }

    @Test
    public void chapterEndRecommendTypeGivesARecommendedBook() throws Exception {
        settings("reading_chapter_end_ad_v2", map("reading_chapter_end_type", "Recommend"));
        ChapterEndHelper helper = new ChapterEndHelper(reader, "1001");
        helper.prefetch();
        // waitForLine polls because the recommended book comes from the server after prefetch.
        assertTrue(waitForLine(helper) instanceof ChapterEndBookLine);
    }

    @Test
    public void chapterEndFeedTypeGivesFeedAdsOfTheBookBeingRead() throws Exception {
        settings("reading_chapter_end_ad_v2", map("reading_chapter_end_type", "CSJ",
                "reading_chapter_end_android_ad_app_id", "5001", "reading_chapter_end_android_ad_id", "9001"));
        ChapterEndHelper helper = new ChapterEndHelper(reader, "1002");
        helper.prefetch();
        Line line = waitForLine(helper);
        assertTrue(line instanceof ChapterEndCSJLine);
        assertEquals("CSJ", line.getUniqueId());
        // For this type, createSmallPicLine gives null.
        assertNull(helper.createSmallPicLine("t", "c", ReadingSettings.getChapterEndConfig()));
    }

    @Test
    public void rewardVideoPageLinkOpensTheInAppAdBrowser() throws Exception {
        String page = "http://i.adservice.example/landing/1001.html";
        new WebUrlHandler().a(reader, page, "本周热门", new com.ss.android.excitingvideo.a.a(10001L, "{\"rit\":10001}"));
        // getNextStartedActivity returns the intent the handler started, which must target
        // AdBrowserActivity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AdBrowserActivity.class.getName(), intent.getComponent().getClassName());
        AdBrowserActivity browser = open(AdBrowserActivity.class, intent);
        // Lets work that the browser posted while starting run before the WebView is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = find(browser.getWindow().getDecorView(), WebView.class);
        // The WebView loaded exactly the landing page URL that was passed in.
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        browser.findViewById(R.id.btn_close).performClick();
        assertTrue(browser.isFinishing());
    }

    // --- helpers

    private interface Check {
        boolean ok() throws Exception;
    }

    /**
     * Up to 200 rounds, 25 ms apart (about 5 seconds), draining the main looper each round so
     * posted callbacks run. Throws "timed out" if the check never passes.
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

    private Line waitForLine(final ChapterEndHelper helper) throws Exception {
        // An array lets the anonymous Check hand the line it found back to the caller.
        final Line[] line = new Line[1];
        waitUntil(new Check() {
            @Override
            public boolean ok() {
                line[0] = helper.nextLine();
                return line[0] != null;
            }
        });
        return line[0];
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    @SuppressWarnings("unchecked")
    private void settings(String key, Object value) throws Exception {
        // The server's settings.json data as a mutable map. Keys added by earlier calls stay in
        // it. The app sees a change only after fetchSettings, and blockingAwait waits for that
        // fetch.
        Map<String, Object> all = (Map<String, Object>) server.store().data("settings.json");
        all.put(key, value);
        SettingsManager.fetchSettings(url + "reading/settings/v1/").blockingAwait();
    }

    /**
     * Pairs alternate between key and value, and LinkedHashMap keeps them in order: map("a", 1,
     * "b", 2) gives {a=1, b=2}. An odd count fails on the last key, and a non-String key fails the
     * cast.
     */
    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Searches depth first, including root itself, and returns the first match in child order, or
     * null if nothing matches.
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

    /**
     * Writes null into a static field by name, so the next access finds no instance. The field
     * must be static, since set is passed a null target.
     */
    private static void reset(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
