/*
 * Keeps per-handler subscription state for download commands and reports download status to the
 * AdEventCallback as "app_ad_event" JSON. subscribe and startDownload store each model under its
 * b() value, and subscribe also stores a DownloadStatusReporter bound to the command's params.
 * resume, refreshStatus and release walk those maps, and unsubscribe removes one entry.
 * cancelDownload parks the params under the model's a() value until the a(DownloadInfo) callback
 * takes them out and reports the cancel. hostId, this object's hash code, is passed to the manager
 * in resume, refreshStatus, subscribe, startDownload and unsubscribe.
 */
package com.ss.android.adwebview.download;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ss.android.download.api.a.a_2;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理订阅和下载事件
 */

class DownloadEventHandler implements DownloadHandler, com.ss.android.download.api.a.a.a {
    private int hostId;
    private AdEventCallback listener;
    private Map<Long, com.ss.android.downloadad.api.a.c> adModels;
    private Map<Long, com.ss.android.download.api.a.d> downloadListeners;
    /**
     * Keyed by the model's a() string and looked up by the download's URL, so an entry is found
     * only when the two match; release also clears it.
     */
    private Map<String, JSONObject> extraJsons;
    private com.ss.android.downloadlib.g downloadManager;

    DownloadEventHandler(Context context, AdEventCallback listener) {
        this.listener = listener;
        adModels = new HashMap<>();
        downloadListeners = new HashMap<>();
        extraJsons = new HashMap<>();
        hostId = hashCode();
        downloadManager = com.ss.android.downloadlib.g.a(context);
    }

    @Override
    public void resume(Context context) {
        // The manager call here takes an Activity, so any other context does nothing.
        if (!(context instanceof Activity)) {
            return;
        }
        for (Map.Entry<Long, com.ss.android.downloadad.api.a.c> entry : adModels.entrySet()) {
            // Entries with a non-positive key or a null model are skipped; models added by
            // startDownload have no listener entry, so get passes null for them.
            if (entry == null || entry.getKey() <= 0 || entry.getValue() == null) {
                continue;
            }
            downloadManager.a((Activity) context, hostId, downloadListeners.get(entry.getKey()), entry.getValue());
        }
    }

    @Override
    public void refreshStatus() {
        for (com.ss.android.downloadad.api.a.c model : adModels.values()) {
            if (model != null) {
                downloadManager.a(model.a(), hostId);
            }
        }
    }

    @Override
    public void release() {
        // refreshStatus runs first because it needs adModels still filled; the maps are cleared
        // only after the manager calls for each model.
        refreshStatus();
        downloadManager.b(this);
        for (Map.Entry<Long, com.ss.android.downloadad.api.a.c> entry : adModels.entrySet()) {
            downloadManager.b(entry.getValue().a());
        }
        adModels.clear();
        downloadListeners.clear();
        extraJsons.clear();
    }

    @Override
    public void subscribe(Context context, com.ss.android.downloadad.api.a.c model, JSONObject params) {
        if (context == null || listener == null || !(context instanceof Activity)) {
            return;
        }
        // Each subscribe makes a new reporter bound to these params; a repeat with the same b()
        // key replaces both map entries.
        DownloadStatusReporter downloadListener = new DownloadStatusReporter(params);
        downloadManager.a((Activity) context, hostId, downloadListener, model);
        adModels.put(model.b(), model);
        downloadListeners.put(model.b(), downloadListener);
    }

    @Override
    public void startDownload(Context context, com.ss.android.downloadad.api.a.c model,
                              com.ss.android.downloadad.api.a.b extraModel,
                              com.ss.android.downloadad.api.a.a eventModel, JSONObject params) {
        if (context == null || model == null || !(context instanceof Activity)) {
            return;
        }
        // Only an unknown model is stored and passed with a null listener, so a listener from an
        // earlier subscribe is kept; the download call after this runs every time.
        if (!adModels.containsKey(model.b())) {
            adModels.put(model.b(), model);
            downloadManager.a((Activity) context, hostId, null, model);
        }
        downloadManager.a(model.a(), 2, extraModel, eventModel);
    }

