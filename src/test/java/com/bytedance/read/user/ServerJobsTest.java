/*
 * Runs a new user's network jobs under Robolectric against a StandInServer started for each test.
 * setUp puts the server URL into NetClient.SERVER_PROPERTY and resets the UserManager,
 * PrivilegeManager and ProgressManager singletons by reflection. It also gives HttpConfig the
 * header and log interceptors plus a gender common parameter. The tests cover settings reaching
 * ReadingSettings, sign-in with user info and an expiring listening privilege, recovery after a
 * failed privilege refresh, a refused gender update, and moving guest reading progress to the
 * server and back for the signed-in user. waitFor idles the main looper between checks so that
 * work posted there can run.
 */
package com.bytedance.read.user;

import android.app.Application;
import android.os.Looper;

import com.bytedance.read.app.AppConfig;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.base.AccountDependencies;
import com.bytedance.read.base.http.HttpConfig;
import com.bytedance.read.base.http.exception.ErrorCodeException;
import com.bytedance.read.base.ssconfig.ReadingSettings;
import com.bytedance.read.base.ssconfig.SsConfigInitializer;
import com.bytedance.read.http.HttpHeaderInterceptor;
import com.bytedance.read.http.HttpLogInterceptor;
import com.bytedance.read.local.db.entity.ProgressRecord;
import com.bytedance.read.progress.ProgressManager;
import com.bytedance.read.server.StandInServer;
import com.bytedance.retrofit2.intercept.Interceptor;
import com.bytedance.ttnet.NetClient;
import com.ss.android.account.c_2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * A new user's jobs against the stand-in server, with the app's HTTP setup as MainApplication makes
 * it: settings, sign-in with profile and privileges, and reading progress.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    /**
     * Privilege id parsed to long for addPrivilege; the same privilege is later found through
     * getTtsPrivilege.
     */
    private static final String TTS_PRIVILEGE = "6670010539353051907";
    private final StandInServer server = new StandInServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppUtils.init(app);
        System.setProperty(NetClient.SERVER_PROPERTY, server.start(0));
        // Singletons of an earlier test hold an earlier Application.
        for (Class<?> type : new Class<?>[]{UserManager.class, PrivilegeManager.class, ProgressManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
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
                interceptors.add(new HttpLogInterceptor());
                return interceptors;
            }

            @Override
            public HashMap<String, String> getCommonParams() {
                // The map is rebuilt each time the provider is asked, reading the gender from
                // UserManager at that moment.
                HashMap<String, String> params = new HashMap<>();
                params.put("gender", String.valueOf(UserManager.getInstance().getGender()));
                return params;
            }
        });
        c_2.a(new AccountDependencies());
    }

    @After
    public void tearDown() {
        System.clearProperty(NetClient.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void settingsValueReachesReadingSettings() throws Exception {
        // Settings arrive asynchronously, so the test waits until the video privilege config is
        // non-null before checking its free ad time of 30.
        new SsConfigInitializer().initialize(app);

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ReadingSettings.getVideoPrivilegeConfig() != null;
            }
        });
        assertEquals(30, ReadingSettings.getVideoPrivilegeConfig().getFreeAdTime());
    }

    @Test
    public void signedInUserLoadsInfoAndPrivilegesThatExpire() throws Exception {
        final UserManager users = UserManager.getInstance();
        // A successful login resolves to an empty value; the server assigns user id 10001.
        assertTrue(users.loginWithCode("13800001234", "1234", null).blockingGet().isEmpty());
        assertEquals("10001", users.getUserId());
        // blockingAwait returns only after the user info is loaded, so the name can be read at
        // once.
        users.fetchUserInfo().blockingAwait();
        assertEquals("Reader 1234", users.getUserName());

        // A reward grants two seconds of listening; the granted privilege comes with the user info.
        PrivilegeManager.getInstance().addPrivilege(Long.parseLong(TTS_PRIVILEGE), 2);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PrivilegeManager.getInstance().getTtsPrivilege() != null;
            }
        });
        assertTrue(PrivilegeManager.getInstance().getTtsPrivilege().available());

        // When it has expired, the scheduled refresh (60 s at the least) drops it.
        Thread.sleep(2100);
        // Availability follows wall-clock expiry: after 2.1 s of real sleep the 2 s privilege
        // reports unavailable, yet it is still held until a refresh removes it.
        assertFalse(PrivilegeManager.getInstance().getTtsPrivilege().available());
        // Advancing 60 s of virtual time fires the scheduled refresh. Its network call then needs
        // real time, hence the wait for the privilege to disappear.
        shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PrivilegeManager.getInstance().getTtsPrivilege() == null;
            }
        });
        // getUpdateSucceeded reflects the outcome of the last privilege refresh.
        assertTrue(PrivilegeManager.getInstance().getUpdateSucceeded());
    }

    @Test
    public void failedPrivilegeRefreshIsClearedByTheNextSuccess() throws Exception {
        UserManager.getInstance().loginWithCode("13800001234", "1234", null).blockingGet();
        PrivilegeManager.getInstance().addPrivilege(Long.parseLong(TTS_PRIVILEGE), 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PrivilegeManager.getInstance().getTtsPrivilege() != null;
            }
        });

        // The expiry refresh fails while the server is away ...
        Thread.sleep(1100);
        // The 1 s privilege expired during the 1.1 s sleep, so the refresh fired by the following
        // 60 s idle finds no server and fails.
        server.stop();
        shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !PrivilegeManager.getInstance().getUpdateSucceeded();
            }
        });
        // ... and the next successful one clears the failure.
        System.setProperty(NetClient.SERVER_PROPERTY, server.start(0));
        // The restarted server's URL was set into the property just before this call. This
        // user-info fetch is the successful update that turns getUpdateSucceeded back to true.
        UserManager.getInstance().fetchUserInfo().blockingAwait();
        assertTrue(PrivilegeManager.getInstance().getUpdateSucceeded());
    }

    @Test
    public void unknownGenderIsRefusedAndKeepsTheLocalOne() {
        try {
            // No sign-in happens first. blockingAwait rethrows the refusal as a RuntimeException
            // whose cause is an ErrorCodeException with code 1101.
            UserManager.getInstance().updateGender(7).blockingAwait();
            fail("the server accepted gender 7");
        } catch (RuntimeException e) {
            assertEquals(1101, ((ErrorCodeException) e.getCause()).getCode());
        }
        // The refused update leaves the local gender at 2.
        assertEquals(2, UserManager.getInstance().getGender());
    }

    @Test
    public void guestProgressSyncsToTheServerAndBackForTheSignedInUser() throws Exception {
        final ProgressManager progress = ProgressManager.getInstance();
        // Reading progress 0.4 for book 1001 at chapter 100102; the guest sync stores it in the
        // server's bucket for user "0".
        progress.addOrUpdateProgress(new ProgressRecord("1001", "100102", 1, "Chapter 2 The Ships", 0, 0,
                System.currentTimeMillis(), 0.4f));
        final Map<String, Object> guestOnServer = server.store().bucket("0", "progress");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both sides must agree: the server bucket holds the book, and the local record's
                // sync status has become 1.
                return guestOnServer.containsKey("1001") && progress.queryProgressById("1001").getSyncStatus() == 1;
            }
        });

        // Signing in switches to the user's own, empty database.
        UserManager.getInstance().loginWithCode("13900005678", "5678", null).blockingGet();
        // null shows that the guest record did not carry over to the new user.
        assertNull(progress.queryProgressById("1001"));

        // The sync is awaited. fetchProgressesFromNetwork fills the database afterwards, which the
        // poll below waits for.
        progress.syncProgressesFromServer().blockingAwait();
        progress.fetchProgressesFromNetwork();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return progress.queryProgressById("1001") != null;
            }
        });
        ProgressRecord record = progress.queryProgressById("1001");
        assertEquals("100102", record.getChapterId());
        assertEquals("Chapter 2 The Ships", record.getChapterName());
        assertEquals(0.4f, record.getProgress(), 0.001f);
        // The server now also holds the record under user 10001.
        assertNotNull(server.store().bucket("10001", "progress").get("1001"));
    }

    /** Runs the main looper until condition holds, for at most 30 s. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Checks before each round and fails after 30 s of wall time; fail throws AssertionError,
        // which ends the loop.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not reached in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
