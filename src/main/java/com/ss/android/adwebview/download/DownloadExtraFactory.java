/*
 * Builds the extra model passed with a download from an event tag given as logExtras:
 * createDefault gives the plain form, while createForDetail adds "_detail" action labels and takes
 * a direct-download flag.
 */
package com.ss.android.adwebview.download;

import android.support.annotation.NonNull;

class DownloadExtraFactory {
    @NonNull
    public static com.ss.android.downloadad.api.a.b createDefault(String logExtras) {
        return new com.ss.android.downloadad.api.a.b.a()
                .b(logExtras)
                .a(logExtras)
                .a(0)
                .a(true)
                .d(false)
                .a();
    }

    /**
     * Both callers shown pass true for isDirectDownload.
     */
    @NonNull
    public static com.ss.android.downloadad.api.a.b createForDetail(String logExtras, boolean isDirectDownload) {
        return new com.ss.android.downloadad.api.a.b.a()
                .a(logExtras)
                .b(logExtras)
                .m("click_start_detail")
                .n("click_pause_detail")
                .o("click_continue_detail")
                .p("click_install_detail")
                .q("click_open_detail")
                .s("storage_deny_detail")
                .a(1)
                .a(false)
                .b(isDirectDownload)
                .d(false)
                .a();
    }
}
