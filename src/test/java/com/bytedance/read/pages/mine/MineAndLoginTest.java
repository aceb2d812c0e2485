/*
 * Tests the mine tab, the SMS and one-key login screens, the WeChat entry activity and the debug
 * switch against a StandInServer. setUp does the app-level setup these screens rely on: AppUtils
 * and Fresco, the server address property, fresh UserManager, PrivilegeManager and ProgressManager
 * singletons, an HttpConfig provider, and account dependencies. Fragments are hosted in
 * HostActivity's single container, and activities are built directly. A wall-clock waitFor idles
 * the main looper until each asynchronous step shows up.
 */
package com.bytedance.read.pages.mine;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.read.R;
import com.bytedance.read.app.AppConfig;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.base.AccountDependencies;
import com.bytedance.read.base.http.HttpConfig;
import com.bytedance.read.http.HttpHeaderInterceptor;
import com.bytedance.read.pages.debug.DebugActivity;
import com.bytedance.read.pages.debug.DebugConfig;
import com.bytedance.read.progress.ProgressManager;
import com.bytedance.read.server.StandInServer;
import com.bytedance.read.user.PrivilegeManager;
import com.bytedance.read.user.UserManager;
import com.bytedance.reading.wxapi.WXEntryActivity;
import com.bytedance.retrofit2.intercept.Interceptor;
import com.bytedance.ttnet.NetClient;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.ss.android.account.c_2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The mine tab and sign-in screens against the stand-in server, with the app's HTTP and account
 * setup as MainApplication makes it.
 */
@RunWith(RobolectricTestRunner.class)
public class MineAndLoginTest {
    private final StandInServer server = new StandInServer();
    private Application app;

    /** A plain host for the tab and login fragments (the main screen is not built yet). */
    public static class HostActivity extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is applied before super.onCreate so it is in force when the hosted
            // fragments inflate their views.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            // Tests add fragments into this id, so it must be set before the container is shown.
            container.setId(R.id.fragment_container);
            setContentView(container);
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppUtils.init(app);
        // Fresco's native loader looks for the app's library folder, which Robolectric leaves unset.
        app.getApplicationInfo().nativeLibraryDir = app.getFilesDir().getPath();
        // Runs after nativeLibraryDir is set, since the line above exists for Fresco's native
        // loader.
        Fresco.initialize(app);
        System.setProperty(NetClient.SERVER_PROPERTY, server.start(0));
        // Each of the three singletons is cleared by reflection so no user, privilege or progress
        // state crosses tests.
        for (Class<?> type : new Class<?>[]{UserManager.class, PrivilegeManager.class, ProgressManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The provider reads the app field at call time. Interceptors come as a new list holding
        // only an HttpHeaderInterceptor, and common params as an empty map.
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
    }

    @After
    public void tearDown() {
        System.clearProperty(NetClient.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void smsLoginSendsCodeSignsInAndMergesGuestProgress() throws Exception {
        Map<String, Object> guestRecord = new LinkedHashMap<>();
        guestRecord.put("book_id", "1001");
        guestRecord.put("progress", "0.5");
        guestRecord.put("update_time", "100");
        // Progress for user "0" is stored before login so the merge can be observed.
        server.store().bucket("0", "progress").put("1001", guestRecord);
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText input = activity.findViewById(R.id.et_login_input);
        final TextView button = activity.findViewById(R.id.bt_login_button);

        input.setText("13800001234");
        // Eleven digits are shown grouped 3-4-4, "13800001234" becoming "138 0000 1234", and that
        // length enables the button.
        assertEquals("138 0000 1234", input.getText().toString());
        assertTrue(button.isEnabled());
        // The first click sends the code. The button is waited on because it comes back enabled,
        // relabelled submit, while the countdown view shows.
        button.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return button.isEnabled();
            }
        });
        assertEquals(activity.getString(R.string.submit), button.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_login_input_counting).getVisibility());

