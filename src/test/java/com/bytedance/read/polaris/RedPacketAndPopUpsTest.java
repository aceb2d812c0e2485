/*
 * Runs the rewards pop-ups through a real app start under Robolectric, against a StandInServer
 * whose address is published through NetClient.SERVER_PROPERTY. Before each test, setUp reads
 * PolarisDialogManager's private dialogQueue map and waits until the red packet is queued. Each
 * test then opens screens, clicks views, and checks both the UI and the server's stored buckets.
 * All waiting goes through waitFor, which advances the main looper's clock and also sleeps in real
 * time so background work can finish. After each test, ten singletons, the activity held by
 * Polaris and the server itself are replaced.
 */
package com.bytedance.read.polaris;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.polaris.R;
import com.bytedance.polaris.dialog.PolarisDialogType;
import com.bytedance.polaris.depend.Polaris;
import com.bytedance.polaris.dialog.PolarisDialogManager;
import com.bytedance.polaris.feature.FeatureConfigManager;
import com.bytedance.polaris.feature.InvitationCodeManager;
import com.bytedance.polaris.feature.PolarisListenerManager;
import com.bytedance.polaris.feature.ProfitRemindManager;
import com.bytedance.polaris.feature.RedPacketActivity;
import com.bytedance.polaris.feature.RedPacketManager;
import com.bytedance.polaris.feature.RewardInfoManager;
import com.bytedance.polaris.feature.dialog.ProfitRemindDialog;
import com.bytedance.polaris.ui.InviteGuideDialog;
import com.bytedance.polaris.ui.RedPacketDialog;
import com.bytedance.read.pages.main.MainFragmentActivity;
import com.bytedance.read.polaris.depend.PolarisHostDepend;
import com.bytedance.read.server.StandInServer;
import com.bytedance.read.user.UserManager;
import com.bytedance.ttnet.NetClient;
import com.bytedance.ttwebview.TTWebViewPool;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rewards pop-ups as the program starts them (the app's start, PolarisInitializer, for a guest
 * at the first start): the new-user red packet on the main screen, opened after login in
 * RedPacketActivity, and the pop-ups with pictures queued after it, against the stand-in rewards
 * server. Each test's app starts against a fresh server with the rewards' singletons made anew.
 */
