package com.android.ttcjpaysdk.ttcjpaydata;

/**
 * Plain stand-in for the pay SDK's payment method: its type ("wx", "alipay", "quickpay").
 */
public class TTCJPayPaymentMethodInfo {
    public String paymentType;
}
