/*
 * Exercises the dialog queue, using a profit-reminder config served through FakePolarisApi.
 * Fetching the config downloads its image and shows a ProfitRemindDialog; dialogs enqueued while
 * another shows wait until it is closed. The first test also shows a red packet dialog whose
 * amount 1250 is displayed as "12.50". It then checks that a second red packet is dropped without
 * blocking a later reminder. The second test checks an apprentice-type reminder's picture view and
 * text. waitForDialog polls because the fetch and the download finish off the main thread.
 */
package com.bytedance.polaris;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.polaris.depend.Polaris;
import com.bytedance.polaris.depend.PolarisImageView;
import com.bytedance.polaris.depend.PolarisInitConfig;
import com.bytedance.polaris.dialog.DialogEntry;
import com.bytedance.polaris.dialog.PolarisDialogManager;
import com.bytedance.polaris.dialog.PolarisDialogType;
import com.bytedance.polaris.feature.ProfitRemindManager;
import com.bytedance.polaris.feature.dialog.ProfitRemindDialog;
import com.bytedance.polaris.model.ProfitRemindConfig;
import com.bytedance.polaris.model.RedPacket;
import com.bytedance.polaris.ui.RedPacketDialog;
import com.bytedance.polaris.utils.ApiUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PolarisDialogManagerTest {

    @Test
    public void fetchedProfitRemindShowsOnceThenTheQueueMovesOn() throws Exception {
        FakePolarisApi api = new FakePolarisApi();
        api.answers.put(ApiUrls.PROFIT_REMIND_CONFIG_URL, "{\"err_no\":0,\"err_tips\":\"\",\"data\":{"
                + "\"enabled\":true,\"update_time\":1,\"profit_type\":1,"
                + "\"title\":\"Your friends have been reading\",\"profit_text\":\"You earned a share of it\","
                + "\"profit_amount\":1250,\"button_text\":\"Invite more friends\","
                + "\"resource_url\":\"https://polaris.service.example/res/profit_remind_background.png\","
                + "\"image_url\":\"https://polaris.service.example/res/profit_remind_background_small.png\"}}");
        Polaris.init(new PolarisInitConfig.Builder(RuntimeEnvironment.getApplication()).setApi(api).build());
        // A resumed activity must exist for the queued dialogs to be shown on.
        Robolectric.buildActivity(Activity.class).setup();

        ProfitRemindManager.getInstance().fetchConfig();
        Dialog profit = waitForDialog(ProfitRemindDialog.class);
        assertTrue(profit.isShowing());
        // The picture came from the local file written by downloadFile, not from the remote URL.
        // Its path ends in .png because the ".tmp" suffix was stripped.
        assertEquals("file", api.lastImageUri.getScheme());
        assertTrue(api.lastImageUri.getPath().endsWith(".png"));

        RedPacket packet = new RedPacket();
        packet.needShow = true;
        packet.type = 1;
        packet.amount = 1250;
        // Enqueued while the reminder is still open, so it waits: the latest dialog is still the
        // reminder.
        enqueue(PolarisDialogType.RED_PACKET, packet);
        assertSame(profit, ShadowDialog.getLatestDialog());

        // Closing the reminder frees the queue, which then shows the waiting red packet.
        profit.findViewById(R.id.iv_close).performClick();
        Dialog redPacket = ShadowDialog.getLatestDialog();
        assertTrue(redPacket instanceof RedPacketDialog && redPacket.isShowing());
        // The amount 1250 appears as "12.50", which is divided by 100 and printed with two
        // decimals.
        assertEquals("12.50", ((TextView) redPacket.findViewById(R.id.tv_red_packet_amount)).getText().toString());

        redPacket.findViewById(R.id.iv_red_packet_close).performClick();
        assertFalse(redPacket.isShowing());
        // Closing the packet shows nothing new, because the latest dialog is still this same
        // packet.
        assertSame(redPacket, ShadowDialog.getLatestDialog());

        // The big packet shows once: a second one is dropped and does not block what follows.
        enqueue(PolarisDialogType.RED_PACKET, packet);
        // The second packet is dropped, so no dialog replaces the closed one.
        assertSame(redPacket, ShadowDialog.getLatestDialog());
        // A reminder enqueued after the dropped packet still shows, which proves the drop left the
        // queue free.
        enqueue(PolarisDialogType.PROFIT_REMIND, ProfitRemindManager.getInstance().getConfig());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProfitRemindDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void apprenticeProfitTextEndingWithItsAmountKeepsThePicture() throws Exception {
        FakePolarisApi api = new FakePolarisApi();
        // profit_type 2, a profit_text that ends in "10", and only resource_url, with no
        // image_url.
        api.answers.put(ApiUrls.PROFIT_REMIND_CONFIG_URL, "{\"err_no\":0,\"err_tips\":\"\",\"data\":{"
                + "\"enabled\":true,\"update_time\":1,\"profit_type\":2,"
                + "\"title\":\"Your apprentices read today\",\"profit_text\":\"Your share in yuan: 10\","
                + "\"profit_amount\":1000,\"button_text\":\"See today's profit\","
                + "\"resource_url\":\"https://polaris.service.example/res/profit_remind_background.png\"}}");
        Polaris.init(new PolarisInitConfig.Builder(RuntimeEnvironment.getApplication()).setApi(api).build());
        Robolectric.buildActivity(Activity.class).setup();

        ProfitRemindManager.getInstance().fetchConfig();
        Dialog profit = waitForDialog(ProfitRemindDialog.class);
        // The first child of the root is the host's image view, so the picture view stays in the
        // layout for this kind of text.
        assertTrue("the reward picture view", ((ViewGroup) profit.findViewById(R.id.root)).getChildAt(0) instanceof PolarisImageView);
        assertEquals("file", api.lastImageUri.getScheme());
        // The profit text is shown exactly as served, amount included.
        assertEquals("Your share in yuan: 10", ((TextView) profit.findViewById(R.id.tv_profit)).getText().toString());
        // Closed, so the queue is free for what comes next.
        profit.findViewById(R.id.iv_close).performClick();
        assertFalse(profit.isShowing());
    }

    /**
     * Wraps the value in a DialogEntry and tags it with its type before enqueueing. The test
     * relies on the type to get a red packet dialog or a reminder from the same entry class.
     */
    private static <T> void enqueue(PolarisDialogType type, T value) {
        DialogEntry<T> entry = new DialogEntry<>(value);
        entry.setType(type);
        PolarisDialogManager.getInstance().enqueue(entry);
    }

    /**
     * Tries up to 250 times with 20 ms sleeps (about 5 seconds) and drains the main looper on each
     * round, so posted show calls run. If no dialog of the type appears, it throws an
     * AssertionError naming that type.
     */
    private static Dialog waitForDialog(Class<?> type) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (type.isInstance(ShadowDialog.getLatestDialog())) {
                return ShadowDialog.getLatestDialog();
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }
}
