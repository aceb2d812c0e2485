// Stand-in for the downloader library: the record of one download.
package com.ss.android.socialbase.downloader.model;

public class DownloadInfo {
    private final String url;
    private final boolean downloaded;

    public DownloadInfo(String url, boolean downloaded) {
        this.url = url;
        this.downloaded = downloaded;
    }

    public String getUrl() {
        return url;
    }

    public boolean isDownloaded() {
        return downloaded;
    }
}
