package com.android.ttcjpaysdk.ttcjpaythirdpartypayment;

/**
 * Plain stand-in for the pay SDK's WeChat/Alipay hand-off: it starts no third-party payment, so it
 * holds no task; releasing one clears it.
 */
public class TTCJPayThirdPartyPayment {

    private static final TTCJPayThirdPartyPayment INSTANCE = new TTCJPayThirdPartyPayment();

    private Object currentTask;

    public static TTCJPayThirdPartyPayment getInstance() {
        return INSTANCE;
    }

    public Object getCurrentTask() {
        return currentTask;
    }

    public void releaseTask(Object task) {
        if (task == currentTask) {
            currentTask = null;
        }
    }
}
