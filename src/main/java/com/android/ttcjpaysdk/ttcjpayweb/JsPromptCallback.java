package com.android.ttcjpaysdk.ttcjpayweb;

import android.webkit.JsPromptResult;

/**
 * Answers one JS prompt of the pay page.
 */
public class JsPromptCallback {

    private final JsPromptResult result;

    public JsPromptCallback(JsPromptResult result) {
        this.result = result;
    }

    public void confirm(String value) {
        result.confirm(value);
    }

    public void cancel() {
        result.cancel();
    }
}
