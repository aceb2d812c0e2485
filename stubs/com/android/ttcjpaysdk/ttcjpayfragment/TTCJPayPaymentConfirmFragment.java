package com.android.ttcjpaysdk.ttcjpayfragment;

import com.android.ttcjpaysdk.ttcjpaybase.TTCJPayBaseFragment;

/**
 * Plain stand-in for the pay SDK's confirm screen: paying answers unpaid.
 */
public class TTCJPayPaymentConfirmFragment extends TTCJPayBaseFragment {

    private boolean closing;

    public void continuePay(String paymentType) {
        if (!closing) {
            answerUnpaid();
        }
    }

    public void onExecuteDone() {
    }

    public void setClosing(boolean closing) {
        this.closing = closing;
    }

    public void refresh() {
        playAnimation(false, true);
    }
}
