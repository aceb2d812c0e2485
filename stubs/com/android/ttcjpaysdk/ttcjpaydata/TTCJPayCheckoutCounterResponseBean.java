package com.android.ttcjpaysdk.ttcjpaydata;

/**
 * Plain stand-in for the pay SDK's checkout order: the fields the checkout screen reads.
 */
public class TTCJPayCheckoutCounterResponseBean {

    public PayInfo payInfo;
    public Config config;

    public static class PayInfo {
        public String defaultPaymentType;
        public TradeInfo tradeInfo;
    }

    public static class TradeInfo {
        public ChannelInfo channelInfo;
    }

    public static class ChannelInfo {
        public String tradeType;
    }

    public static class Config {
        public int toastStyle;
    }
}
