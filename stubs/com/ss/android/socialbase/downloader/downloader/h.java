// Stand-in for the downloader library: its configuration. The plain engine fetches no bytes, so the
// app's HTTP service is kept and not used.
package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;

import com.ss.android.socialbase.downloader.network.DownloadConnectionFactory;

public class h {
    private DownloadConnectionFactory httpService;

    public h(Context context) {
    }

    public h a(DownloadConnectionFactory httpService) {
        this.httpService = httpService;
        return this;
    }

    public DownloadConnectionFactory getHttpService() {
        return httpService;
    }
}
