package com.ss.android.adwebview.download;

/**
 * Hears a page-started download by its url.
 */
public interface AdDownloadCallback {
    void onStart(String url);

    void onProgress(String url, int percent);

    void onComplete(String url);
}
