/*
 * Builds the event model passed with a download start. fromBundleInfo takes download mode, link
 * mode, multi-download flag and chunk count from a BundleAdInfo; fromFlags fixes the first two at
 * 0. Both read the download settings' enabled flag at call time.
 */
package com.ss.android.adwebview.download;

import android.support.annotation.NonNull;

class DownloadModelFactory {
    @NonNull
    public static com.ss.android.downloadad.api.a.a fromBundleInfo(BundleAdInfo info) {
        return new com.ss.android.downloadad.api.a.a.a_2()
                .a(info.getDownloadMode())
                .b(info.getLinkMode())
                .a(true)
                .b(com.ss.android.adwebview.AdWebViewSettings.getDownloadSettings().isEnabled())
                .c(info.isSupportMultipleDownload())
                .c(info.getMultipleDownloadChunkCount())
                .d(true)
                .a();
    }

    /**
     * Whatever the parameter names, AdDownloadController passes the multi-download flag and chunk
     * count here.
     */
    @NonNull
    public static com.ss.android.downloadad.api.a.a fromFlags(boolean isDownload, int downloadStatus) {
        return new com.ss.android.downloadad.api.a.a.a_2()
                .a(0)
                .b(0)
                .a(true)
                .b(com.ss.android.adwebview.AdWebViewSettings.getDownloadSettings().isEnabled())
                .c(isDownload)
                .c(downloadStatus)
                .d(true)
                .a();
    }
}
