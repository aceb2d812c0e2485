/*
 * Launches the splash screen through the package's launch intent and checks where it sends the
 * user in each case. Before each test the UserManager singleton is cleared, so a test is a first
 * start unless it calls markLabelSet. NetClient is pointed at a local server, whose URL is kept
 * for fetching settings. The settings helper edits the server's stored settings.json and fetches
 * it through SettingsManager, and must run before start so the splash reads the new values.
 * started drains the recorded intents in order.
 */
package com.bytedance.read.pages.splash;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import com.bytedance.news.common.settings.SettingsManager;
import com.bytedance.read.R;
import com.bytedance.read.app.AppInfo;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.pages.interest.LabelSelectionActivity;
import com.bytedance.read.pages.main.MainFragmentActivity;
import com.bytedance.read.reader.ReaderActivity;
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

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start screen's ways out: labels for a first start, the opening-screen ad for a returning
 * user, straight to the main screen without an ad, and a channel's book under the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final StandInServer server = new StandInServer();
    private Application app;
    private String url;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The singleton of an earlier test holds an earlier Application's preferences.
        Field instance = UserManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        url = server.start(0);
        System.setProperty(NetClient.SERVER_PROPERTY, url);
    }

    @After
    public void tearDown() {
        System.clearProperty(NetClient.SERVER_PROPERTY);
        server.stop();
    }

    private SplashActivity start() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Checking that the launch intent targets SplashActivity ties the test to the manifest's
        // launcher entry, not only to the class.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
    }

    @Test
    public void firstStartOpensLabelSelectionAndAsksForPermissions() {
        SplashActivity splash = start();
        // With no label set, the splash finishes at once. The permission request comes first and
        // is recorded by its action because it has no component; label selection follows.
        assertTrue(splash.isFinishing());
        assertEquals(Arrays.asList("android.content.pm.action.REQUEST_PERMISSIONS", LabelSelectionActivity.class.getName()), started());
    }

    @Test
    public void returningUserSeesTheOpeningAdUntilSkipped() throws Exception {
        // markLabelSet makes this a returning user; the ad settings are enabled, with a timeout of
        // 3, before start so the splash sees them.
        UserManager.getInstance().markLabelSet();
        Map<String, Object> ad = new LinkedHashMap<>();
        ad.put("reading_splash_ad_enable", true);
        ad.put("reading_splash_ad_3rd_channel", "GDT");
        ad.put("reading_splash_ad_android_ad_app_id", "1109876543");
        ad.put("reading_splash_ad_android_ad_id", "4090398440079274");
        ad.put("reading_splash_ad_time_out", 3);
        settings("reading_splash_ad", ad);

        SplashActivity splash = start();
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the ad container holds one child and nothing has been started, so the ad
        // keeps the splash open until skip is clicked.
        assertEquals(1, ((FrameLayout) splash.findViewById(R.id.ad_container)).getChildCount());
        assertNull(shadowOf(app).getNextStartedActivity());
        splash.findViewById(R.id.ad_btn_skip).performClick();

        assertTrue(splash.isFinishing());
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainFragmentActivity.class.getName(), main.getComponent().getClassName());
        // The second null shows the skip started the main screen once and nothing else.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void returningUserWithoutAnAdGoesStraightToTheMainScreen() throws Exception {
        UserManager.getInstance().markLabelSet();
        SplashActivity splash = start();
        assertTrue(splash.isFinishing());
        // No settings are fetched here, so no ad is enabled and the splash moves on without
        // waiting.
        assertEquals(MainFragmentActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void channelBuildOpensItsBookOverTheMainScreenOnce() throws Exception {
        // The private channel field is set by reflection on the shared AppInfo instance and
        // restored in finally, so later tests see the original value even if an assertion fails.
        Field channel = AppInfo.class.getDeclaredField("channel");
        channel.setAccessible(true);
        Object appInfo = AppInfo.getInstance(AppUtils.getContext());
        Object before = channel.get(appInfo);
        channel.set(appInfo, "campaign_sea");
        try {
            SplashActivity splash = start();
            assertTrue(splash.isFinishing());
            // Started together: the reader over the main screen.
            Intent reader = shadowOf(app).getNextStartedActivity();
            assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
            // The reader comes first in the queue and carries the book id 1001 for this channel.
            assertEquals("1001", reader.getStringExtra("bookId"));
            assertEquals(MainFragmentActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            // Clearing leftover intents lets the second start be checked on its own.
            shadowOf(app).clearNextStartedActivities();

            // The next start is a first start again: labels, no book.
            start();
            assertTrue(started().contains(LabelSelectionActivity.class.getName()));
        } finally {
            channel.set(appInfo, before);
        }
    }

    /**
     * What was started, in order: a screen by its class, a system screen by its action.
     */
    private List<String> started() {
        List<String> names = new ArrayList<>();
        // The loop stops at the first null, so one call empties the shadow's queue; an intent
        // without a component is recorded by its action.
        for (Intent intent = shadowOf(app).getNextStartedActivity(); intent != null; intent = shadowOf(app).getNextStartedActivity()) {
            names.add(intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction());
        }
        return names;
    }

    @SuppressWarnings("unchecked")
    private void settings(String key, Object value) throws Exception {
        // The cast assumes the server's store holds settings.json as a mutable map; the put
        // changes what the next fetch returns.
        Map<String, Object> all = (Map<String, Object>) server.store().data("settings.json");
        all.put(key, value);
        // blockingAwait waits for the fetch to complete; the 10 ms idle then lets main-thread
        // callbacks from it run before the test goes on.
        SettingsManager.fetchSettings(url + "reading/settings/v1/").blockingAwait();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }
}
