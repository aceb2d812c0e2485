/*
 * Static helpers that turn ad data into the downloader's model through its chained builder.
 * fromWebDownload uses the ad id, log extra, url and source passed in. fromBundleInfo reads a
 * BundleAdInfo and also builds a b from the deep-link url, url and app name, gives that b the same
 * ad id and log extra, and passes it to the builder.
 */
package com.ss.android.adwebview.download;

import android.support.annotation.NonNull;

import com.ss.android.download.api.b.b;

import org.json.JSONObject;

/**
 * Builds the download model of an app ad: from a download the page started, or from the
 * landing page's arguments.
 */
class DownloadInfoFactory {

    @NonNull
    static com.ss.android.downloadad.api.a.c fromWebDownload(long adId, String logExtra, String source, String url,
                                                             String userAgent, String mimeType, JSONObject extra) {
        return new com.ss.android.downloadad.api.a.c.a()
                .a(adId)
                .a(logExtra)
                .d(url)
                .e(source)
                .a(true)
                .a();
    }

    @NonNull
    static com.ss.android.downloadad.api.a.c fromBundleInfo(BundleAdInfo info) {
        // getUrl returns whatever readFrom or the most recent setUrls stored.
        b deepLink = new b(info.getDeeplinkOpenUrl(), info.getUrl(), info.getAppName());
        deepLink.a(info.getAdId());
        deepLink.d(info.getLogExtra());
        return new com.ss.android.downloadad.api.a.c.a()
                .a(info.getAdId())
                .a(info.getLogExtra())
                .d(info.getDownloadUrl())
                .b(info.getPackageName())
                .e(info.getAppName())
                .a(deepLink)
                .a(true)
                .a();
    }
}