    @Override
    public void unsubscribe(com.ss.android.downloadad.api.a.c info, JSONObject params) {
        if (listener == null || info == null) {
            return;
        }
        adModels.remove(info.b());
        downloadListeners.remove(info.b());
        // The entries are removed before the event, and the "unsubscribed" event is sent even for
        // a model that was never subscribed.
        downloadManager.a(info.a(), hostId);
        try {
            JSONObject extra = new JSONObject();
            extra.put("message", "success");
            extra.put("status", "unsubscribed");
            extra.put("appad", params);
            if (listener != null) {
                listener.onEvent("app_ad_event", extra);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cancelDownload(com.ss.android.downloadad.api.a.c info, JSONObject params) {
        if (info == null || params == null) {
            return;
        }
        downloadManager.c(info.a());
        // Stored after the cancel request, to be matched later against the download's URL.
        extraJsons.put(info.a(), params);
    }

    /**
     * Removing the parked params means each cancel reports them once; with no match, put receives
     * null and org.json then leaves "appad" out of the event.
     */
    @Override
    public void a(DownloadInfo downloadInfo) {
        try {
            JSONObject extra = new JSONObject();
            extra.put("message", "success");
            extra.put("appad", extraJsons.remove(downloadInfo.getUrl()));
            extra.put("status", "cancel_download");
            listener.onEvent("app_ad_event", extra);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void a(@NonNull DownloadInfo downloadInfo, BaseException exception, String message) {

    }

    @Override
    public void a(DownloadInfo downloadInfo, String message) {

    }

    @Override
    public void b(DownloadInfo downloadInfo, String message) {

    }

    /**
     * One is made per subscribe; each status becomes an "app_ad_event" carrying that subscribe's
     * params under "appad".
     */
    private class DownloadStatusReporter implements com.ss.android.download.api.a.d {
        private JSONObject adExtra;

        DownloadStatusReporter(JSONObject adExtra) {
            this.adExtra = adExtra;
        }

        @Override
        public void onIdle() {
            sendEvent("status", "idle");
        }

        @Override
        public void onDownloadStart(@NonNull com.ss.android.download.api.a.c model, @Nullable a_2 startInfo) {
        }

        @Override
        public void onDownloadActive(com.ss.android.download.api.b.e downloadModel, int percent) {
            sendEvent("status", "download_active", "total_bytes",
                    String.valueOf(downloadModel.c), "current_bytes", String.valueOf(downloadModel.d));
        }

        @Override
        public void onDownloadPaused(com.ss.android.download.api.b.e downloadModel, int percent) {
            sendEvent("status", "download_paused", "total_bytes",
                    String.valueOf(downloadModel.c), "current_bytes", String.valueOf(downloadModel.d));
        }

        @Override
        public void onDownloadFailed(com.ss.android.download.api.b.e downloadModel) {
            sendEvent("status", "download_failed", "total_bytes",
                    String.valueOf(downloadModel.c), "current_bytes", String.valueOf(downloadModel.d));
        }

        @Override
        public void onInstalled(com.ss.android.download.api.b.e downloadModel) {
            sendEvent("status", "installed");
        }

        @Override
        public void onDownloadFinished(com.ss.android.download.api.b.e downloadModel) {
            sendEvent("status", "download_finished", "total_bytes",
                    String.valueOf(downloadModel.c), "current_bytes", String.valueOf(downloadModel.d));
        }

        /**
         * Takes key-value pairs, so an odd count sends nothing. Java evaluates the key's index++
         * before the value's, so
         * ("status","download_active","total_bytes","100","current_bytes","40") gives those three
         * keys plus message and appad.
         */
        private void sendEvent(String... extras) {
            if (extras == null || extras.length % 2 != 0) {
                return;
            }
            try {
                JSONObject data = new JSONObject();
                data.put("message", "success");
                data.put("appad", this.adExtra);
                for (int index = 0; index < extras.length;) {
                    data.put(extras[index++], extras[index++]);
                }
                listener.onEvent("app_ad_event", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