        // The same field then takes the code; the second click signs in and a dialog is shown.
        input.setText("1234");
        button.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        assertEquals("10001", UserManager.getInstance().getUserId());
        // Confirming the dialog closes the login screen. Only after that is the guest progress
        // checked as merged.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        // assertSame shows the very record object moved from bucket "0" to the signed-in user
        // 10001, leaving the guest bucket empty.
        assertSame(guestRecord, server.store().bucket("10001", "progress").get("1001"));
        assertTrue(server.store().bucket("0", "progress").isEmpty());
    }

    @Test
    public void tooShortPhoneNumberKeepsSendButtonOff() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText input = activity.findViewById(R.id.et_login_input);

        input.setText("1380000123");

        // Ten digits format as "138 0000 123" but leave the button disabled.
        assertEquals("138 0000 123", input.getText().toString());
        assertFalse(activity.findViewById(R.id.bt_login_button).isEnabled());
    }

    @Test
    public void replacingWholePhoneNumberFormatsItAndEnablesButton() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText input = activity.findViewById(R.id.et_login_input);
        input.setText("13800001234");

        // Replacing a whole, already formatted number is formatted afresh.
        input.setText("13900001234");

        assertEquals("139 0000 1234", input.getText().toString());
        assertTrue(activity.findViewById(R.id.bt_login_button).isEnabled());
    }

    @Test
    public void mineTabShowsLoginEntryThenUserAndLogsOut() throws Exception {
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        final HostActivity host = controller.get();
        // commitNow adds the fragment synchronously, so its views can be found on the next line.
        host.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new MineFragment()).commitNow();
        final TextView name = host.findViewById(R.id.tv_name_or_login_hin);
        assertEquals(host.getString(R.string.mine_not_login_hint1), name.getText().toString());
        assertEquals(View.GONE, host.findViewById(R.id.ll_logout_layout).getVisibility());
        host.findViewById(R.id.cl_user_info).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // blockingGet waits for the login result, whose emptiness is asserted; onLoginSuccess then
        // lets the tab refresh.
        assertTrue(UserManager.getInstance().loginWithCode("13800001234", "1234", null).blockingGet().isEmpty());
        UserManager.getInstance().onLoginSuccess();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The signed-in user for 13800001234 is shown as "Reader 1234".
                return "Reader 1234".equals(name.getText().toString());
            }
        });
        final View logout = host.findViewById(R.id.ll_logout_layout);
        assertEquals(View.VISIBLE, logout.getVisibility());

        logout.performClick();
        // Logging out needs the dialog's confirm button, not just the logout row.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return logout.getVisibility() == View.GONE;
            }
        });
        assertFalse(UserManager.getInstance().isLoggedIn());
        // Destroying the host releases MineFragment before the next test.
        controller.destroy();
    }

    @Test
    public void oneKeyLoginFallsBackToCodeLoginWhichSignsIn() throws Exception {
        final HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        OneKeyLoginFragment oneKey = new OneKeyLoginFragment();
        // An empty Bundle is given as the fragment's arguments.
        oneKey.setArguments(new Bundle());
        host.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, oneKey).commitNow();

        host.findViewById(R.id.onekey_login_tv).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Pending transactions are run on every poll so the fallback to LoginFragment
                // becomes visible to findFragmentById.
                host.getSupportFragmentManager().executePendingTransactions();
                return host.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LoginFragment;
            }
        });
        EditText input = host.findViewById(R.id.et_login_input);
        final TextView button = host.findViewById(R.id.bt_login_button);
        input.setText("13800005678");
        // The code flow is the same as in the SMS test, with the number 13800005678 and code 5678.
        button.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return button.isEnabled();
            }
        });
        input.setText("5678");
        button.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Signing in through the fallback finishes the host activity.
                return host.isFinishing();
            }
        });
        assertTrue(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void weChatAnswerIsTakenAndScreenCloses() throws Exception {
        com.bytedance.sdk.account.platform.a.b.register(app, AppConfig.getInstance().getWxAppId());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-auth-code";
        Bundle answer = new Bundle();
        // The response, carrying the auth code, is serialised into extras as the entry activity
        // would receive them.
        resp.toBundle(answer);
        String content = "weixin://sendresp?appid=" + AppConfig.getInstance().getWxAppId();
        Intent intent = new Intent(app, WXEntryActivity.class).putExtras(answer)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 1, "com.tencent.mm"));

        Activity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();

        // The activity finishes itself during setup.
        assertTrue(activity.isFinishing());
        Field authCode = WXEntryActivity.class.getDeclaredField("authCode");
        authCode.setAccessible(true);
        // The auth code is kept in a static field, read with a null receiver.
        assertEquals("wx-auth-code", authCode.get(null));
        assertSame(activity.getIntent(), WXEntryActivity.takePendingIntent());
        // takePendingIntent returns the activity's own intent once and null afterwards.
        assertNull(WXEntryActivity.takePendingIntent());
    }

    @Test
    public void debugEntryOpensSwitchForTestEnvironment() {
        // The debuggable flag is set on the ApplicationInfo before MineFragment is built.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new MineFragment()).commitNow();
        host.findViewById(R.id.cl_go_debug).performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(DebugActivity.class.getName(), started.getComponent().getClassName());

        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class, started).setup().get();
        // Reads the first child of the DebugActivity content view as a LinearLayout, and its first
        // child as the test-environment checkbox.
        LinearLayout content = (LinearLayout) ((android.view.ViewGroup) debug.findViewById(android.R.id.content)).getChildAt(0);
        ((CheckBox) content.getChildAt(0)).performClick();

        assertTrue(DebugConfig.getInstance().isTestEnvironment());
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // A fixed ten-second wall-clock deadline rather than a round count. Each pass idles the
        // main looper, checks the condition, then sleeps 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // fail reports a timeout with a message instead of returning silently.
        fail("condition not met in time");
    }
}
