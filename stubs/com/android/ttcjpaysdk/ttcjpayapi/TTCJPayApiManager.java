package com.android.ttcjpaysdk.ttcjpayapi;

import android.content.Context;

import com.android.ttcjpaysdk.ttcjpaydata.TTCJPayCheckoutCounterResponseBean;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;

/**
 * Plain stand-in for the pay SDK's API manager: it takes no payment and sends no order to any pay
 * service. It keeps the code the checkout screen reports and hands it to the host's observer; a
 * checkout that closes without a code is reported as cancelled (101), so the answer is unpaid.
 * Nothing here sets the paid code 0 on its own.
 */
public class TTCJPayApiManager {

    /** The host's receiver of the pay result. */
    public interface TTCJPayObserver {
        void onPayCallback(TTCJPayResult result);
    }

    /** The order the checkout shows; null while the host has placed none. */
    public static TTCJPayCheckoutCounterResponseBean checkoutResponse;

    private static final TTCJPayApiManager INSTANCE = new TTCJPayApiManager();

    private TTCJPayObserver observer;
    private TTCJPayResult payResult;

    public static TTCJPayApiManager getInstance() {
        return INSTANCE;
    }

    public TTCJPayApiManager setObserver(TTCJPayObserver observer) {
        this.observer = observer;
        return this;
    }

    /** The result of the current checkout, or null while it has none. */
    public TTCJPayResult getPayResult() {
        return payResult;
    }

    public TTCJPayApiManager setResultCode(int code) {
        payResult = new TTCJPayResult(code, Collections.<String, String>emptyMap());
        return this;
    }

    /** False: the checkout closed without a result of its own, which counts as cancelled (101). */
    public TTCJPayApiManager setResultFlag(boolean hasResult) {
        if (!hasResult && payResult == null) {
            setResultCode(101);
        }
        return this;
    }

    /** Hands the result to the observer once and clears it for the next checkout. */
    public void notifyPayResult() {
        TTCJPayResult result = payResult;
        payResult = null;
        if (result != null && observer != null) {
            observer.onPayCallback(result);
        }
    }

    /** No host initialises the plain SDK, so it has no context of its own. */
    public Context getContext() {
        return null;
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** Cookies for the pay pages; the plain SDK has no session, so none. */
    public Map<String, String> getCookieParams() {
        return null;
    }

    public Map<String, String> getExtraCookieParams() {
        return null;
    }

    public String getCookieDomain() {
        return null;
    }

    public int getServerType() {
        return 0;
    }
}
