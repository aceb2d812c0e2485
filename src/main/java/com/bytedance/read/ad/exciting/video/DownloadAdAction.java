/*
 * Bridges the video SDK's download requests to the download library. One method starts a download
 * for an ad and relays each download state to the SDK's status callback, and one opens a landing
 * URL with fixed click labels. The other two check whether a URL is fully downloaded and pass a
 * URL on to the library's b method.
 */
package com.bytedance.read.ad.exciting.video;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ss.android.excitingvideo.a.a;
import com.ss.android.excitingvideo.d_2;
import com.ss.android.socialbase.appdownloader.b_2;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

public class DownloadAdAction implements d_2 {

    @Override
    public void a(@NonNull Activity activity, long adId, @NonNull String url, @NonNull final com.ss.android.excitingvideo.e statusCallback, @NonNull a adModel) {
        // The model carries adId, url and three fields read from adModel; the two boolean settings
        // are fixed, true first and false last.
        com.ss.android.downloadad.api.a.c downloadModel = new com.ss.android.downloadad.api.a.c.a().a(adId).a(true).a(adModel.g()).d(url).b(adModel.m()).e(adModel.o()).b(false).a();
        // Each download event maps to its own method of statusCallback, and the percent from
        // active and paused events is passed through unchanged.
        com.ss.android.downloadlib.g.a(activity).a(activity, new com.ss.android.download.api.a.d() {
            @Override
            public void onIdle() {
                statusCallback.a();
            }

            @Override
            public void onDownloadStart(@NonNull com.ss.android.download.api.a.c model, @Nullable com.ss.android.download.api.a.a_2 extra) {
                statusCallback.b();
            }

            @Override
            public void onDownloadActive(com.ss.android.download.api.b.e downloadInfo, int percent) {
                statusCallback.a(percent);
            }

            @Override
            public void onDownloadPaused(com.ss.android.download.api.b.e downloadInfo, int percent) {

                statusCallback.b(percent);
            }

            @Override
            public void onDownloadFailed(com.ss.android.download.api.b.e downloadInfo) {
                statusCallback.d();
            }

            @Override
            public void onDownloadFinished(com.ss.android.download.api.b.e downloadInfo) {
                statusCallback.c();
            }

            // No callback is made on install, so the SDK hears nothing after the finished event.
            @Override
            public void onInstalled(com.ss.android.download.api.b.e downloadInfo) {

            }
        }, downloadModel);
    }

    @Override
    public void a(@NonNull Activity activity, @NonNull String openUrl, @NonNull a model) {
        com.ss.android.downloadad.api.a.b linkModel = new com.ss.android.downloadad.api.a.b.a().a("landing_ad").b("landing_ad")
                .o("click_continue").p("click_install").n("click_pause").a();
        com.ss.android.downloadlib.g.a(activity).a(openUrl, 2, linkModel);
    }

    @Override
    public boolean a(@NonNull Activity activity, @NonNull String url) {
        // A URL with no download record yields false; otherwise the record's own isDownloaded flag
        // decides.
        DownloadInfo downloadInfo = b_2.i().a(activity, url);
        if (downloadInfo != null) {
            return downloadInfo.isDownloaded();
        } else {
            return false;
        }
    }

    @Override
    public void b(@NonNull Activity activity, @NonNull String url) {
        com.ss.android.downloadlib.g.a(activity).b(url);
    }
}
