// Stand-in for the downloader library's app downloader: looks downloads up in the plain engine.
package com.ss.android.socialbase.appdownloader;

import android.content.Context;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

public class b_2 {
    private static final b_2 INSTANCE = new b_2();

    private b_2() {
    }

    public static b_2 i() {
        return INSTANCE;
    }

    /** The download of url, or null when there is none. */
    public DownloadInfo a(Context context, String url) {
        return com.ss.android.downloadlib.g.a(context).getDownloadInfo(url);
    }
}
