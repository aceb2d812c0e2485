package com.android.ttcjpaysdk.ttcjpayfragment;

import com.android.ttcjpaysdk.ttcjpaybase.TTCJPayBaseFragment;

/**
 * Plain stand-in for the pay SDK's payment-method list: it lists no methods, so a filter
 * changes nothing.
 */
public class TTCJPayPaymentMethodFragment extends TTCJPayBaseFragment {

    public void setPaymentTypeFilter(String paymentTypeFilter) {
    }
}
