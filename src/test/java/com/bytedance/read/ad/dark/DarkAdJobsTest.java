/*
 * Runs the dark (own-served) ad flow end to end under Robolectric against a local StandInServer.
 * setUp starts the server, stores its address in the NetClient.SERVER_PROPERTY system property and
 * initialises Fresco, HttpConfig and SsConfig, so every request a test makes reaches that server.
 * Each test gets reader lines through fetch, clicks their views or calls AdActionHelper, then
 * checks the started intents, the landing fragments and the "AppLog" messages through logged. open
 * and the deep-link test add every ActivityController they build to opened, and tearDown destroys
 * any still alive. waitUntil polls background work while idling the main looper.
 */
package com.bytedance.read.ad.dark;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.bytedance.read.R;
import com.bytedance.read.ad.dark.model.AdModel;
import com.bytedance.read.ad.dark.settings.IAdWebViewSettings;
import com.bytedance.read.ad.dark.ui.AdLandingActivity;
import com.bytedance.read.app.AppInfo;
import com.bytedance.news.common.settings.SettingsManager;
import com.google.gson.Gson;
import com.ss.android.adwebview.AdWebViewSettings;
import com.ss.android.videoweb.sdk.fragment.VideoWebSdkHolder;
import com.bytedance.read.ad.dark.ui.AdSubmitDialogActivity;
import com.bytedance.read.ad.dark.ui.AdWebViewFragmentEx;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.base.http.HttpConfig;
import com.bytedance.read.reader.model.Line;
import com.bytedance.read.server.StandInServer;
import com.bytedance.retrofit2.intercept.Interceptor;
import com.bytedance.ttnet.NetClient;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.ss.android.adwebview.ui.DownloadButton;
import com.ss.android.videoweb.sdk.fragment.VideoWebAdFragment;
import com.bytedance.read.base.ssconfig.SsConfigInitializer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Own-served ads against the stand-in server: fetched into reader lines, shown, and clicked. The
 * server's ads come in the order of its ads.json (1001 web, 1002 app, 1003 action, 1004 form,
 * 1005 web with video, 1006 web with deep link, 1007 web without a page).
 */
