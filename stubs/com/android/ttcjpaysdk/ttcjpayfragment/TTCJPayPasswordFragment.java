package com.android.ttcjpaysdk.ttcjpayfragment;

import com.android.ttcjpaysdk.ttcjpaybase.TTCJPayBaseFragment;

/**
 * Plain stand-in for the pay SDK's password screen: paying answers unpaid.
 */
public class TTCJPayPasswordFragment extends TTCJPayBaseFragment {

    public void onPasswordChanged() {
    }

    public void continuePay(String sessionToken, String paymentType) {
        answerUnpaid();
    }
}
