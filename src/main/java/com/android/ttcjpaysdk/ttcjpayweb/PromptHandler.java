package com.android.ttcjpaysdk.ttcjpayweb;

/**
 * Receives the pay page's JS prompts; the handler answers through the callback.
 */
public interface PromptHandler {
    void onPrompt(String message, JsPromptCallback callback);
}
