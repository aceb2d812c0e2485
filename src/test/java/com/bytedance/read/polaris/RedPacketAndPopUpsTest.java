package com.bytedance.read.polaris;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.news.common.settings.SettingsManager;
import com.bytedance.polaris.R;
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
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.base.AccountDependencies;
import com.bytedance.read.pages.main.MainFragmentActivity;
import com.bytedance.read.polaris.depend.PolarisHostDepend;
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
import org.robolectric.shadows.ShadowDialog;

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
 * The rewards pop-ups as the program starts them (PolarisInitializer at a guest's first start):
 * the new-user red packet on the main screen, opened after login in RedPacketActivity, and the
 * pop-ups with pictures queued after it, against the stand-in rewards server.
 */
@RunWith(RobolectricTestRunner.class)
public class RedPacketAndPopUpsTest {
    private final StandInServer server = new StandInServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppUtils.init(app);
        String url = server.start(0);
        System.setProperty(NetClient.SERVER_PROPERTY, url);
        // The app's own start ran without the server; the rewards start again as at a first start.
        for (Class<?> type : new Class<?>[]{UserManager.class, PolarisTask.class, PolarisHostDepend.class,
                RedPacketManager.class, PolarisDialogManager.class, ProfitRemindManager.class,
                FeatureConfigManager.class, InvitationCodeManager.class, PolarisListenerManager.class,
                RewardInfoManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        c_2.a(new AccountDependencies());
        SettingsManager.init(app);
        SettingsManager.fetchSettings(url + "reading/settings/v1/").blockingAwait();
        TTWebViewPool.createInstance(app);
        PolarisInitializer.init(app);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Polaris.getRedPacket(10001) != null;
            }
        });
    }

    @After
    public void tearDown() {
        System.clearProperty(NetClient.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void newUserRedPacketOpensAfterLoginAndPaysItsAmount() throws Exception {
        MainFragmentActivity main = openMain();
        Dialog dialog = waitForDialog(RedPacketDialog.class);
        assertEquals("1.00", text(dialog, R.id.tv_red_packet_amount));
        dialog.findViewById(R.id.btn_red_packet_open).performClick();
        assertFalse(dialog.isShowing());

        // Opening asks for a login; once logged in, the red packet screen opens.
        assertTrue(UserManager.getInstance().loginWithCode("13800001234", "1234", null).blockingGet().isEmpty());
        Intent intent = null;
        for (int i = 0; i < 100 && (intent == null || !RedPacketActivity.class.getName().equals(intent.getComponent().getClassName())); i++) {
            shadowOf(getMainLooper()).idle();
            intent = shadowOf(main).getNextStartedActivity();
        }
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
        assertEquals(100L, ((Number) polaris().get("cash")).longValue());
    }

    @Test
    public void redPacketAlreadyReceivedIsRefusedWithoutRetry() throws Exception {
        assertTrue(UserManager.getInstance().loginWithCode("13800001234", "1234", null).blockingGet().isEmpty());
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
        assertEquals(View.GONE, packet.findViewById(R.id.redpacket_error_retry).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(polaris().containsKey("cash"));
    }

    @Test
    public void popUpsWithPicturesFollowTheClosedRedPacket() throws Exception {
        openMain();
        waitForDialog(RedPacketDialog.class).findViewById(R.id.iv_red_packet_close).performClick();

        Dialog profit = waitForDialog(ProfitRemindDialog.class);
        View picture = ((ViewGroup) profit.findViewById(R.id.root)).getChildAt(0);
        assertTrue(picture instanceof PolarisDraweeView);
        assertEquals(64, android.graphics.BitmapFactory.decodeFile(
                ProfitRemindManager.getInstance().getConfig().localImagePath).getWidth());
        profit.findViewById(R.id.iv_close).performClick();

        Dialog guide = waitForDialog(InviteGuideDialog.class);
        ImageView image = (ImageView) guide.findViewById(R.id.iv_invite_guide_image);
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.store().bucket("0", "polaris").containsKey("pop_up_shown");
            }
        });
    }

    private MainFragmentActivity openMain() {
        return Robolectric.buildActivity(MainFragmentActivity.class,
                MainFragmentActivity.createIntent(app, MainFragmentActivity.TAB_TASK)).setup().get();
    }

    private Map<String, Object> polaris() {
        return server.store().bucket("10001", "polaris");
    }

    private static String text(Object holder, int id) {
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
        return ShadowDialog.getLatestDialog();
    }

    /** Lets the main looper's time run on as well: the red packet screen asks after a short delay. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
