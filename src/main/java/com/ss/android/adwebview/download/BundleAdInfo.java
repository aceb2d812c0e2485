/*
 * Mutable holder for one app ad's landing-page data. readFrom copies the fields out of a Bundle
 * under fixed keys, setUrls later replaces the two urls, and the getters feed the download code
 * such as DownloadInfoFactory.fromBundleInfo. Until readFrom runs, strings are null and numbers
 * are zero or false. A key missing from the Bundle gives the same defaults.
 */
package com.ss.android.adwebview.download;

import android.os.Bundle;

/**
 * The app ad of a landing page, as AdWebViewBrowserFragment.AdBundleBuilder wrote it into the
 * fragment's arguments.
 */
public class BundleAdInfo {
    private long adId;
    private String logExtra;
    private String source;
    private String downloadUrl;
    private String appName;
    private String eventTag;
    private String appExtra;
    private String packageName;
    private int downloadMode;
    private int linkMode;
    private String deeplinkOpenUrl;
    private boolean supportMultipleDownload;
    private int multipleDownloadChunkCount;
    /**
     * Set only by setUrls, so it is null until that is called.
     */
    private String pageUrl;
    private String url;

    /**
     * The keys must match the ones the writer used. A mismatched key raises no error; the field
     * just takes its default, for example 0 for ad_id.
     */
    public void readFrom(Bundle args) {
        adId = args.getLong("ad_id", 0L);
        logExtra = args.getString("bundle_download_app_log_extra");
        // setUrls also writes url, so whichever of the two runs last decides its value.
        url = args.getString("bundle_url");
        source = args.getString("bundle_source");
        downloadUrl = args.getString("bundle_download_url");
        appName = args.getString("bundle_download_app_name");
        eventTag = args.getString("bundle_app_ad_event");
        appExtra = args.getString("bundle_download_app_extra");
        packageName = args.getString("package_name");
        downloadMode = args.getInt("bundle_download_mode");
        linkMode = args.getInt("bundle_link_mode");
        deeplinkOpenUrl = args.getString("bundle_deeplink_open_url");
        supportMultipleDownload = args.getBoolean("bundle_support_multiple_download");
        multipleDownloadChunkCount = args.getInt("bundle_multiple_download_chunk_count");
    }

    /**
     * The page now shown and the page first loaded.
     */
    public void setUrls(String pageUrl, String url) {
        this.pageUrl = pageUrl;
        this.url = url;
    }

    public long getAdId() {
        return adId;
    }

    /**
     * Decimal text of adId, for example "0" when the bundle had no ad_id.
     */
    public String getAdIdString() {
        return String.valueOf(adId);
    }

    public String getLogExtra() {
        return logExtra;
    }

    public String getSource() {
        return source;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getAppName() {
        return appName;
    }

    public String getEventTag() {
        return eventTag;
    }

    public String getAppExtra() {
        return appExtra;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getDownloadMode() {
        return downloadMode;
    }

    public int getLinkMode() {
        return linkMode;
    }

    public String getDeeplinkOpenUrl() {
        return deeplinkOpenUrl;
    }

    public boolean isSupportMultipleDownload() {
        return supportMultipleDownload;
    }

    public int getMultipleDownloadChunkCount() {
        return multipleDownloadChunkCount;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public String getUrl() {
        return url;
    }
}
