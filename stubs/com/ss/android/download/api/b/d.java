// Stand-in for the ad download SDK: an event of an ad's app download, handed to DownloadEventLogger.
package com.ss.android.download.api.b;

import org.json.JSONObject;

public class d {
    private final String category;
    private final String tag;
    private final String label;
    private final boolean isAd;
    private final long adId;
    private final String logExtra;
    private final long extValue;
    private final JSONObject extJson;

    public d(String category, String tag, String label, boolean isAd, long adId, String logExtra, long extValue,
             JSONObject extJson) {
        this.category = category;
        this.tag = tag;
        this.label = label;
        this.isAd = isAd;
        this.adId = adId;
        this.logExtra = logExtra;
        this.extValue = extValue;
        this.extJson = extJson;
    }

    public String a() {
        return category;
    }

    public String b() {
        return tag;
    }

    public String c() {
        return label;
    }

    public boolean d() {
        return isAd;
    }

    public long e() {
        return adId;
    }

    public String f() {
        return logExtra;
    }

    public long g() {
        return extValue;
    }

    public JSONObject h() {
        return extJson;
    }
}
