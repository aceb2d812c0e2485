package com.android.ttcjpaysdk.ttcjpayfragment;

import com.android.ttcjpaysdk.ttcjpaybase.TTCJPayBaseFragment;

/**
 * Plain stand-in for the pay SDK's SMS-code screen: paying answers unpaid.
 */
public class TTCJPayVerificationCodeFragment extends TTCJPayBaseFragment {

    public void continuePay() {
        answerUnpaid();
    }
}
