/*
 * Mutable carrier of track URLs, ad id and log_extra for AdEventReporter.reportTrackUrls, plus a
 * click flag that the three-argument constructor sets to false.
 */
package com.bytedance.read.ad.dark.report;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * 广告track_url曝光/点击上报需要的相关数据
 */
public class TrackUrlInfo implements Serializable {

    private List<String> trackUrlList;
    private long adId;
    private String logExtra;
    private boolean isClickUrl;

    public TrackUrlInfo(List<String> trackUrlList, long adId, String logExtra) {
        this(trackUrlList, adId, logExtra, false);
    }

    public TrackUrlInfo(List<String> trackUrlList, long adId, String logExtra, boolean isClickUrl) {
        this.trackUrlList = trackUrlList;
        this.adId = adId;
        this.logExtra = logExtra;
        this.isClickUrl = isClickUrl;
    }

    public boolean isClickUrl() {
        return isClickUrl;
    }

    public void setClickUrl(boolean clickUrl) {
        isClickUrl = clickUrl;
    }

    @NonNull
    public List<String> getTrackUrlList() {
        // Never returns null: a null list becomes Collections.emptyList(), which cannot be
        // modified, while a non-null list is returned as it is.
        return trackUrlList == null ? Collections.emptyList() : trackUrlList;
    }

    public void setTrackUrlList(List<String> trackUrlList) {
        this.trackUrlList = trackUrlList;
    }

    public long getAdId() {
        return adId;
    }

    public void setAdId(long adId) {
        this.adId = adId;
    }

    public String getLogExtra() {
        return logExtra;
    }

    public void setLogExtra(String logExtra) {
        this.logExtra = logExtra;
    }

    @Override
    public String toString() {
        // Prints the raw field, so a null list shows as null here even though getTrackUrlList
        // gives an empty list. reportTrackUrls logs this string when there is no connection.
        return "TrackUrlInfo{" +
                "trackUrlList=" + trackUrlList +
                ", adId=" + adId +
                ", logExtra='" + logExtra + '\'' +
                ", isClickUrl=" + isClickUrl +
                '}';
    }
}
