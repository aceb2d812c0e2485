/*
 * Shows a web page with a bottom download button and sends its downloads down one of two paths.
 * When fromAppAd is set, readArguments reads a BundleAdInfo, and the button, web downloads and
 * resume go to the manager with that bundle's download URL; otherwise they go to the b_2
 * controller keyed by adId. onResume, onPause and onDestroy call the manager or controller again,
 * passing the button's hash code as the same int each time. One lazily made DownloadStatusListener
 * sets the button state and forwards start, progress and completion to the web view's
 * AdDownloadCallback under adTag. AdBundleBuilder writes the argument Bundle, including the source
 * and dialog keys that readArguments reads.
 */
package com.ss.android.adwebview.download;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.widget.RelativeLayout;

import com.ss.android.ad.utils.FullscreenUtils;
import com.ss.android.adwebview.AdBaseBrowserFragment;
import com.ss.android.adwebview.base.AdEventLogger;
import com.ss.android.adwebview.ui.DownloadButton;
import com.ss.android.downloadad.api.b_2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用内做单App下载 处理
 */

public class AdWebViewBrowserFragment extends AdBaseBrowserFragment {
    private String source;
    /**
     * This and downloadEventModel stay null until sendDetailShowEvent sets them, which only
     * happens for a bundle with a download URL.
     */
    private com.ss.android.downloadad.api.a.b downloadExtraModel;
    private DownloadButton downloadButton;
    /**
     * Non-null only when fromAppAd was set at readArguments; whether it is present picks the
     * manager path over the controller path.
     */
    private BundleAdInfo downloadModel;
    private com.ss.android.downloadlib.g downloadManager;
    private com.ss.android.downloadad.api.a.a downloadEventModel;
    /**
     * Last web download URL; status callbacks forward to adDownloadCallback only while it is
     * non-empty.
     */
    private String adTag;
    private b_2 downloadController;
    private boolean disableDownloadDialog = false;
    private DownloadStatusListener statusListener;
    private AdDownloadCallback adDownloadCallback;

    /**
     * Returns before downloadManager is set when there is no context, and later manager and
     * controller calls depend on it. The button is built once, inserted at index 1 of the
     * container and hidden until setupListeners decides.
     */
    @Override
    protected void bindViews(@NonNull RelativeLayout rootView) {
        super.bindViews(rootView);
        if (getContext() == null) {
            return;
        }
        downloadManager = com.ss.android.downloadlib.g.a(getContext().getApplicationContext());
        if (downloadButton == null) {
            downloadButton = setupWebView();
            webViewContainer.addView(downloadButton, 1);
        }
        downloadButton.setVisibility(View.GONE);
    }