@RunWith(RobolectricTestRunner.class)
public class RedPacketAndPopUpsTest {
    private static StandInServer server;
    /**
     * Robolectric gives each test its own Application, so this is read again in every setUp.
     */
    private Application app;
    /** The pop-up queue, by type. */
    private Map<?, ?> dialogs;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer();
        // The property must be set before any app code runs in a test, since it carries the value
        // returned by start.
        System.setProperty(NetClient.SERVER_PROPERTY, server.start(0));
    }

    @AfterClass
    public static void stopServer() {
        // Cleared before stopping, so nothing started after this point finds the address of a
        // stopped server.
        System.clearProperty(NetClient.SERVER_PROPERTY);
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Made for the fresh Application before anything else in the test touches the web view
        // pool.
        TTWebViewPool.createInstance(app);
        // The start's new-user red packet waits in the pop-up queue for the main screen.
        Field queue = PolarisDialogManager.class.getDeclaredField("dialogQueue");
        queue.setAccessible(true);
        // The field's map object itself is kept, so later containsKey calls see the queue change
        // as long as the manager keeps the same map. tearDown replaces the manager, which is why
        // this is read again in each setUp.
        dialogs = (Map<?, ?>) queue.get(PolarisDialogManager.getInstance());
        // If the red packet is not queued within waitFor's 1500 rounds, setUp fails with "timed
        // out" and the test does not run.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialogs.containsKey(PolarisDialogType.RED_PACKET);
            }
        });
    }

    /** The next test's app starts as a first start: a fresh server and no rewards singletons. */
    @After
    public void tearDown() throws Exception {
        // Each listed class must declare a static field named "instance", or getDeclaredField
        // throws NoSuchFieldException and teardown fails. Setting it to null makes the next
        // getInstance call build a new object for the next Application.
        for (Class<?> type : new Class<?>[]{UserManager.class, PolarisTask.class, PolarisHostDepend.class,
                RedPacketManager.class, PolarisDialogManager.class, ProfitRemindManager.class,
                FeatureConfigManager.class, InvitationCodeManager.class, PolarisListenerManager.class,
                RewardInfoManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Activities are never destroyed here, so the rewards core would keep this test's main
        // screen as its current activity and show the next test's pop-ups on it.
        Field current = Polaris.class.getDeclaredField("currentActivity");
        current.setAccessible(true);
        // A reference to null replaces the held activity, so the field itself stays non-null.
        current.set(null, new WeakReference<>(null));
        stopServer();
        // Also runs after the last test, so @AfterClass then stops this newly started server.
        startServer();
    }

    @Test
    public void newUserRedPacketOpensAfterLoginAndPaysItsAmount() throws Exception {
        MainFragmentActivity main = openMain();
        // waitForDialog only looks at the latest dialog, so this returns once the red packet
        // dialog is on top and showing.
        Dialog dialog = waitForDialog(RedPacketDialog.class);
        assertEquals("1.00", text(dialog, R.id.tv_red_packet_amount));
        dialog.findViewById(R.id.btn_red_packet_open).performClick();
        assertFalse(dialog.isShowing());

        // Opening asks for a login; once logged in, the red packet screen opens.
        assertTrue(UserManager.getInstance().loginWithCode("13800001234", "1234", null).blockingGet().isEmpty());
        Intent intent = null;
        // Each getNextStartedActivity call takes one intent off the main activity's list, so
        // intents for other screens are skipped until RedPacketActivity's turns up. The loop runs
        // at most 300 rounds and sleeps 20 ms only when no intent was waiting.
        for (int i = 0; i < 300 && (intent == null || !RedPacketActivity.class.getName().equals(intent.getComponent().getClassName())); i++) {
            shadowOf(getMainLooper()).idle();
            intent = shadowOf(main).getNextStartedActivity();
            if (intent == null) {
                Thread.sleep(20);
            }
        }
        // The screen is built from the captured intent, so it gets the extras the login path put
        // on it.
        final RedPacketActivity packet = Robolectric.buildActivity(RedPacketActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1.00".equals(text(packet, R.id.redpacket_money_text));
            }
        });
        assertEquals(View.VISIBLE, packet.findViewById(R.id.normal_header).getVisibility());
        assertEquals(View.GONE, packet.findViewById(R.id.error_header).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The screen shows 1.00 while the logged-in user's store holds 100 under "cash", so this
        // checks the amount was paid on the server side.
        assertEquals(100L, ((Number) polaris().get("cash")).longValue());

        // "Earn more" leads to the task tab.
        packet.findViewById(R.id.go_to_tab_task_btn).performClick();
        assertTrue(packet.isFinishing());
        // Read from the application's started intents, not the red packet screen's, and checked by
        // the tab extra alone.
        assertEquals(MainFragmentActivity.TAB_TASK, shadowOf(app).getNextStartedActivity().getStringExtra(MainFragmentActivity.KEY_TAB));
    }

    @Test
    public void redPacketAlreadyReceivedIsRefusedWithoutRetry() throws Exception {
        assertTrue(UserManager.getInstance().loginWithCode("13800001234", "1234", null).blockingGet().isEmpty());
        // Set on the server before the screen opens, so its first request already sees the packet
        // as taken.
        polaris().put("red_packet", true);
        final RedPacketActivity packet = Robolectric.buildActivity(RedPacketActivity.class,
                new Intent(app, RedPacketActivity.class).putExtra("from", "feed")).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return packet.findViewById(R.id.error_header).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(app.getString(R.string.polaris_redpacket_already_get), text(packet, R.id.redpacket_error_title));
        // The retry button is checked GONE because this refusal is not meant to be retried.
        assertEquals(View.GONE, packet.findViewById(R.id.redpacket_error_retry).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // No "cash" key means nothing was paid.
        assertFalse(polaris().containsKey("cash"));
    }

    @Test
    public void popUpsWithPicturesFollowTheClosedRedPacket() throws Exception {
        openMain();
        Dialog redPacket = waitForDialog(RedPacketDialog.class);
        // Both pictures are downloaded: the queue then shows its pop-ups in their order.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both must be queued before the red packet is closed; closing it earlier could
                // move the queue on before the later pop-ups are there.
                return dialogs.containsKey(PolarisDialogType.PROFIT_REMIND) && dialogs.containsKey(PolarisDialogType.POP_UP);
            }
        });
        redPacket.findViewById(R.id.iv_red_packet_close).performClick();

        Dialog profit = waitForDialog(ProfitRemindDialog.class);
        // The picture is taken as the first child of the dialog's root layout.
        View picture = ((ViewGroup) profit.findViewById(R.id.root)).getChildAt(0);
        assertTrue(picture instanceof PolarisDraweeView);
        // Decodes the file the profit config points to, checking that the download landed on disk
        // and is 64 pixels wide.
        assertEquals(64, android.graphics.BitmapFactory.decodeFile(
                ProfitRemindManager.getInstance().getConfig().localImagePath).getWidth());
        profit.findViewById(R.id.iv_close).performClick();

        Dialog guide = waitForDialog(InviteGuideDialog.class);
        ImageView image = (ImageView) guide.findViewById(R.id.iv_invite_guide_image);
        // The invite guide gets the same check, through the bitmap already set on its image view.
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Bucket "0" is checked here rather than polaris()'s bucket, as no login happens
                // in this test.
                return server.store().bucket("0", "polaris").containsKey("pop_up_shown");
            }
        });
    }

    private MainFragmentActivity openMain() {
        // setup() takes the activity through create, start and resume, so the main screen is in
        // front as it would be after launch.
        return Robolectric.buildActivity(MainFragmentActivity.class,
                MainFragmentActivity.createIntent(app, MainFragmentActivity.TAB_TASK)).setup().get();
    }

    private Map<String, Object> polaris() {
        // The "polaris" bucket under "10001" is where this class expects the logged-in user's
        // reward state.
        return server.store().bucket("10001", "polaris");
    }

    private static String text(Object holder, int id) {
        // Any holder that is neither a Dialog nor an Activity throws ClassCastException.
        View view = holder instanceof Dialog ? ((Dialog) holder).findViewById(id) : ((android.app.Activity) holder).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static Dialog waitForDialog(final Class<? extends Dialog> type) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // Read again after the wait, so this is the dialog that met the condition unless another
        // one was shown in between.
        return ShadowDialog.getLatestDialog();
    }

    /** Lets the main looper's time run on as well: the red packet screen asks after a short delay. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round advances fake time by 50 ms before checking, so 1500 rounds allow 75 s of
        // looper time and at least 30 s of real time. Because the looper is idled before the first
        // check, even a condition that is already true lets 50 ms of posted work run.
        for (int i = 0; i < 1500; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
