/*
 * Robolectric tests of the checkout activity's exit paths. Each test records every result code the
 * pay observer reports. One test backs out of the first screen; the other simulates returning
 * during loading, answers the dialog and checks the result. Both expect the activity to finish and
 * the first reported code to be 101.
 */
package com.android.ttcjpaysdk.ttcjpayactivity;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.android.ttcjpaysdk.R;
import com.android.ttcjpaysdk.ttcjpayapi.TTCJPayApiManager;
import com.android.ttcjpaysdk.ttcjpayapi.TTCJPayResult;
import com.android.ttcjpaysdk.ttcjpayfragment.TTCJPayPaymentConfirmFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TTCJPayCheckoutCounterActivityTest {

    /**
     * JUnit makes a new test instance per test method, so each test starts with an empty list.
     */
    private final List<Integer> results = new ArrayList<>();

    @Before
    public void observePayResult() {
        // Registered before each test so results reported during setup and the test are captured
        // into this instance's list.
        TTCJPayApiManager.getInstance().setObserver(new TTCJPayApiManager.TTCJPayObserver() {
            @Override
            public void onPayCallback(TTCJPayResult result) {
                results.add(result.getCode());
            }
        });
    }

    @Test
    public void checkoutOpensOnConfirmAndLeavingAnswersUnpaid() {
        TTCJPayCheckoutCounterActivity activity =
                Robolectric.buildActivity(TTCJPayCheckoutCounterActivity.class).setup().get();
        assertTrue(activity.getCurrentFragment() instanceof TTCJPayPaymentConfirmFragment);
        assertEquals(1, activity.getFragmentCount());

        // After back, the main looper is advanced by 300 ms so posted and delayed work, including
        // the result report, runs before the assertions.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        assertTrue(activity.isFinishing());
        // Exactly one report is expected, so a duplicate callback would fail here.
        assertEquals(1, results.size());
        assertEquals(101, (int) results.get(0));
    }

    @Test
    public void returningToAnInterruptedPayAsksAndReturnReportsCancelled() {
        ActivityController<TTCJPayCheckoutCounterActivity> controller =
                Robolectric.buildActivity(TTCJPayCheckoutCounterActivity.class).setup();
        TTCJPayCheckoutCounterActivity activity = controller.get();
        // Sets the loading flag so the pause and resume that follow take the interrupted-pay path
        // that shows a dialog.
        activity.setLoadingFlag(true);
        // Pausing then resuming the real lifecycle is what makes the activity show the dialog,
        // once the looper is idled.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The confirm button is looked up by id and its label checked against the return string
        // before it is clicked.
        TextView confirm = (TextView) dialog.findViewById(R.id.tt_cj_pay_common_dialog_confirm_btn_view);
        assertEquals(activity.getString(R.string.tt_cj_pay_return), confirm.getText().toString());
        confirm.performClick();

        assertTrue(activity.isFinishing());
        assertEquals(101, (int) results.get(0));
    }
}
