/*
 * Exercises the rewards jobs end to end for a signed-in reader against a local server. setUp
 * initialises AppUtils, points NetClient at the server and clears three singletons by reflection.
 * It then installs the account dependencies, fetches settings, runs PolarisInitializer and signs
 * in with a code, expecting an empty login result. Rewards replies arrive off the test thread, so
 * every check goes through waitFor, which idles the main looper and polls a condition. Balances
 * are read back from the server with a forced refreshData, and the task page tests drive the web
 * view's JS bridge through callPage. tearDown destroys any main activity the test opened, clears
 * the property and stops the server.
 */
package com.bytedance.read.polaris;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bytedance.news.common.settings.SettingsManager;
import com.bytedance.polaris.browser.WebTabTaskFragment;
import com.bytedance.polaris.depend.Polaris;
import com.bytedance.polaris.depend.PolarisCallback;
import com.bytedance.polaris.depend.PolarisLoginCallback;
import com.bytedance.polaris.feature.InvitationCodeManager;
import com.bytedance.polaris.feature.UserInfoManager;
import com.bytedance.polaris.model.PolarisData;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.base.AccountDependencies;
import com.bytedance.read.pages.main.MainFragmentActivity;
import com.bytedance.read.polaris.depend.PolarisHostDepend;
import com.bytedance.read.server.ApiError;
import com.bytedance.read.server.Handler;
import com.bytedance.read.server.Request;
import com.bytedance.read.server.StandInServer;
import com.bytedance.read.user.UserManager;
import com.bytedance.ttnet.NetClient;
import com.bytedance.ttwebview.TTWebViewPool;
import com.ss.android.account.c_2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rewards jobs as the program joins them (PolarisInitializer at start, PolarisHostDepend as the
 * rewards core's host) against the stand-in rewards server, for a signed-in reader.
 */
@RunWith(RobolectricTestRunner.class)
public class PolarisJobsTest {
    private final StandInServer server = new StandInServer();
    private Application app;
    private ActivityController<MainFragmentActivity> main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppUtils.init(app);
        String url = server.start(0);
        System.setProperty(NetClient.SERVER_PROPERTY, url);
        // Singletons of an earlier test hold an earlier Application.
        for (Class<?> type : new Class<?>[]{UserManager.class, PolarisTask.class, PolarisHostDepend.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        c_2.a(new AccountDependencies());
        SettingsManager.init(app);
        SettingsManager.fetchSettings(url + "reading/settings/v1/").blockingAwait();
        PolarisInitializer.init(app);
        // An empty result from the blocking login is taken as success; the later tasks run as this
        // user.
        assertTrue(UserManager.getInstance().loginWithCode("13800001234", "1234", null).blockingGet().isEmpty());
    }

    @After
    public void tearDown() {
        if (main != null) {
            // main is set only by openTaskPage; walking its lifecycle down releases the activity
            // before the server stops.
            main.pause().stop().destroy();
        }
        System.clearProperty(NetClient.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void readingTimeTurnsIntoCoinsOncePerTask() throws Exception {
        // 61 seconds of reading leads to the award request; the next 5 seconds arrive while that
        // request is pending.
        PolarisTask.getInstance().addReadingTime(61 * 1000L);
        // A page turn before the award's answer asks for nothing more.
        PolarisTask.getInstance().addReadingTime(5 * 1000L);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "获取10金币".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        PolarisTask.getInstance().addReadingTime(5 * 1000L);
        // Reading time sums all three adds, 61 + 5 + 5 = 71 seconds, while the balance of 10 and
        // the single toast show one award was paid.
        assertEquals(71 * 1000L, (long) PolarisTask.getInstance().getReadingTime());
        assertEquals(10, balances().gold.amount);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void booksAddedToTheShelfCountUpToRewards() throws Exception {
        // Each shelf addition waits for its own toast before the next, so the two awards, 20 and
        // 40, add up to the 60 balance checked below.
        PolarisTask.getInstance().addShelfBooks(1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "获取20金币".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        PolarisTask.getInstance().addShelfBooks(2);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "获取40金币".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(60, balances().gold.amount);
    }

    @Test
    public void taskTabPageClaimsAGrantedPermissionTask() throws Exception {
        // READ_PHONE_STATE is granted before the page call, so permission task 401 can be claimed;
        // afterwards the task counts as finished and the balance is 100.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        callPage(openTaskPage(), "{\"action\":\"permission\",\"taskId\":401}");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "获取100金币".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(PolarisTask.getInstance().isPermissionTaskFinished(401));
        assertEquals(100, balances().gold.amount);
    }

    @Test
    public void taskPageVideoTaskPaysAfterTheRewardVideo() throws Exception {
        // The task page's video task: the reward video plays through, then the task is claimed.
        callPage(openTaskPage(), "{\"action\":\"video\",\"taskId\":501}");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "获取30金币".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The balance equals the single 30 award because each test starts with a fresh server.
        assertEquals(30, balances().gold.amount);
    }

    @Test
    public void malformedInvitationCodeIsRefusedByTheServer() throws Exception {
        // results[0] counts showInvitationDialog calls and results[1] counts clearActivityRef
        // calls; an array lets the anonymous class change them.
        final int[] results = new int[2];
        InvitationCodeManager.getInstance().setListener(new PolarisLoginCallback() {
            @Override
            public void showInvitationDialog() {
                results[0]++;
            }

            @Override
            public void clearActivityRef() {
                results[1]++;
            }
        });
        // O is never part of a code.
        Polaris.submitInvitationCode("ABC2O", false);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results[1] == 1;
            }
        });
        assertEquals(0, results[0]);
        // The server's polaris bucket for user 10001 gets no invite_code key, so the refused code
        // was not stored.
        assertFalse(server.store().bucket("10001", "polaris").containsKey("invite_code"));
        // The listener is reset so it does not outlive this test in the shared manager.
        InvitationCodeManager.getInstance().setListener(null);
    }

    @Test
    public void userInfoIsFetchedAgainAfterAFailedReply() throws Exception {
        final int[] asked = new int[1];
        // The handler throws a 500 on the first user_info request and answers 7 gold after that;
        // asked counts the requests.
        server.registerRewards("/polaris/api/user_info/", new Handler() {
            @Override
            public Object handle(Request request) throws Exception {
                if (asked[0]++ == 0) {
                    throw new ApiError(500, "busy");
                }
                return Collections.singletonMap("gold", Collections.singletonMap("amount", 7));
            }
        });
        final List<String> results = new ArrayList<>();
        PolarisCallback<PolarisData> callback = new PolarisCallback<PolarisData>() {
            @Override
            public void onSuccess(PolarisData data) {
                results.add("gold " + data.gold.amount);
            }

            @Override
            public void onFailed(int errorCode, String message) {
                results.add("failed " + errorCode);
            }
        };
        // This forced refresh meets the 500, so the first result is the failure with code 10002
        // checked at the end.
        Polaris.refreshData(true, callback);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.size() == 1;
            }
        });
        // Past the request interval, an unforced fetch asks the server again. It is repeated
        // while the failed request's worker may still be finishing.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A retry is sent only while asked is still 1, with the cache cleared first; once
                // a second request reaches the handler, the loop just waits for "gold 7".
                if (asked[0] == 1) {
                    UserInfoManager.getInstance().clearCache();
                    Polaris.refreshData(false, callback);
                }
                return results.contains("gold 7");
            }
        });
        assertEquals("failed 10002", results.get(0));
    }

    /** The main screen on its task tab, whose page is the rewards task page in a pooled web view. */
    private WebView openTaskPage() {
        // The web view pool is created before the activity is built, and the task page's view is
        // read back right after setup.
        TTWebViewPool.createInstance(app);
        main = Robolectric.buildActivity(MainFragmentActivity.class,
                MainFragmentActivity.createIntent(app, MainFragmentActivity.TAB_TASK)).setup();
        Fragment tab = main.get().getSupportFragmentManager().findFragmentByTag(MainFragmentActivity.TAB_TASK);
        Fragment page = tab.getChildFragmentManager().findFragmentById(com.bytedance.read.R.id.tab_polaris_task_container);
        assertTrue(page instanceof WebTabTaskFragment);
        // The web view is taken as the page view's first child; the URL prefix confirms the task
        // page with page_id 0 was loaded.
        WebView webView = (WebView) ((ViewGroup) page.getView()).getChildAt(0);
        assertTrue(webView.getUrl().startsWith("https://polaris.service.example/polaris/page/?page_id=0"));
        return webView;
    }

    /** The page's call of the bridge method of the task page, through the page's JS entry. */
    private static void callPage(WebView webView, String params) throws Exception {
        // The object registered under JS_ENTRY is called by reflection as the page script would
        // call it, with the PolarisTaskMethod name, the JSON params and the callback id cb1.
        Object entry = shadowOf(webView).getJavascriptInterface(WebTabTaskFragment.JS_ENTRY);
        Method call = entry.getClass().getMethod("call", String.class, String.class, String.class);
        call.setAccessible(true);
        call.invoke(entry, PolarisTaskMethod.NAME, params, "cb1");
    }

    private static PolarisData balances() throws Exception {
        final PolarisData[] result = new PolarisData[1];
        // A forced refresh is used so the balance comes from the server; a failure throws an
        // AssertionError from the callback instead of leaving the result null.
        Polaris.refreshData(true, new PolarisCallback<PolarisData>() {
            @Override
            public void onSuccess(PolarisData data) {
                result[0] = data;
            }

            @Override
            public void onFailed(int errorCode, String message) {
                throw new AssertionError(message);
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null;
            }
        });
        return result[0];
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 250 tries, 20 ms apart, bound the wait at about five seconds plus idling time; the
        // looper is idled before each check so that callbacks posted to the main thread run first.
        for (int i = 0; i < 250; i++) {
            shadowOf(getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