@RunWith(RobolectricTestRunner.class)
public class DarkAdJobsTest {
    /**
     * A new server per test instance; it is started in setUp and stopped in tearDown.
     */
    private final StandInServer server = new StandInServer();
    /**
     * Every controller a test builds, kept so tearDown can close the ones the test left running.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppUtils.init(app);
        // As on a device: the app has a native library folder (Fresco's loader reads it).
        app.getApplicationInfo().nativeLibraryDir = RuntimeEnvironment.getTempDirectory().create("lib").toString();
        Fresco.initialize(app);
        // The value start returns becomes the NetClient server property, which sends this test's
        // requests to its own server.
        System.setProperty(NetClient.SERVER_PROPERTY, server.start(0));
        // As on a device, where the runtime sets the default user agent.
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        // A minimal provider: the fixed app id, no interceptors and no common params.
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
    }

    @After
    public void tearDown() {
        // Closed so that later tests see an empty activity stack.
        for (ActivityController<?> controller : opened) {
            // Skips controllers a test already destroyed itself, as the deep-link test does with
            // its reader.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        // Clearing both properties leaves the next test's setUp to set them again from nothing.
        System.clearProperty(NetClient.SERVER_PROPERTY);
        System.clearProperty("http.agent");
        server.stop();
    }

    @Test
    public void ownAdsArriveAsReaderLinesAndABadRequestGivesNone() throws Exception {
        // Lines keep the order of ads.json, so indexes 0, 1 and 2 are ads 1001, 1002 and 1003.
        List<Line> lines = fetch(3);
        assertEquals(3, lines.size());
        assertEquals("新用户免费读三十天", text(lines.get(0), R.id.title));
        assertEquals("三国志战略版", text(lines.get(1), R.id.ad_from));
        assertEquals("AT", lines.get(2).getUniqueId());
        assertEquals(2, lines.get(0).getStyle());

        // A count of 0 is the bad request; the test expects an empty list as the emitted value,
        // not an error, since fetch waits for a value.
        assertTrue(fetch(0).isEmpty());
    }

    @Test
    public void shownLineReportsShowAndHitsItsTrackUrlOnce() throws Exception {
        Line line = fetch(1).get(0);
        // Made visible twice on purpose: the test expects exactly one show hit.
        line.dispatchVisibility(true);
        line.dispatchVisibility(true);

        // The server's record of ad_track requests; the first hit is stored under key "1".
        final Map<String, Object> hits = server.store().bucket("0", "ad_track");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !hits.isEmpty();
            }
        });
        // Leaves 200 ms for a second hit to arrive, so that the count of one below also proves the
        // second call sent nothing.
        Thread.sleep(200);
        assertEquals(1, hits.size());
        assertTrue(String.valueOf(hits.get("1")).matches("/api/ad/v1/track/\\?event=show&ad_id=1001&ts=\\d+"));
        assertTrue(logged("v1 umeng novel_ad show 1001", "\"refer\":\"image\""));
    }

    @Test
    public void webAdClickOpensLandingWithWebOrVideoPage() throws Exception {
        // All seven ads: index 0 is 1001 (web page) and index 4 is 1005 (web with video).
        List<Line> lines = fetch(7);
        // One title click is expected to log both open_url_h5 and click with refer "title" and to
        // start the landing page.
        lines.get(0).getView().findViewById(R.id.title).performClick();
        Intent landing = shadowOf(app).getNextStartedActivity();
        assertTrue(logged("v1 umeng novel_ad open_url_h5 1001", "\"refer\":\"title\""));
        assertTrue(logged("v1 umeng novel_ad click 1001", "\"refer\":\"title\""));
        // Opened through open so that tearDown destroys it.
        AdLandingActivity web = open(AdLandingActivity.class, landing);
        assertTrue(page(web) instanceof AdWebViewFragmentEx);
        assertTrue(logged("v1 umeng landing_ad detail_show 1001", "\"refer\":\"landing_page\""));

        lines.get(4).getView().findViewById(R.id.button).performClick();
        AdLandingActivity video = open(AdLandingActivity.class, shadowOf(app).getNextStartedActivity());
        assertTrue(page(video) instanceof VideoWebAdFragment);
    }

    @Test
    public void appAdDownloadsWithProgressOnTheLineAndTheLandingBar() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Gives the device a connected Wi-Fi network before the download button is clicked.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Line line = fetch(2).get(1);
        line.dispatchVisibility(true);
        line.getView().findViewById(R.id.button).performClick();
        // Advancing the main-looper clock by 200 ms makes the test expect 25% on the line's
        // button; one more second below brings both views to the install text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("已下载25%", text(line, R.id.button));
        assertTrue(logged("v1 umeng novel_ad click_start 1002", "\"is_ad_event\":\"1\""));

        line.getView().findViewById(R.id.title).performClick();
        AdLandingActivity landing = open(AdLandingActivity.class, shadowOf(app).getNextStartedActivity());
        // Runs the landing page's posted work before its container is searched for the bar.
        shadowOf(Looper.getMainLooper()).idle();
        DownloadButton bar = null;
        ViewGroup container = landing.findViewById(R.id.webview_container);
        // Keeps the last DownloadButton among the container's direct children; if there is none,
        // bar stays null and the next assertion throws.
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof DownloadButton) {
                bar = (DownloadButton) container.getChildAt(i);
            }
        }
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The same progress is shown in two formats: with a space on the landing bar, without one
        // on the line's button.
        assertEquals("已下载 25%", bar.getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("立即安装", text(line, R.id.button));
        assertEquals("立即安装", bar.getText().toString());
    }

    @Test
    public void actionAdCallsItsNumber() throws Exception {
        // Granted first, so the test expects the click to start ACTION_CALL directly.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        Line line = fetch(3).get(2);
        line.getView().findViewById(R.id.button).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4001234567", call.getDataString());
        assertTrue(logged("v1 umeng novel_ad click_call 1003", "\"refer\":\"call_button\""));
    }

    @Test
    public void formAdOpensFormPageThatReportsSubmitAndCancel() throws Exception {
        // Index 3 is ad 1004, the form ad.
        Line line = fetch(4).get(3);
        line.getView().findViewById(R.id.button).performClick();
        Intent form = shadowOf(app).getNextStartedActivity();
        assertEquals("com.bytedance.read.ad.dark.ui.AdSubmitDialogActivity", form.getComponent().getClassName());
        assertTrue(logged("v1 umeng novel_ad click 1004", "\"refer\":\"reserve_button\""));

        // The same form intent is opened twice: once here for submit and once below for cancel.
        AdSubmitDialogActivity submitted = open(AdSubmitDialogActivity.class, form);
        assertTrue(logged("v1 umeng novel_ad othershow 1004", "\"refer\":\"form\""));
        AdWebViewFragmentEx page = (AdWebViewFragmentEx) page(submitted);
        assertEquals("http://i.adservice.example/form/1004.html", page.getArguments().getString("bundle_url"));
        // The page's submit hook calls the bridge as the page's script does.
        assertTrue(page.getJsBridgeController().call("form_submit", "{}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(submitted.isFinishing());
        assertTrue(logged("v1 umeng novel_ad otherclick 1004", "\"refer\":\"form_button\""));

        AdSubmitDialogActivity cancelled = open(AdSubmitDialogActivity.class, form);
        cancelled.findViewById(R.id.close).performClick();
        assertTrue(cancelled.isFinishing());
        assertTrue(logged("v1 umeng novel_ad form_cancel 1004", "\"refer\":\"form\""));
    }

    @Test
    public void deepLinkOpensTheAppWithBackUrlAndReportsItsOutcome() throws Exception {
        // Registers an activity that resolves VIEW intents with the goodsmall scheme, so the ad's
        // deep link has a target.
        ComponentName shop = new ComponentName("com.example.goodsmall", "com.example.goodsmall.MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(shop);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("goodsmall");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(shop, filter);
        // Index 5 is ad 1006, read straight from ads.json with no request to the server.
        AdModel ad = adOfServer(5);
        // A plain activity plays the reader; its lifecycle after each click decides the reported
        // outcome.
        ActivityController<Activity> reader = Robolectric.buildActivity(Activity.class).setup();
        opened.add(reader);

        // First case: the reader stays resumed, so after five seconds the test expects
        // deeplink_failed.
        AdActionHelper.handleAdClick(reader.get(), ad, "title");
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().contains(
                "back_url=tomato1505%3A%2F%2Fapp_back_proxy%3Fad_id%3D1006%26refer%3Dtitle"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(logged("v1 umeng novel_ad deeplink_failed 1006", "\"refer\":\"title\""));

        // Second case: the reader is paused and resumed without being stopped; the test expects
        // click_open_app_cancel and the landing page as a fallback. Clearing the started list
        // drops the deep-link intent, so the landing intent is the next one.
        AdActionHelper.handleAdClick(reader.get(), ad, "title");
        shadowOf(app).clearNextStartedActivities();
        reader.pause().resume();
        assertTrue(logged("v1 umeng novel_ad click_open_app_cancel 1006", "\"refer\":\"title\""));
        assertEquals("com.bytedance.read.ad.dark.ui.AdLandingActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Third case: the reader is stopped, as if the other app came to the front, and the test
        // expects deeplink_success after five seconds.
        AdActionHelper.handleAdClick(reader.get(), ad, "title");
        reader.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(logged("v1 umeng novel_ad deeplink_success 1006", "\"refer\":\"title\""));

        // The user comes back from the app within the five seconds: still a success.
        reader.restart().resume();
        // Clears the earlier success message so the assertion below can only match the fourth
        // click.
        ShadowLog.clear();
        AdActionHelper.handleAdClick(reader.get(), ad, "title");
        reader.pause().stop();
        reader.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(logged("v1 umeng novel_ad deeplink_success 1006", "\"refer\":\"title\""));
        // Destroyed here, so tearDown's isDestroyed check skips it.
        reader.destroy();
    }

    @Test
    public void initializerGivesTheAdWebViewItsSettingsEventsAndLinks() throws Exception {
        // The ad web view config is not guaranteed to be set when setUp returns, so the test polls
        // for it before running the initializer.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SettingsManager.obtain(IAdWebViewSettings.class).getAdWebViewConfig() != null;
            }
        });
        new DarkAdInitializer().initialize(AppInfo.getInstance(app));

        // The test expects the initializer to turn download settings on and UI settings off.
        assertTrue(AdWebViewSettings.getDownloadSettings().isEnabled());
        assertFalse(AdWebViewSettings.getUiSettings().isEnabled());
        // Events logged through the web view and video SDK loggers are expected to appear as
        // AppLog messages with the same category, tag and id.
        com.ss.android.adwebview.base.AdEventLogger.getInstance().logEvent("umeng", "landing_ad", "detail_show",
                1001, 0, new JSONObject());
        assertTrue(logged("v1 umeng landing_ad detail_show 1001", ""));
        VideoWebSdkHolder.getInstance().getEventLogger().onEvent(app, "landing_ad", "play", 1005, 0, new JSONObject());
        assertTrue(logged("v1 umeng landing_ad play 1005", ""));
        // Granted so the tel link passed below can start a call activity.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        com.ss.android.adwebview.e.a().getSchemaHandler().a("tel:4001234567");
        assertEquals("tel:4001234567", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void adWithoutPageOpensNothing() throws Exception {
        // Index 6 is ad 1007, which has no page: the click is logged but starts no activity.
        Line line = fetch(7).get(6);
        line.getView().findViewById(R.id.title).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(logged("v1 umeng novel_ad click 1007", "\"refer\":\"title\""));
    }

    /**
     * setup drives the activity through create, start and resume; the controller is recorded for
     * tearDown.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /**
     * index is zero-based into ads.json, so 5 gives the sixth ad (1006); an index past the end
     * throws.
     */
    private static AdModel adOfServer(int index) throws Exception {
        String json = new String(Files.readAllBytes(Paths.get(StandInServer.DEFAULT_DATA, "ads.json")), StandardCharsets.UTF_8);
        return new Gson().fromJson(json, AdModel[].class)[index];
    }

    /**
     * Returns whatever fragment sits in R.id.fragment_frame, or null if there is none.
     */
    private static Fragment page(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_frame);
    }

    /**
     * The request is subscribed on the io scheduler so it runs off the main thread, while
     * waitUntil idles the main looper for any main-thread steps. The first emitted list is
     * returned; if none arrives in time, the test fails.
     */
    private List<Line> fetch(int count) throws Exception {
        final TestObserver<List<Line>> observer = new DarkADRequester(app).requestAdLines(count)
                .subscribeOn(Schedulers.io()).test();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return observer.valueCount() > 0;
            }
        });
        return observer.values().get(0);
    }

    private static String text(Line line, int id) {
        return ((TextView) line.getView().findViewById(id)).getText().toString();
    }

    /**
     * Matches AppLog messages by prefix plus a substring; an empty part matches any message with
     * that prefix.
     */
    private static boolean logged(String start, String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppLog")) {
            if (item.msg.startsWith(start) && item.msg.contains(part)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Up to 250 rounds with a 20 ms sleep, about five seconds in all. Each round idles the main
     * looper before checking, so posted callbacks can change the condition.
     */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
