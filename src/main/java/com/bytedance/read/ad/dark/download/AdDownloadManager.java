package com.bytedance.read.ad.dark.download;

import android.content.Context;

import com.bytedance.read.ad.dark.report.AdEventReporter;
import com.bytedance.read.app.AppUtils;
import com.ss.android.download.api.config.DownloadEventLogger;
import com.ss.android.downloadlib.g;

/**
 * The app's side of ad app downloads: starts and binds them on the download engine, and reports
 * the engine's download events (clicks as realtime V3 events, the rest as V1 events).
 */
public class AdDownloadManager {
    private static volatile AdDownloadManager instance;
    private final g downloader;

    private AdDownloadManager(Context context) {
        downloader = g.a(context);
        downloader.setEventLogger(new DownloadEventLogger() {
            @Override
            public void onEvent(com.ss.android.download.api.b.d event) {
                if (event.d() && "click".equals(event.c())) {
                    AdEventReporter.reportDownloadV3(event);
                } else {
                    AdEventReporter.reportDownloadV1(event);
                }
            }
        });
    }

    public static void init(Context context) {
        if (instance == null) {
            synchronized (AdDownloadManager.class) {
                if (instance == null) {
                    instance = new AdDownloadManager(context);
                }
            }
        }
    }

    public static AdDownloadManager getInstance() {
        init(AppUtils.getApplication());
        return instance;
    }

    /**
     * A click on url's download for ad adId: starts, pauses, continues or installs it.
     */
    public void startDownload(String url, long adId, int action, com.ss.android.downloadad.api.a.b eventConfig,
                              com.ss.android.download.api.a.a_2 controller) {
        downloader.a(url, action, eventConfig, controller);
    }

    public boolean hasDownloadTask(String url) {
        return downloader.getDownloadInfo(url) != null;
    }

    public void bindDownloadListener(int key, com.ss.android.download.api.a.d listener,
                                     com.ss.android.downloadad.api.a.c model) {
        downloader.a(key, listener, model);
    }

    public void unbindDownloadListener(String url, int key) {
        downloader.a(url, key);
    }
}