    /**
     * Full-width 60dp button with 15dp side and 10dp vertical padding, aligned to the parent's
     * bottom; protected so a subclass can supply its own.
     */
    @NonNull
    protected DownloadButton setupWebView() {
        DownloadButton downloadButton = new DownloadButton(getContext());
        int paddingLeft = (int) FullscreenUtils.dip2Px(getContext(), 15.0f);
        int paddingTop = (int) FullscreenUtils.dip2Px(getContext(), 10.0F);
        downloadButton.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
        RelativeLayout.LayoutParams lp =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) FullscreenUtils.dip2Px(getContext(), 60.0f));
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        downloadButton.setLayoutParams(lp);
        return downloadButton;
    }

    /**
     * setupListeners runs last because it reads downloadModel to choose the button's visibility;
     * it also dereferences downloadButton and webView, so both must exist before the arguments are
     * read.
     */
    @Override
    protected void readArguments(@NonNull Bundle args) {
        super.readArguments(args);
        source = args.getString("bundle_source");
        disableDownloadDialog = args.getBoolean("bundle_disable_download_dialog");
        if (fromAppAd) {
            downloadModel = new BundleAdInfo();
            downloadModel.readFrom(args);
        }
        setupListeners();
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseDownload();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeDownloadButton();
    }

    /**
     * Only bundle app ads reach the manager here, with the same URL and button hash pair that
     * pauseDownload passes.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fromAppAd && downloadModel != null && downloadManager != null && downloadButton != null) {
            downloadManager.a(downloadModel.getDownloadUrl(), downloadButton.hashCode());
        }
    }

    private void setupListeners() {
        adDownloadCallback = webView.getGameDownloadCallback();
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bundle app ads go straight to the manager with the bundle URL, as startDownload
                // does; other ads act only when the controller's b(adId) check passes.
                if (fromAppAd && downloadModel != null) {
                    downloadManager.a(downloadModel.getDownloadUrl(),
                            2,
                            downloadExtraModel,
                            downloadEventModel);
                } else if (getDownloadController().b(adId)) {
                    getDownloadController().a(adId);
                }
            }
        });
        // A bundle with a download URL shows the button and runs sendDetailShowEvent, which fills
        // the extra and event models the click handler passes on; otherwise the button stays
        // hidden.
        if (downloadModel == null || TextUtils.isEmpty(downloadModel.getDownloadUrl())) {
            FullscreenUtils.setViewVisibility(downloadButton, View.GONE);
        } else {
            FullscreenUtils.setViewVisibility(downloadButton, View.VISIBLE);
            sendDetailShowEvent();
        }
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                    String mimetype, long contentLength) {
                startDownload(url, userAgent, mimetype);
            }
        });

    }

    /**
     * adTag is set before any early return, so status callbacks report this URL even when nothing
     * starts. Bundle app ads ignore the web URL and use the bundle's. Other ads give the
     * controller a web download model built from adId, log extra, source, URL, user agent, MIME
     * type and the extra JSON. Any exception is caught and only printed.
     */
    private void startDownload(String url, String userAgent, String mimetype) {
        try {
            adTag = url;
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            String referer = webView != null ? webView.getUrl() : null;
            JSONObject extra =
                    DownloadJsonFactory.buildExtra(activity, adId, downloadAppLogExtra, url, referer, this.url);
            if (fromAppAd && downloadModel != null) {
                downloadManager.a(downloadModel.getDownloadUrl(),
                        2,
                        downloadExtraModel,
                        downloadEventModel);
                return;
            }
            b_2 mDownloadController = getDownloadController();
            String eventSource = downloadModel == null ? source : downloadModel.getSource();
            Dialog dialog = mDownloadController.a(activity, userAgent, disableDownloadDialog,
                    DownloadInfoFactory.fromWebDownload(adId, downloadAppLogExtra,
                            eventSource, url, userAgent, mimetype, extra),
                    getStatusListener(), downloadButton.hashCode());
            if (disableDownloadDialog) {
                return;
            }
            // With the dialog enabled, getting no dialog while the web view has no history
            // finishes the activity, unless it is already finishing.
            if (dialog == null && !webView.hasHistory()) {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs from setupListeners only when the bundle has a download URL. The bundle's URLs are set
     * before the three models are built from it. Then the manager gets the button hash, listener
     * and download model, and a detail_show event is logged.
     */
    private void sendDetailShowEvent() {
        FragmentActivity activity = getActivity();
        if (downloadModel == null || activity == null) {
            return;
        }
        downloadModel.setUrls(webView != null ? webView.getUrl() : "", url);
        // This local shadows the field, so the bundle is reached through this.downloadModel; the
        // locals adId and source below shadow fields too.
        com.ss.android.downloadad.api.a.c downloadModel =
                DownloadInfoFactory.fromBundleInfo(this.downloadModel);
        downloadEventModel = DownloadModelFactory.fromBundleInfo(this.downloadModel);
        downloadExtraModel = DownloadExtraFactory.createForDetail(this.downloadModel.getEventTag(), true);
        downloadManager.a((Activity) activity, downloadButton.hashCode(), getStatusListener(),
                downloadModel);

        long adId;
        try {
            // Long.valueOf throws on null or non-numeric text: "123" gives 123, while "" or "abc"
            // fall back to getAdId().
            adId = Long.valueOf(this.downloadModel.getAdIdString());
        } catch (Exception e) {
            adId = this.downloadModel.getAdId();
        }
        JSONObject eventObject = new JSONObject();
        try {
            eventObject.put("is_ad_event", "1");
            eventObject.put("log_extra", this.downloadModel.getLogExtra());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String source = this.downloadModel.getEventTag();
        if (TextUtils.isEmpty(source)) {
            source = "embeded_ad";
        }
        AdEventLogger.getInstance().logEvent("", source, "detail_show", adId, 0, eventObject);
    }

    /**
     * Needs a positive adId and an activity. Bundle app ads hand the manager the button hash,
     * listener and a fresh download model. Other ads call the controller only when b(adId) holds,
     * and the button shows only if that call returns true and the UI settings are enabled.
     */
    private void resumeDownloadButton() {
        FragmentActivity activity = getActivity();
        if (adId <= 0 || activity == null) {
            return;
        }
        if (fromAppAd && downloadModel != null) {
            downloadManager.a(this.downloadButton.hashCode(),
                    getStatusListener(),
                    DownloadInfoFactory.fromBundleInfo(downloadModel));
        } else if (getDownloadController()
                .b(adId)) {
            boolean isShowing = getDownloadController()
                    .a(activity, adId, downloadAppLogExtra, getStatusListener(), downloadButton.hashCode());
            if (isShowing
                    && com.ss.android.adwebview.AdWebViewSettings.getUiSettings().isEnabled()) {
                FullscreenUtils.setViewVisibility(downloadButton, View.VISIBLE);
            } else {
                FullscreenUtils.setViewVisibility(downloadButton, View.GONE);
            }
        }
    }

    /**
     * Runs only for a positive adId. App ads are also released by the bundle's download URL, or
     * by adTag when no bundle was read. The controller call runs for every positive adId.
     */
    private void pauseDownload() {
        if (adId <= 0) {
            return;
        }
        if (fromAppAd) {
            downloadManager.a(downloadModel != null ? downloadModel.getDownloadUrl() : adTag,
                    downloadButton.hashCode());
        }
        getDownloadController()
                .a(adId, downloadButton.hashCode());
    }

    /**
     * The listener is made by hideCustomView on first use and then reused, so all manager and
     * controller calls share it and its progress throttle.
     */
    private DownloadStatusListener getStatusListener() {
        if (statusListener == null) {
            statusListener = hideCustomView();
        }
        return statusListener;
    }

    protected DownloadStatusListener hideCustomView() {
        return new DownloadStatusListener();
    }

    /**
     * Lazily taken from downloadManager.c(), so bindViews must already have set downloadManager.
     */
    public b_2 getDownloadController() {
        if (downloadController == null) {
            downloadController = downloadManager.c();
        }
        return downloadController;
    }

    /**
     * Each callback gives the button its own code when canShowButton allows: idle 0, active 1 and
     * paused 2 with a percent, finished 3, installed 4, failed 5. Finished and installed both
     * report completion to adDownloadCallback.
     */
    public class DownloadStatusListener implements com.ss.android.download.api.a.d {
        private int lastProgress = 0;
        private final int progressInterval = 20;

        @Override
        public void onIdle() {
            if (canShowButton()) {
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setState(0);
            }
        }

        @Override
        public void onDownloadStart(@NonNull com.ss.android.download.api.a.c model,
                com.ss.android.download.api.a.a_2 startInfo) {
            if (adDownloadCallback != null && !TextUtils.isEmpty(adTag)) {
                downloadButton.setVisibility(View.VISIBLE);
                adDownloadCallback.onStart(adTag);
            }
        }

        @Override
        public void onDownloadActive(com.ss.android.download.api.b.e model, int percent) {
            if (canShowButton()) {
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setStateWithProgress(1, percent);
            }
            if (adDownloadCallback != null && !TextUtils.isEmpty(adTag) && shouldUpdateProgress(percent)) {
                adDownloadCallback.onProgress(adTag, percent);
            }
        }

        @Override
        public void onDownloadPaused(com.ss.android.download.api.b.e model, int percent) {
            if (canShowButton()) {
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setStateWithProgress(2, percent);
            }
            if (adDownloadCallback != null && !TextUtils.isEmpty(adTag) && shouldUpdateProgress(percent)) {
                adDownloadCallback.onProgress(adTag, percent);
            }
        }

        @Override
        public void onDownloadFailed(com.ss.android.download.api.b.e downloadModel) {
            if (canShowButton()) {
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setState(5);
            }
        }

        @Override
        public void onInstalled(com.ss.android.download.api.b.e downloadModel) {
            if (canShowButton()) {
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setState(4);
            }
            if (adDownloadCallback != null && !TextUtils.isEmpty(adTag)) {
                adDownloadCallback.onComplete(adTag);
            }
        }

        @Override
        public void onDownloadFinished(com.ss.android.download.api.b.e downloadModel) {
            if (canShowButton()) {
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setState(3);
            }
            if (adDownloadCallback != null && !TextUtils.isEmpty(adTag)) {
                adDownloadCallback.onComplete(adTag);
            }
        }

        /**
         * True only while the fragment is added and the button exists; then always for app ads,
         * and for other ads only when the UI settings are enabled.
         */
        private boolean canShowButton() {
            return AdWebViewBrowserFragment.this.isAdded() && downloadButton != null && (fromAppAd
                    || com.ss.android.adwebview.AdWebViewSettings.getUiSettings().isEnabled());
        }

        /**
         * Sends the first percent of at least 3, then each percent at least 20 above the last one
         * sent: from 0, 2 is dropped, 3 sent, 22 dropped, 23 sent. A lower percent after
         * lastProgress was set is dropped until it climbs 20 past it.
         */
        private boolean shouldUpdateProgress(int percent) {
            if (percent - lastProgress >= progressInterval || (lastProgress == 0 && percent >= 3)) {
                lastProgress = percent;
                return true;
            }
            return false;
        }
    }

    /**
     * Writes the argument Bundle for this fragment; adId, log extra and URL are required, and
     * every other field keeps its Java default unless set.
     */
    public static class AdBundleBuilder {

        private long adId;
        private String logExtra;
        private String url;
        private String disableDownloadDialogSource;
        private boolean disableDownloadDialog;
        private boolean isFromAppAd;
        private String appName;
        private String packageName;
        private String downloadUrl;
        private String appAdEvent;
        private String appExtra;
        private boolean supportMultipleDownload;
        private int downloadMode;
        private int linkMode;
        private String deeplinkOpenUrl;
        private int multipleDownloadChunkCount;

        private int adInterceptFlag;
        private int modelType;

        public AdBundleBuilder(long adId, String logExtra, String url) {
            this.adId = adId;
            this.logExtra = logExtra;
            this.url = url;
        }

        public AdBundleBuilder setDisableDownloadDialog(boolean val) {
            this.disableDownloadDialog = val;
            return this;
        }

        /**
         * Stored as "bundle_source", which readArguments reads into source.
         */
        public AdBundleBuilder setSource(String val) {
            this.disableDownloadDialogSource = val;
            return this;
        }

        public AdBundleBuilder setAppAdInfo(String appName, String packageName,
                String downloadUrl, String appAdEvent) {
            this.isFromAppAd = true;
            this.appName = appName;
            this.packageName = packageName;
            this.downloadUrl = downloadUrl;
            this.appAdEvent = appAdEvent;
            return this;
        }

        public AdBundleBuilder setAppExtra(String appExtra) {
            this.appExtra = appExtra;
            return this;
        }

        /**
         * 是否支持分段下载
         */
        public AdBundleBuilder setSupportMultipleDownload(boolean supportMultipleDownload) {
            this.supportMultipleDownload = supportMultipleDownload;
            return this;
        }

        /**
         * 打开方式
         */
        public AdBundleBuilder setDeeplinkOpen(int linkMode, String deeplink) {
            this.linkMode = linkMode;
            this.deeplinkOpenUrl = deeplink;
            return this;
        }

        public AdBundleBuilder setAdInterceptFlag(int interceptFlag) {
            this.adInterceptFlag = interceptFlag;
            return this;
        }

        /**
         * Common keys are always written. The app-ad keys, including "bundle_is_from_app_ad", are
         * written only when setAppAdInfo gave a non-empty download URL; otherwise none of them is.
         */
        @NonNull
        public Bundle build() {

            Bundle bundle = new Bundle();
            bundle.putLong("ad_id", adId);
            bundle.putString("bundle_download_app_log_extra", logExtra);
            bundle.putString("bundle_url", url);
            bundle.putString("bundle_source", disableDownloadDialogSource);
            bundle.putBoolean("bundle_disable_download_dialog", disableDownloadDialog);

            bundle.putBoolean("bundle_support_multiple_download", supportMultipleDownload);
            bundle.putInt("bundle_multiple_download_chunk_count", multipleDownloadChunkCount);
            bundle.putInt("bundle_ad_intercept_flag", adInterceptFlag);
            bundle.putInt("bundle_model_type", modelType);

            if (isFromAppAd && !TextUtils.isEmpty(downloadUrl)) {
                bundle.putBoolean("bundle_is_from_app_ad", isFromAppAd);
                bundle.putString("bundle_download_url", downloadUrl);
                bundle.putString("bundle_download_app_name", appName);
                bundle.putString("bundle_app_ad_event", appAdEvent);
                bundle.putString("bundle_download_app_extra", appExtra);
                bundle.putString("package_name", packageName);
                bundle.putInt("bundle_download_mode", downloadMode);
                bundle.putInt("bundle_link_mode", linkMode);
                bundle.putString("bundle_deeplink_open_url", deeplinkOpenUrl);
            }
            return bundle;
        }
    }
}
