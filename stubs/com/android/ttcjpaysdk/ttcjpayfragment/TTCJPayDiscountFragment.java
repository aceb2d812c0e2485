package com.android.ttcjpaysdk.ttcjpayfragment;

import com.android.ttcjpaysdk.ttcjpaybase.TTCJPayBaseFragment;

/**
 * Plain stand-in for one of the pay SDK's checkout screens.
 */
public class TTCJPayDiscountFragment extends TTCJPayBaseFragment {
}
